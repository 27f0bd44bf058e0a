/*
 * Binds five child views of the celda_episodio layout under a LinearLayout root: three TextViews,
 * a ShapeableImageView and a ProgressBar. The inflate overloads build the tree and hand it to
 * bind. bind checks the IDs in a fixed order and builds the binding only when none is missing; the
 * first missing ID ends binding with a NullPointerException that carries its resource name.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import tv.cove.ui.R;

/**
 * Contrato de vista para "celda_episodio.xml".
 */
public final class CeldaEpisodioBinding implements ViewBinding {
    /**
     * Exposed through getRoot as a LinearLayout; the other fields are public and final.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView datos;

    @NonNull
    public final ShapeableImageView miniatura;

    @NonNull
    public final ProgressBar progresoVisto;

    @NonNull
    public final TextView resumen;

    @NonNull
    public final TextView titulo;

    /**
     * Each argument comes from a lookup in bind that has already been checked for null.
     */
    private CeldaEpisodioBinding(@NonNull LinearLayout rootView, @NonNull TextView datos,
            @NonNull ShapeableImageView miniatura, @NonNull ProgressBar progresoVisto, @NonNull TextView resumen,
            @NonNull TextView titulo) {
        this.rootView = rootView;
        this.datos = datos;
        this.miniatura = miniatura;
        this.progresoVisto = progresoVisto;
        this.resumen = resumen;
        this.titulo = titulo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaEpisodioBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaEpisodioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with the parent but without attaching lets LayoutInflater take layout params
        // from the parent; the root joins the parent only through addView below.
        View root = inflater.inflate(R.layout.celda_episodio, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaEpisodioBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        // id always holds the last ID tried, so a break after the progresoVisto lookup reports
        // R.id.progresoVisto, while datos and miniatura, already found, are dropped.
        missingId: {
        id = R.id.datos;
        TextView datos = ViewBindings.findChildViewById(rootView, id);
        if (datos == null) {
            break missingId;
        }

        id = R.id.miniatura;
        ShapeableImageView miniatura = ViewBindings.findChildViewById(rootView, id);
        if (miniatura == null) {
            break missingId;
        }

        id = R.id.progresoVisto;
        ProgressBar progresoVisto = ViewBindings.findChildViewById(rootView, id);
        if (progresoVisto == null) {
            break missingId;
        }

        id = R.id.resumen;
        TextView resumen = ViewBindings.findChildViewById(rootView, id);
        if (resumen == null) {
            break missingId;
        }

        id = R.id.titulo;
        TextView titulo = ViewBindings.findChildViewById(rootView, id);
        if (titulo == null) {
            break missingId;
        }

        // Throws ClassCastException if the root is not a LinearLayout, after all five lookups have
        // passed.
        return new CeldaEpisodioBinding((LinearLayout) rootView, datos, miniatura, progresoVisto, resumen, titulo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
