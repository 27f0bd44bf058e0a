/*
 * Binds the three child views of the celda_persona layout, a ShapeableImageView and two TextViews,
 * under a LinearLayout root. Both inflate overloads pass the inflated tree to bind, which resolves
 * foto, nombre and papel in that order and builds the binding only when all three are present;
 * otherwise it throws a NullPointerException naming the first absent ID.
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

import com.google.android.material.imageview.ShapeableImageView;

import tv.cove.ui.R;

/**
 * Contrato de vista para "celda_persona.xml".
 */
public final class CeldaPersonaBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ShapeableImageView foto;

    @NonNull
    public final TextView nombre;

    @NonNull
    public final TextView papel;

    /**
     * Only bind calls this, after every lookup has succeeded, so no field is ever null.
     */
    private CeldaPersonaBinding(@NonNull LinearLayout rootView, @NonNull ShapeableImageView foto,
            @NonNull TextView nombre, @NonNull TextView papel) {
        this.rootView = rootView;
        this.foto = foto;
        this.nombre = nombre;
        this.papel = papel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaPersonaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaPersonaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is deferred to the addView call below; the parent here only shapes the root's
        // layout params.
        View root = inflater.inflate(R.layout.celda_persona, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaPersonaBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        // With foto found and nombre missing, id is R.id.nombre at the break and papel is not
        // looked up.
        missingId: {
        id = R.id.foto;
        ShapeableImageView foto = ViewBindings.findChildViewById(rootView, id);
        if (foto == null) {
            break missingId;
        }

        id = R.id.nombre;
        TextView nombre = ViewBindings.findChildViewById(rootView, id);
        if (nombre == null) {
            break missingId;
        }

        id = R.id.papel;
        TextView papel = ViewBindings.findChildViewById(rootView, id);
        if (papel == null) {
            break missingId;
        }

        return new CeldaPersonaBinding((LinearLayout) rootView, foto, nombre, papel);
        }
        // Converts the failing numeric ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
