/*
 * Binds the fila_bibliotecas layout: a LinearLayout root holding a FilaHorizontal and a TextView.
 * inflate builds the tree and delegates to bind, which resolves both children by ID. The public
 * fields are set only when every lookup succeeds.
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
 * Enlace de vista de {@code fila_bibliotecas}.
 */
public final class FilaBibliotecasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Never null after construction, because bind throws rather than calling the constructor with a
   * missing view.
   */
  @NonNull
  public final FilaHorizontal fila;

  @NonNull
  public final TextView titulo;

  private FilaBibliotecasBinding(@NonNull LinearLayout rootView, @NonNull FilaHorizontal fila,
      @NonNull TextView titulo) {
    this.rootView = rootView;
    this.fila = fila;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilaBibliotecasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilaBibliotecasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the result is unattached but still gets the parent's layout
    // params. With true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fila_bibliotecas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilaBibliotecasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.fila;
      FilaHorizontal fila = ViewBindings.findChildViewById(rootView, id);
      if (fila == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      return new FilaBibliotecasBinding((LinearLayout) rootView, fila, titulo);
    }
    // Reached only after a break. getResourceName turns the failing int ID into its name in
    // package:type/entry form, such as one ending in id/fila, and the NullPointerException carries
    // that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
