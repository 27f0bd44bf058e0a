/*
 * Binds the two child views of the celda_acceso layout, a ShapeableImageView and a TextView, under
 * a FrameLayout root. Either inflate overload routes into bind, which returns a binding only when
 * both IDs resolve and otherwise throws, naming the missing one.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import tv.cove.ui.R;

/**
 * Contrato de vista para "celda_acceso.xml".
 */
public final class CeldaAccesoBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ShapeableImageView imagen;

    @NonNull
    public final TextView nombre;

    private CeldaAccesoBinding(@NonNull FrameLayout rootView, @NonNull ShapeableImageView imagen,
            @NonNull TextView nombre) {
        this.rootView = rootView;
        this.imagen = imagen;
        this.nombre = nombre;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaAccesoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaAccesoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout params here; it is added to separately and only when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.celda_acceso, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaAccesoBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        missingId: {
        // imagen is checked before nombre, so if both are absent the message names imagen; if only
        // nombre is absent, id has moved on to R.id.nombre and that name is reported.
        id = R.id.imagen;
        ShapeableImageView imagen = ViewBindings.findChildViewById(rootView, id);
        if (imagen == null) {
            break missingId;
        }

        id = R.id.nombre;
        TextView nombre = ViewBindings.findChildViewById(rootView, id);
        if (nombre == null) {
            break missingId;
        }

        // Throws ClassCastException if the root is not a FrameLayout.
        return new CeldaAccesoBinding((FrameLayout) rootView, imagen, nombre);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
