/*
 * Binds four child views of the celda_destacado layout, a Boton, two TextViews and an ImageView,
 * under a FrameLayout root. Both inflate overloads end in bind, which resolves each view by ID and
 * either returns the binding with all four set or throws a NullPointerException naming the ID it
 * could not find.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.Boton;
import tv.cove.ui.R;

/**
 * Contrato de vista para "celda_destacado.xml".
 */
public final class CeldaDestacadoBinding implements ViewBinding {
    /**
     * Private and final; getRoot returns it with its FrameLayout type.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Boton botonVer;

    @NonNull
    public final TextView detalle;

    @NonNull
    public final ImageView fondo;

    @NonNull
    public final TextView titulo;

    private CeldaDestacadoBinding(@NonNull FrameLayout rootView, @NonNull Boton botonVer, @NonNull TextView detalle,
            @NonNull ImageView fondo, @NonNull TextView titulo) {
        this.rootView = rootView;
        this.botonVer = botonVer;
        this.detalle = detalle;
        this.fondo = fondo;
        this.titulo = titulo;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaDestacadoBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the root detached and without container layout params, since no parent is
        // supplied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaDestacadoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.celda_destacado, parent, false);
        if (attachToParent) {
            // parent is dereferenced here, so passing true with a null parent throws before bind
            // runs.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaDestacadoBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        // The lookup order decides which ID is reported: with botonVer present and detalle absent,
        // id is R.id.detalle at the break, and fondo and titulo go unchecked.
        missingId: {
        id = R.id.botonVer;
        Boton botonVer = ViewBindings.findChildViewById(rootView, id);
        if (botonVer == null) {
            break missingId;
        }

        id = R.id.detalle;
        TextView detalle = ViewBindings.findChildViewById(rootView, id);
        if (detalle == null) {
            break missingId;
        }

        id = R.id.fondo;
        ImageView fondo = ViewBindings.findChildViewById(rootView, id);
        if (fondo == null) {
            break missingId;
        }

        id = R.id.titulo;
        TextView titulo = ViewBindings.findChildViewById(rootView, id);
        if (titulo == null) {
            break missingId;
        }

        return new CeldaDestacadoBinding((FrameLayout) rootView, botonVer, detalle, fondo, titulo);
        }
        // getResourceName gives the full resource name of id, which the message appends after its
        // fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
