/*
 * Wraps the inflated actividad_cuenta layout so that a toolbar, three buttons, a nested column and
 * four text views become typed public fields. Both inflate overloads pass the inflated root to
 * bind, which looks up each ID in turn and builds the object only when all nine are found. A
 * missing view makes bind throw, so a binding that exists has no null fields.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import tv.cove.ui.Boton;
import tv.cove.ui.R;

/**
 * Clase <b>ActividadCuentaBinding</b>.<br><br>
 * Vinculación (ViewBinding) para el layout <b>actividad_cuenta.xml</b>.<br><br>
 * Expone cada vista del layout como un campo público (sus <i>IDs</i>), de forma que la
 * actividad las usa directamente sin llamar a <code>findViewById</code>.
 */
public final class ActividadCuentaBinding implements ViewBinding {

    /**
     * Holds the layout's root, which is a LinearLayout distinct from columna, a LinearLayout found
     * among its descendants.
     */
    private final LinearLayout rootView;

    public final MaterialToolbar barra;

    public final Boton botonSalir;

    public final Boton canal;

    public final LinearLayout columna;

    public final TextView servidor;

    public final TextView ultimoFallo;

    public final TextView usuario;

    public final Boton verRastro;

    public final TextView version;

    /**
     * Private so that objects come only from bind after every argument has been checked against
     * null.
     */
    private ActividadCuentaBinding(LinearLayout rootView, MaterialToolbar barra, Boton botonSalir, Boton canal, LinearLayout columna, TextView servidor, TextView ultimoFallo, TextView usuario, Boton verRastro, TextView version) {
        this.rootView = rootView;
        this.barra = barra;
        this.botonSalir = botonSalir;
        this.canal = canal;
        this.columna = columna;
        this.servidor = servidor;
        this.ultimoFallo = ultimoFallo;
        this.usuario = usuario;
        this.verRastro = verRastro;
        this.version = version;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root receives no layout parameters from a container.
     */
    public static ActividadCuentaBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is called on it.
     */
    public static ActividadCuentaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the call returns the layout's own root, which bind
        // needs. The view is added to the parent by hand afterwards.
        final View root = inflater.inflate(R.layout.actividad_cuenta, parent, false);

        if (attachToParent)
            parent.addView(root);

        return bind(root);
    }

    public static ActividadCuentaBinding bind(View rootView) {
        //Busca cada vista obligatoria en orden; si falta alguna, falla con el nombre de su ID.

        int id = R.id.barra;
        // findChildViewById returns null if no descendant has this ID, and the cast expects a
        // MaterialToolbar.
        MaterialToolbar barra = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);

        if (barra != null) {
            // Each step sets id before searching, so at the end id names the first view that was
            // not found.
            id = R.id.botonSalir;
            Boton botonSalir = (Boton) ViewBindings.findChildViewById(rootView, id);

            if (botonSalir != null) {
                id = R.id.canal;
                Boton canal = (Boton) ViewBindings.findChildViewById(rootView, id);

                if (canal != null) {
                    id = R.id.columna;
                    LinearLayout columna = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                    if (columna != null) {
                        id = R.id.servidor;
                        TextView servidor = (TextView) ViewBindings.findChildViewById(rootView, id);

                        if (servidor != null) {
                            id = R.id.ultimoFallo;
                            TextView ultimoFallo = (TextView) ViewBindings.findChildViewById(rootView, id);

                            if (ultimoFallo != null) {
                                id = R.id.usuario;
                                TextView usuario = (TextView) ViewBindings.findChildViewById(rootView, id);

                                if (usuario != null) {
                                    id = R.id.verRastro;
                                    Boton verRastro = (Boton) ViewBindings.findChildViewById(rootView, id);

                                    if (verRastro != null) {
                                        id = R.id.version;
                                        TextView version = (TextView) ViewBindings.findChildViewById(rootView, id);

                                        if (version != null) {
                                            // The cast of rootView to LinearLayout requires the
                                            // layout's root element to be a LinearLayout.
                                            return new ActividadCuentaBinding((LinearLayout) rootView, barra, botonSalir, canal, columna, servidor, ultimoFallo, usuario, verRastro, version);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only after a null lookup. For example, a missing verRastro leaves id at
        // R.id.verRastro, and getResourceName adds a name of the form package:id/verRastro to the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
