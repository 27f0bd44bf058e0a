/*
 * Binds the four TextViews of the celda_plan layout under a LinearLayout root. inflate creates the
 * tree, adds it to the parent only when asked, and calls bind, which looks up detalle, etiqueta,
 * nombre and precio in that order. It returns a binding only if all four are found and otherwise
 * throws a NullPointerException naming the first missing ID.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.R;

/**
 * Contrato de vista para "celda_plan.xml".
 */
public final class CeldaPlanBinding implements ViewBinding {
    /**
     * Private; callers get it from getRoot as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView detalle;

    @NonNull
    public final TextView etiqueta;

    @NonNull
    public final TextView nombre;

    @NonNull
    public final TextView precio;

    private CeldaPlanBinding(@NonNull LinearLayout rootView, @NonNull TextView detalle, @NonNull TextView etiqueta,
            @NonNull TextView nombre, @NonNull TextView precio) {
        this.rootView = rootView;
        this.detalle = detalle;
        this.etiqueta = etiqueta;
        this.nombre = nombre;
        this.precio = precio;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaPlanBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the root detached and free of parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaPlanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.celda_plan, parent, false);
        if (attachToParent) {
            // Called only when attachToParent is true, which then requires parent to be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaPlanBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        // If etiqueta is absent, id is R.id.etiqueta at the break, even if nombre or precio are
        // also missing, because those lookups never run.
        missingId: {
        id = R.id.detalle;
        TextView detalle = ViewBindings.findChildViewById(rootView, id);
        if (detalle == null) {
            break missingId;
        }

        id = R.id.etiqueta;
        TextView etiqueta = ViewBindings.findChildViewById(rootView, id);
        if (etiqueta == null) {
            break missingId;
        }

        id = R.id.nombre;
        TextView nombre = ViewBindings.findChildViewById(rootView, id);
        if (nombre == null) {
            break missingId;
        }

        id = R.id.precio;
        TextView precio = ViewBindings.findChildViewById(rootView, id);
        if (precio == null) {
            break missingId;
        }

        // The cast needs a LinearLayout root and throws ClassCastException otherwise.
        return new CeldaPlanBinding((LinearLayout) rootView, detalle, etiqueta, nombre, precio);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
