/*
 * Binds the fila_seccion layout, a LinearLayout root holding a FilaHorizontal and two TextViews.
 * inflate creates the tree and passes it to bind, which resolves fila, insignia and tituloSeccion
 * by ID in that order. It constructs the binding only when all three exist; otherwise it throws,
 * naming the first absent ID.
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

import tv.cove.ui.FilaHorizontal;
import tv.cove.ui.R;

/**
 * Enlace de vista de {@code fila_seccion}.
 */
public final class FilaSeccionBinding implements ViewBinding {
  /**
   * getRoot returns this as a LinearLayout, so callers can use layout-specific methods without
   * casting.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FilaHorizontal fila;

  @NonNull
  public final TextView insignia;

  @NonNull
  public final TextView tituloSeccion;

  private FilaSeccionBinding(@NonNull LinearLayout rootView, @NonNull FilaHorizontal fila,
      @NonNull TextView insignia, @NonNull TextView tituloSeccion) {
    this.rootView = rootView;
    this.fila = fila;
    this.insignia = insignia;
    this.tituloSeccion = tituloSeccion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilaSeccionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilaSeccionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params even when attachToParent is false; when it is true, a null
    // parent makes addView throw.
    View root = inflater.inflate(R.layout.fila_seccion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilaSeccionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If insignia were absent, the break leaves id equal to R.id.insignia and tituloSeccion is
    // never looked up.
    missingId: {
      id = R.id.fila;
      FilaHorizontal fila = ViewBindings.findChildViewById(rootView, id);
      if (fila == null) {
        break missingId;
      }

      id = R.id.insignia;
      TextView insignia = ViewBindings.findChildViewById(rootView, id);
      if (insignia == null) {
        break missingId;
      }

      id = R.id.tituloSeccion;
      TextView tituloSeccion = ViewBindings.findChildViewById(rootView, id);
      if (tituloSeccion == null) {
        break missingId;
      }

      return new FilaSeccionBinding((LinearLayout) rootView, fila, insignia, tituloSeccion);
    }
    // getResourceName throws Resources.NotFoundException if the ID has no name, in place of the
    // NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
