/*
 * Binds the four TextViews of the celda_cuenta layout beneath a LinearLayout root. inflate creates
 * the tree, optionally adds it to a parent, then calls bind; bind checks inicial, pideClave,
 * servidor and usuario in that order and builds the object only when all four exist. The first
 * absent ID ends binding with a NullPointerException carrying its resource name.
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
 * Contrato de vista para "celda_cuenta.xml".
 */
public final class CeldaCuentaBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView inicial;

    @NonNull
    public final TextView pideClave;

    @NonNull
    public final TextView servidor;

    @NonNull
    public final TextView usuario;

    /**
     * Private, so bind is the only way to obtain an instance and every instance has passed all
     * four lookups.
     */
    private CeldaCuentaBinding(@NonNull LinearLayout rootView, @NonNull TextView inicial, @NonNull TextView pideClave,
            @NonNull TextView servidor, @NonNull TextView usuario) {
        this.rootView = rootView;
        this.inicial = inicial;
        this.pideClave = pideClave;
        this.servidor = servidor;
        this.usuario = usuario;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaCuentaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaCuentaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached even when attachToParent is true; the addView call below
        // does the attaching.
        View root = inflater.inflate(R.layout.celda_cuenta, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaCuentaBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        // Lookups stop at the first failure: if servidor is missing, usuario is never searched and
        // the message names servidor even when usuario is missing too.
        missingId: {
        id = R.id.inicial;
        TextView inicial = ViewBindings.findChildViewById(rootView, id);
        if (inicial == null) {
            break missingId;
        }

        id = R.id.pideClave;
        TextView pideClave = ViewBindings.findChildViewById(rootView, id);
        if (pideClave == null) {
            break missingId;
        }

        id = R.id.servidor;
        TextView servidor = ViewBindings.findChildViewById(rootView, id);
        if (servidor == null) {
            break missingId;
        }

        id = R.id.usuario;
        TextView usuario = ViewBindings.findChildViewById(rootView, id);
        if (usuario == null) {
            break missingId;
        }

        return new CeldaCuentaBinding((LinearLayout) rootView, inicial, pideClave, servidor, usuario);
        }
        // Runs only after a break, with id holding the ID of the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
