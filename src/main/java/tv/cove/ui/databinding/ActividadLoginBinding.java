/*
 * Inflates the actividad_login layout, or wraps an existing copy, and gathers its ScrollView root
 * and nine descendant views into final fields. Both inflate overloads go through bind, which
 * checks each view by id in field order. bind calls the constructor only when all nine were found,
 * so every public field is non-null. The first missing id is turned into its resource name and
 * reported in a NullPointerException.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tv.cove.ui.Boton;
import tv.cove.ui.R;

/**
 * The two TextInputEditText fields and the two TextInputLayout fields are each looked up by their
 * own id, so each field refers to its own view and one can be present while another is missing.
 */
public final class ActividadLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Boton botonEntrar;

  @NonNull
  public final TextInputEditText campoClave;

  @NonNull
  public final TextInputLayout campoClaveContenedor;

  @NonNull
  public final TextInputEditText campoCorreo;

  @NonNull
  public final TextInputLayout campoCorreoContenedor;

  @NonNull
  public final LinearLayout columna;

  @NonNull
  public final TextView subtitulo;

  @NonNull
  public final TextView textoError;

  @NonNull
  public final TextView titulo;

  private ActividadLoginBinding(@NonNull ScrollView rootView, @NonNull Boton botonEntrar,
      @NonNull TextInputEditText campoClave, @NonNull TextInputLayout campoClaveContenedor,
      @NonNull TextInputEditText campoCorreo, @NonNull TextInputLayout campoCorreoContenedor,
      @NonNull LinearLayout columna, @NonNull TextView subtitulo, @NonNull TextView textoError,
      @NonNull TextView titulo) {
    this.rootView = rootView;
    this.botonEntrar = botonEntrar;
    this.campoClave = campoClave;
    this.campoClaveContenedor = campoClaveContenedor;
    this.campoCorreo = campoCorreo;
    this.campoCorreoContenedor = campoCorreoContenedor;
    this.columna = columna;
    this.subtitulo = subtitulo;
    this.textoError = textoError;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters, with attaching done afterwards. That way the
    // returned view is the inflated root and not parent.
    View root = inflater.inflate(R.layout.actividad_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind can still throw here, and by then the root may already have been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActividadLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in field order. Example: if botonEntrar and campoClave exist but
      // campoClaveContenedor does not, the break leaves id set to campoClaveContenedor's id, and
      // the message names it even though campoCorreo is never checked.
      id = R.id.botonEntrar;
      Boton botonEntrar = ViewBindings.findChildViewById(rootView, id);
      if (botonEntrar == null) {
        break missingId;
      }

      id = R.id.campoClave;
      TextInputEditText campoClave = ViewBindings.findChildViewById(rootView, id);
      if (campoClave == null) {
        break missingId;
      }

      id = R.id.campoClaveContenedor;
      TextInputLayout campoClaveContenedor = ViewBindings.findChildViewById(rootView, id);
      if (campoClaveContenedor == null) {
        break missingId;
      }

      id = R.id.campoCorreo;
      TextInputEditText campoCorreo = ViewBindings.findChildViewById(rootView, id);
      if (campoCorreo == null) {
        break missingId;
      }

      id = R.id.campoCorreoContenedor;
      TextInputLayout campoCorreoContenedor = ViewBindings.findChildViewById(rootView, id);
      if (campoCorreoContenedor == null) {
        break missingId;
      }

      id = R.id.columna;
      LinearLayout columna = ViewBindings.findChildViewById(rootView, id);
      if (columna == null) {
        break missingId;
      }

      id = R.id.subtitulo;
      TextView subtitulo = ViewBindings.findChildViewById(rootView, id);
      if (subtitulo == null) {
        break missingId;
      }

      id = R.id.textoError;
      TextView textoError = ViewBindings.findChildViewById(rootView, id);
      if (textoError == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // The root must be a ScrollView for this cast. Several arguments share the
      // TextInputEditText, TextInputLayout or TextView type, so their order must follow the
      // constructor, or a swap compiles and binds the wrong view.
      return new ActividadLoginBinding((ScrollView) rootView, botonEntrar, campoClave,
          campoClaveContenedor, campoCorreo, campoCorreoContenedor, columna, subtitulo, textoError,
          titulo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
