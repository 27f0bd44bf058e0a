/*
 * Wraps the actividad_bienvenida layout in typed fields: the root LinearLayout, two Boton views
 * and two text views. Both inflate overloads produce the tree and defer to bind. bind checks the
 * four ids in order and either builds the binding through the private constructor or throws, so a
 * returned binding never has a null field.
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

public final class ActividadBienvenidaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Boton botonCrear;

  @NonNull
  public final Boton botonEntrar;

  @NonNull
  public final TextView lema;

  @NonNull
  public final TextView marca;

  /**
   * Stores the resolved views without checks; the guarantee that none is null comes from bind.
   */
  private ActividadBienvenidaBinding(@NonNull LinearLayout rootView, @NonNull Boton botonCrear,
      @NonNull Boton botonEntrar, @NonNull TextView lema, @NonNull TextView marca) {
    this.rootView = rootView;
    this.botonCrear = botonCrear;
    this.botonEntrar = botonEntrar;
    this.lema = lema;
    this.marca = marca;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadBienvenidaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadBienvenidaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root to parent below only on request, so a null parent
    // with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.actividad_bienvenida, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadBienvenidaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Example: with botonCrear present and botonEntrar missing, id equals R.id.botonEntrar when
    // the break runs, so the message names botonEntrar and lema and marca are never searched.
    missingId: {
      id = R.id.botonCrear;
      Boton botonCrear = ViewBindings.findChildViewById(rootView, id);
      if (botonCrear == null) {
        break missingId;
      }

      id = R.id.botonEntrar;
      Boton botonEntrar = ViewBindings.findChildViewById(rootView, id);
      if (botonEntrar == null) {
        break missingId;
      }

      id = R.id.lema;
      TextView lema = ViewBindings.findChildViewById(rootView, id);
      if (lema == null) {
        break missingId;
      }

      id = R.id.marca;
      TextView marca = ViewBindings.findChildViewById(rootView, id);
      if (marca == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, or it throws ClassCastException.
      return new ActividadBienvenidaBinding((LinearLayout) rootView, botonCrear, botonEntrar, lema,
          marca);
    }
    // Reached only through a break; getResourceName renders the id as package:type/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
