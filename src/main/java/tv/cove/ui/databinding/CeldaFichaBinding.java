/*
 * Binds four child views of the celda_ficha layout under a LinearLayout root: a
 * ShapeableImageView, a ProgressBar and two TextViews. The inflate overloads build the tree and
 * delegate to bind, which looks up poster, progresoVisto, subtitulo and titulo in turn. A binding
 * is returned only when all four exist; otherwise a NullPointerException names the first absent
 * ID.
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
 * Contrato de vista para "celda_ficha.xml".
 */
public final class CeldaFichaBinding implements ViewBinding {
    /**
     * Held privately; getRoot is the only access and returns it typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ShapeableImageView poster;

    @NonNull
    public final ProgressBar progresoVisto;

    @NonNull
    public final TextView subtitulo;

    @NonNull
    public final TextView titulo;

    private CeldaFichaBinding(@NonNull LinearLayout rootView, @NonNull ShapeableImageView poster,
            @NonNull ProgressBar progresoVisto, @NonNull TextView subtitulo, @NonNull TextView titulo) {
        this.rootView = rootView;
        this.poster = poster;
        this.progresoVisto = progresoVisto;
        this.subtitulo = subtitulo;
        this.titulo = titulo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CeldaFichaBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument overload with a null parent and false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CeldaFichaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.celda_ficha, parent, false);
        // Needs a non-null parent when true, because addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CeldaFichaBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        missingId: {
        id = R.id.poster;
        ShapeableImageView poster = ViewBindings.findChildViewById(rootView, id);
        if (poster == null) {
            break missingId;
        }

        // Reached only if poster was found; a null here breaks with id set to R.id.progresoVisto.
        id = R.id.progresoVisto;
        ProgressBar progresoVisto = ViewBindings.findChildViewById(rootView, id);
        if (progresoVisto == null) {
            break missingId;
        }

        id = R.id.subtitulo;
        TextView subtitulo = ViewBindings.findChildViewById(rootView, id);
        if (subtitulo == null) {
            break missingId;
        }

        id = R.id.titulo;
        TextView titulo = ViewBindings.findChildViewById(rootView, id);
        if (titulo == null) {
            break missingId;
        }

        // All four views are non-null at this point; the root must also be a LinearLayout or the
        // cast throws.
        return new CeldaFichaBinding((LinearLayout) rootView, poster, progresoVisto, subtitulo, titulo);
        }
        // id here is the one left by the failed lookup, turned into a resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
