/*
 * Binds the two TextViews of the celda_biblioteca layout under a LinearLayout root. The inflate
 * overloads inflate the layout and pass the result to bind, which looks up both IDs and either
 * builds the binding or throws a NullPointerException naming the first ID that has no view.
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
 * Contrato de vista para "celda_biblioteca.xml".
 */
public final class CeldaBibliotecaBinding implements ViewBinding {
    /**
     * Returned by getRoot as a LinearLayout, so callers need no cast to use LinearLayout methods.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView nombre;

    @NonNull
    public final TextView tipo;

    private CeldaBibliotecaBinding(@NonNull LinearLayout rootView, @NonNull TextView nombre, @NonNull TextView tipo) {
        this.rootView = rootView;
        this.nombre = nombre;
        this.tipo = tipo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaBibliotecaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaBibliotecaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done by hand after inflation; with attachToParent true, a null parent fails
        // at addView.
        View root = inflater.inflate(R.layout.celda_biblioteca, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaBibliotecaBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        missingId: {
        id = R.id.nombre;
        TextView nombre = ViewBindings.findChildViewById(rootView, id);
        if (nombre == null) {
            break missingId;
        }

        // Reached only when nombre was found; a null here leaves id as R.id.tipo for the message.
        id = R.id.tipo;
        TextView tipo = ViewBindings.findChildViewById(rootView, id);
        if (tipo == null) {
            break missingId;
        }

        // The cast requires the root to be a LinearLayout.
        return new CeldaBibliotecaBinding((LinearLayout) rootView, nombre, tipo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
