/*
 * Gives typed access to the root LinearLayout of actividad_acceso and five of its children,
 * resolved once by bind. Both inflate overloads build the tree and hand it to bind, which checks
 * the ids in declaration order and throws on the first missing one. The private constructor leaves
 * bind as the only way to create a binding.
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

import tv.cove.ui.Boton;
import tv.cove.ui.R;

public final class ActividadAccesoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Boton botonAnadir;

  /**
   * Bound as LinearLayout rather than View, so its ViewGroup methods are reachable without a cast.
   */
  @NonNull
  public final LinearLayout cuentas;

  @NonNull
  public final TextView marca;

  @NonNull
  public final TextView textoError;

  @NonNull
  public final TextView titulo;

  private ActividadAccesoBinding(@NonNull LinearLayout rootView, @NonNull Boton botonAnadir,
      @NonNull LinearLayout cuentas, @NonNull TextView marca, @NonNull TextView textoError,
      @NonNull TextView titulo) {
    this.rootView = rootView;
    this.botonAnadir = botonAnadir;
    this.cuentas = cuentas;
    this.marca = marca;
    this.textoError = textoError;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadAccesoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadAccesoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and attaches by hand below, so bind always receives the layout's
    // own root; a null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.actividad_acceso, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If any of botonAnadir, cuentas, marca, textoError or titulo is absent, this throws before
   * anything is constructed, naming whichever missing id was searched first.
   */
  @NonNull
  public static ActividadAccesoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.botonAnadir;
      Boton botonAnadir = ViewBindings.findChildViewById(rootView, id);
      if (botonAnadir == null) {
        break missingId;
      }

      id = R.id.cuentas;
      LinearLayout cuentas = ViewBindings.findChildViewById(rootView, id);
      if (cuentas == null) {
        break missingId;
      }

      id = R.id.marca;
      TextView marca = ViewBindings.findChildViewById(rootView, id);
      if (marca == null) {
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

      // Casting to LinearLayout requires the layout's top element to be that class, else
      // ClassCastException.
      return new ActividadAccesoBinding((LinearLayout) rootView, botonAnadir, cuentas, marca,
          textoError, titulo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
