/*
 * Wraps the inflated actividad_conexion layout so that its seventeen required child views, held
 * under a ScrollView root, become typed public fields. These include Material text-input fields
 * and their containers, a MaterialSwitch, buttons, a progress bar and text views. Either inflate
 * overload inflates the layout and hands the root to bind, which checks each ID in a fixed order
 * and calls the private constructor only once all of them are present. A missing view ends the
 * process with an exception, so no binding is ever built with a null field.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tv.cove.ui.Boton;
import tv.cove.ui.R;

/**
 * Clase <b>ActividadConexionBinding</b>.<br><br>
 * Vinculación (ViewBinding) para el layout <b>actividad_conexion.xml</b>.<br><br>
 * Expone cada vista del layout como un campo público (sus <i>IDs</i>), de forma que la
 * actividad las usa directamente sin llamar a <code>findViewById</code>.
 */
public final class ActividadConexionBinding implements ViewBinding {

    //Vista raíz del layout (<b>ScrollView</b>).
    private final ScrollView rootView;

    /**
     * Like every public view field here, it is assigned once in the constructor, never reassigned,
     * and non-null for any instance that exists.
     */
    public final LinearLayout bloqueCredenciales;

    public final LinearLayout bloqueServidor;

    public final Boton botonComprobar;

    public final Boton botonEntrar;

    public final TextInputEditText campoClave;

    public final TextInputEditText campoPuerto;

    public final TextInputEditText campoUrl;

    /**
     * The container and the edit text inside it are bound as two separate fields with separate
     * IDs, and both are required, so a layout that keeps one without the other fails in bind.
     */
    public final TextInputLayout campoUrlContenedor;

    public final TextInputEditText campoUsuario;

    /**
     * Pairs with campoUsuario in the same way that campoUrlContenedor pairs with campoUrl: the
     * surrounding TextInputLayout and its inner TextInputEditText are each looked up by their own
     * ID.
     */
    public final TextInputLayout campoUsuarioContenedor;

    public final LinearLayout columna;

    public final MaterialSwitch interruptorSeguro;

    public final ProgressBar progreso;

    public final TextView subtitulo;

    public final TextView textoError;

    public final TextView textoEstado;

    public final TextView textoServidor;

    /**
     * Private so that instances come only from bind. The argument order must match the single call
     * at the end of the lookup cascade, because several parameters share a type and a swap would
     * still compile.
     */
    private ActividadConexionBinding(ScrollView rootView, LinearLayout bloqueCredenciales, LinearLayout bloqueServidor, Boton botonComprobar, Boton botonEntrar, TextInputEditText campoClave, TextInputEditText campoPuerto, TextInputEditText campoUrl, TextInputLayout campoUrlContenedor, TextInputEditText campoUsuario, TextInputLayout campoUsuarioContenedor, LinearLayout columna, MaterialSwitch interruptorSeguro, ProgressBar progreso, TextView subtitulo, TextView textoError, TextView textoEstado, TextView textoServidor) {
        this.rootView = rootView;
        this.bloqueCredenciales = bloqueCredenciales;
        this.bloqueServidor = bloqueServidor;
        this.botonComprobar = botonComprobar;
        this.botonEntrar = botonEntrar;
        this.campoClave = campoClave;
        this.campoPuerto = campoPuerto;
        this.campoUrl = campoUrl;
        this.campoUrlContenedor = campoUrlContenedor;
        this.campoUsuario = campoUsuario;
        this.campoUsuarioContenedor = campoUsuarioContenedor;
        this.columna = columna;
        this.interruptorSeguro = interruptorSeguro;
        this.progreso = progreso;
        this.subtitulo = subtitulo;
        this.textoError = textoError;
        this.textoEstado = textoEstado;
        this.textoServidor = textoServidor;
    }

    /**
     * Narrows the return type declared by ViewBinding to ScrollView, so callers can use scroll
     * methods without a cast.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and no attachment, so the root gets no layout parameters from a container.
     */
    public static ActividadConexionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must not be null, since addView is called on it.
     */
    public static ActividadConexionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the layout's root rather than
        // the parent. Attachment is done by hand afterwards, which keeps bind working on the right
        // view.
        final View root = inflater.inflate(R.layout.actividad_conexion, parent, false);

