/*
 * Wraps the inflated actividad_catalogo layout so that its eight required child views become typed
 * public fields. Both inflate overloads end in bind, which looks up each ID under the root and
 * reaches the private constructor only after every lookup has returned a view. A caller that
 * already holds an inflated tree can call bind directly. A missing view makes bind throw, so an
 * existing binding never has a null field.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.AccionCircular;
import tv.cove.ui.ListaVertical;
import tv.cove.ui.R;

/**
 * Clase <b>ActividadCatalogoBinding</b>.<br><br>
 * Vinculación (ViewBinding) para el layout <b>actividad_catalogo.xml</b>.<br><br>
 * Expone cada vista del layout como un campo público (sus <i>IDs</i>), de forma que la
 * actividad las usa directamente sin llamar a <code>findViewById</code>.
 */
public final class ActividadCatalogoBinding implements ViewBinding {

    //Vista raíz del layout (<b>FrameLayout</b> del catálogo).
    private final FrameLayout rootView;

    public final LinearLayout barraBuscar;

    public final AccionCircular botonCuenta;

    public final AccionCircular botonPrueba;

    public final LinearLayout pistaBuscar;

    public final ProgressBar progreso;

    public final ListaVertical secciones;

    public final TextView textoBuscar;

    public final TextView textoVacio;

    /**
     * Private so that every instance comes from bind, which has already checked each argument
     * against null.
     */
    private ActividadCatalogoBinding(FrameLayout rootView, LinearLayout barraBuscar, AccionCircular botonCuenta, AccionCircular botonPrueba, LinearLayout pistaBuscar, ProgressBar progreso, ListaVertical secciones, TextView textoBuscar, TextView textoVacio) {
        this.rootView = rootView;
        this.barraBuscar = barraBuscar;
        this.botonCuenta = botonCuenta;
        this.botonPrueba = botonPrueba;
        this.pistaBuscar = pistaBuscar;
        this.progreso = progreso;
        this.secciones = secciones;
        this.textoBuscar = textoBuscar;
        this.textoVacio = textoVacio;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attachment, so the root is inflated without layout parameters
     * taken from any container.
     */
    public static ActividadCatalogoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it.
     */
    public static ActividadCatalogoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false but still passes the parent, so the inflater
        // can build layout parameters for the root. The view is then added by hand, so bind
        // receives the layout's own root rather than the parent that an attaching inflate would
        // return.
        final View root = inflater.inflate(R.layout.actividad_catalogo, parent, false);

        if (attachToParent)
            parent.addView(root);

        return bind(root);
    }

    public static ActividadCatalogoBinding bind(View rootView) {
        //Busca cada vista obligatoria en orden; si falta alguna, falla con el nombre de su ID.

        int id = R.id.barraBuscar;
        // findChildViewById searches the descendants of rootView and returns null when nothing
        // matches. The cast assumes that the match is a LinearLayout.
        LinearLayout barraBuscar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (barraBuscar != null) {
            // Before each lookup, id is overwritten with the ID about to be searched, so when the
            // cascade stops it holds the first ID that came back null.
            id = R.id.botonCuenta;
            AccionCircular botonCuenta = (AccionCircular) ViewBindings.findChildViewById(rootView, id);

            if (botonCuenta != null) {
                id = R.id.botonPrueba;
                AccionCircular botonPrueba = (AccionCircular) ViewBindings.findChildViewById(rootView, id);

                if (botonPrueba != null) {
                    id = R.id.pistaBuscar;
                    LinearLayout pistaBuscar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                    if (pistaBuscar != null) {
                        id = R.id.progreso;
                        ProgressBar progreso = (ProgressBar) ViewBindings.findChildViewById(rootView, id);

                        if (progreso != null) {
                            id = R.id.secciones;
                            ListaVertical secciones = (ListaVertical) ViewBindings.findChildViewById(rootView, id);

                            if (secciones != null) {
                                id = R.id.textoBuscar;
                                TextView textoBuscar = (TextView) ViewBindings.findChildViewById(rootView, id);

                                if (textoBuscar != null) {
                                    id = R.id.textoVacio;
                                    TextView textoVacio = (TextView) ViewBindings.findChildViewById(rootView, id);

                                    if (textoVacio != null) {
                                        // Casting rootView to FrameLayout requires the layout's
                                        // root element to be a FrameLayout.
                                        return new ActividadCatalogoBinding((FrameLayout) rootView, barraBuscar, botonCuenta, botonPrueba, pistaBuscar, progreso, secciones, textoBuscar, textoVacio);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup returned null, and the lookups after it were never made. For
        // example, if botonPrueba is missing, id equals R.id.botonPrueba and getResourceName
        // appends a name of the form package:id/botonPrueba to the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
