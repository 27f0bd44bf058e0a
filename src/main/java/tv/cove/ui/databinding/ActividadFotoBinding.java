/*
 * Inflates the actividad_foto layout, or wraps an existing copy, and holds its FrameLayout root
 * and three descendant views in final fields. Both inflate overloads end in bind. bind looks up
 * botonAtras, imagen and progreso in that order and constructs the binding only when all three are
 * present; otherwise it throws a NullPointerException naming the first missing id.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.AccionCircular;
import tv.cove.ui.R;

public final class ActividadFotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AccionCircular botonAtras;

  @NonNull
  public final ImageView imagen;

  @NonNull
  public final ProgressBar progreso;

  private ActividadFotoBinding(@NonNull FrameLayout rootView, @NonNull AccionCircular botonAtras,
      @NonNull ImageView imagen, @NonNull ProgressBar progreso) {
    this.rootView = rootView;
    this.botonAtras = botonAtras;
    this.imagen = imagen;
    this.progreso = progreso;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadFotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadFotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters, but the root is never attached inside inflate, so the
    // returned view is the layout's own root. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.actividad_foto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadFotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.botonAtras;
      AccionCircular botonAtras = ViewBindings.findChildViewById(rootView, id);
      if (botonAtras == null) {
        break missingId;
      }

      id = R.id.imagen;
      ImageView imagen = ViewBindings.findChildViewById(rootView, id);
      if (imagen == null) {
        break missingId;
      }

      id = R.id.progreso;
      ProgressBar progreso = ViewBindings.findChildViewById(rootView, id);
      if (progreso == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ActividadFotoBinding((FrameLayout) rootView, botonAtras, imagen, progreso);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