        if (attachToParent)
            parent.addView(root);

        return bind(root);
    }

    public static ActividadConexionBinding bind(View rootView) {
        //Busca cada vista obligatoria en orden; si falta alguna, falla con el nombre de su ID.

        int id = R.id.bloqueCredenciales;
        // findChildViewById returns null when no descendant of rootView has the ID. The cast
        // assumes that any view found has the declared class.
        LinearLayout bloqueCredenciales = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (bloqueCredenciales != null) {
            // Each step first stores the ID it is about to look up, which lets the exception at
            // the end name the first view that was not found.
            id = R.id.bloqueServidor;
            LinearLayout bloqueServidor = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

            if (bloqueServidor != null) {
                id = R.id.botonComprobar;
                Boton botonComprobar = (Boton) ViewBindings.findChildViewById(rootView, id);

                if (botonComprobar != null) {
                    id = R.id.botonEntrar;
                    Boton botonEntrar = (Boton) ViewBindings.findChildViewById(rootView, id);

                    if (botonEntrar != null) {
                        id = R.id.campoClave;
                        TextInputEditText campoClave = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                        if (campoClave != null) {
                            id = R.id.campoPuerto;
                            TextInputEditText campoPuerto = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                            if (campoPuerto != null) {
                                id = R.id.campoUrl;
                                TextInputEditText campoUrl = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                if (campoUrl != null) {
                                    id = R.id.campoUrlContenedor;
                                    // TextInputLayout and TextInputEditText come from the Material
                                    // Components library, so the layout must declare views of
                                    // those classes under these IDs for the casts to hold.
                                    TextInputLayout campoUrlContenedor = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);

                                    if (campoUrlContenedor != null) {
                                        id = R.id.campoUsuario;
                                        TextInputEditText campoUsuario = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);

                                        if (campoUsuario != null) {
                                            id = R.id.campoUsuarioContenedor;
                                            TextInputLayout campoUsuarioContenedor = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);

                                            if (campoUsuarioContenedor != null) {
                                                id = R.id.columna;
                                                LinearLayout columna = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                if (columna != null) {
                                                    id = R.id.interruptorSeguro;
                                                    // MaterialSwitch is also a Material Components
                                                    // class, and the cast requires the view with this ID
                                                    // to be one.
                                                    MaterialSwitch interruptorSeguro = (MaterialSwitch) ViewBindings.findChildViewById(rootView, id);

                                                    if (interruptorSeguro != null) {
                                                        id = R.id.progreso;
                                                        ProgressBar progreso = (ProgressBar) ViewBindings.findChildViewById(rootView, id);

                                                        if (progreso != null) {
                                                            id = R.id.subtitulo;
                                                            TextView subtitulo = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                            if (subtitulo != null) {
                                                                id = R.id.textoError;
                                                                TextView textoError = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                if (textoError != null) {
                                                                    id = R.id.textoEstado;
                                                                    TextView textoEstado = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                    if (textoEstado != null) {
                                                                        id = R.id.textoServidor;
                                                                        TextView textoServidor = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                        if (textoServidor != null) {
                                                                            // The cast of rootView to ScrollView requires the
                                                                            // layout's root element to be a ScrollView. The
                                                                            // seventeen views found, plus the root, fill the
                                                                            // constructor's eighteen parameters in declaration
                                                                            // order.
                                                                            return new ActividadConexionBinding((ScrollView) rootView, bloqueCredenciales, bloqueServidor, botonComprobar, botonEntrar, campoClave, campoPuerto, campoUrl, campoUrlContenedor, campoUsuario, campoUsuarioContenedor, columna, interruptorSeguro, progreso, subtitulo, textoError, textoEstado, textoServidor);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when some lookup returned null, and no later ID was searched. For example,
        // if campoPuerto is absent, the lookups before it succeed, id stays at R.id.campoPuerto,
        // and getResourceName puts a name of the form package:id/campoPuerto into the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
