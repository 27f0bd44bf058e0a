/*
 * Holds typed references to fifteen child views of the cabecera_serie layout, whose root is a
 * FrameLayout. Both inflate overloads end in bind, and callers holding an already inflated tree
 * can call bind directly. bind looks up every view by ID and builds the object only when all of
 * them are found, so the final fields are set once and never hold null. A missing view stops
 * binding with a NullPointerException that names the first absent ID in lookup order.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.Boton;
import tv.cove.ui.R;

/**
 * Contrato de vista para "cabecera_serie.xml".
 */
public final class CabeceraSerieBinding implements ViewBinding {
    /**
     * Kept private and handed out only through getRoot, which returns it typed as FrameLayout
     * rather than plain View.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Boton accionFavorito;

    @NonNull
    public final TextView antetitulo;

    @NonNull
    public final LinearLayout bloque;

    @NonNull
    public final Boton botonTrailer;

    @NonNull
    public final Boton botonVer;

    @NonNull
    public final HorizontalScrollView carroTemporadas;

    @NonNull
    public final TextView datos;

    @NonNull
    public final ImageView fondo;

    @NonNull
    public final TextView generos;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final TextView sinopsis;

    @NonNull
    public final LinearLayout temporadas;

    @NonNull
    public final TextView titulo;

    @NonNull
    public final View veloLado;

    @NonNull
    public final TextView verMas;

    private CabeceraSerieBinding(@NonNull FrameLayout rootView, @NonNull Boton accionFavorito,
            @NonNull TextView antetitulo, @NonNull LinearLayout bloque, @NonNull Boton botonTrailer,
            @NonNull Boton botonVer, @NonNull HorizontalScrollView carroTemporadas, @NonNull TextView datos,
            @NonNull ImageView fondo, @NonNull TextView generos, @NonNull ImageView logo,
            @NonNull TextView sinopsis, @NonNull LinearLayout temporadas, @NonNull TextView titulo,
            @NonNull View veloLado, @NonNull TextView verMas) {
        this.rootView = rootView;
        this.accionFavorito = accionFavorito;
        this.antetitulo = antetitulo;
        this.bloque = bloque;
        this.botonTrailer = botonTrailer;
        this.botonVer = botonVer;
        this.carroTemporadas = carroTemporadas;
        this.datos = datos;
        this.fondo = fondo;
        this.generos = generos;
        this.logo = logo;
        this.sinopsis = sinopsis;
        this.temporadas = temporadas;
        this.titulo = titulo;
        this.veloLado = veloLado;
        this.verMas = verMas;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CabeceraSerieBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root is neither attached nor given layout params
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CabeceraSerieBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attachment is always false in the inflate call; the parent is passed only so
        // LayoutInflater can build the root's layout params from it, and adding happens below.
        View root = inflater.inflate(R.layout.cabecera_serie, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any addView, so a missing view throws while the root is already in
        // the parent.
        return bind(root);
    }

    @NonNull
    public static CabeceraSerieBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block so its ID can be reported.
        int id;
        // id is set before each lookup and left alone on a break, so it still names the failing
        // view: if accionFavorito and antetitulo are found but bloque is not, id equals
        // R.id.bloque when control leaves the block, and later IDs are never checked.
        missingId: {
        id = R.id.accionFavorito;
        // findChildViewById yields null when nothing under rootView has this ID, which the check
        // below relies on.
        Boton accionFavorito = ViewBindings.findChildViewById(rootView, id);
        if (accionFavorito == null) {
            break missingId;
        }

        id = R.id.antetitulo;
        TextView antetitulo = ViewBindings.findChildViewById(rootView, id);
        if (antetitulo == null) {
            break missingId;
        }

        id = R.id.bloque;
        LinearLayout bloque = ViewBindings.findChildViewById(rootView, id);
        if (bloque == null) {
            break missingId;
        }

        id = R.id.botonTrailer;
        Boton botonTrailer = ViewBindings.findChildViewById(rootView, id);
        if (botonTrailer == null) {
            break missingId;
        }

        id = R.id.botonVer;
        Boton botonVer = ViewBindings.findChildViewById(rootView, id);
        if (botonVer == null) {
            break missingId;
        }

        id = R.id.carroTemporadas;
        HorizontalScrollView carroTemporadas = ViewBindings.findChildViewById(rootView, id);
        if (carroTemporadas == null) {
            break missingId;
        }

        id = R.id.datos;
        TextView datos = ViewBindings.findChildViewById(rootView, id);
        if (datos == null) {
            break missingId;
        }

        id = R.id.fondo;
        ImageView fondo = ViewBindings.findChildViewById(rootView, id);
        if (fondo == null) {
            break missingId;
        }

        id = R.id.generos;
        TextView generos = ViewBindings.findChildViewById(rootView, id);
        if (generos == null) {
            break missingId;
        }

        id = R.id.logo;
        ImageView logo = ViewBindings.findChildViewById(rootView, id);
        if (logo == null) {
            break missingId;
        }

        id = R.id.sinopsis;
        TextView sinopsis = ViewBindings.findChildViewById(rootView, id);
        if (sinopsis == null) {
            break missingId;
        }

        id = R.id.temporadas;
        LinearLayout temporadas = ViewBindings.findChildViewById(rootView, id);
        if (temporadas == null) {
            break missingId;
        }

        id = R.id.titulo;
        TextView titulo = ViewBindings.findChildViewById(rootView, id);
        if (titulo == null) {
            break missingId;
        }

        id = R.id.veloLado;
        View veloLado = ViewBindings.findChildViewById(rootView, id);
        if (veloLado == null) {
            break missingId;
        }

        id = R.id.verMas;
        TextView verMas = ViewBindings.findChildViewById(rootView, id);
        if (verMas == null) {
            break missingId;
        }

        // The cast expects a FrameLayout root; a tree with another root type fails here with a
        // ClassCastException rather than the missing-view message.
        return new CabeceraSerieBinding((FrameLayout) rootView, accionFavorito, antetitulo, bloque, botonTrailer,
                botonVer, carroTemporadas, datos, fondo, generos, logo, sinopsis, temporadas, titulo, veloLado,
                verMas);
        }
        // Reached only through a break; getResourceName turns the numeric ID into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
