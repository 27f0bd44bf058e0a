/*
 * Binds the fila_opcion layout, a single TextView that serves as both the root and the opcion
 * field. inflate creates it from R.layout.fila_opcion, and bind wraps whatever view it receives
 * after a null check and a cast.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tv.cove.ui.R;

/**
 * Enlace de vista de {@code fila_opcion}.
 */
public final class FilaOpcionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView opcion;

  private FilaOpcionBinding(@NonNull TextView rootView, @NonNull TextView opcion) {
    this.rootView = rootView;
    this.opcion = opcion;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FilaOpcionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilaOpcionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the inflated TextView itself rather than
    // the parent. addView then attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fila_opcion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilaOpcionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // rootView and opcion end up as the same object, so text set through either shows in the
    // single view.
    TextView opcion = (TextView) rootView;
      return new FilaOpcionBinding((TextView) rootView, opcion);
  }
}
