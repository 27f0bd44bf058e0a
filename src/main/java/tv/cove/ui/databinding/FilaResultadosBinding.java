/*
 * Binds the fila_resultados layout: a LinearLayout root containing a FilaHorizontal and a
 * TextView. inflate creates and optionally attaches the tree. bind then looks up fila and grupo by
 * ID and constructs the object only if both are found.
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
 * Enlace de vista de {@code fila_resultados}.
 */
public final class FilaResultadosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FilaHorizontal fila;

  @NonNull
  public final TextView grupo;

  private FilaResultadosBinding(@NonNull LinearLayout rootView, @NonNull FilaHorizontal fila,
      @NonNull TextView grupo) {
    this.rootView = rootView;
    this.fila = fila;
    this.grupo = grupo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilaResultadosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilaResultadosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the view the parent's layout params,
    // whether or not attachToParent asks for the addView below.
    View root = inflater.inflate(R.layout.fila_resultados, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilaResultadosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run fila first, then grupo. A break leaves id on the failing ID, which the code
    // after the block turns into the exception message.
    missingId: {
      id = R.id.fila;
      FilaHorizontal fila = ViewBindings.findChildViewById(rootView, id);
      if (fila == null) {
        break missingId;
      }

      id = R.id.grupo;
      TextView grupo = ViewBindings.findChildViewById(rootView, id);
      if (grupo == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after both children
      // were found.
      return new FilaResultadosBinding((LinearLayout) rootView, fila, grupo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
