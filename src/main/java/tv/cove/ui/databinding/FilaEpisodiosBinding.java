/*
 * Binds the fila_episodios layout, whose root view is itself a FilaHorizontal, so no child lookup
 * is needed. inflate builds the tree and bind wraps the root, storing the same object as both
 * rootView and fila.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tv.cove.ui.FilaHorizontal;
import tv.cove.ui.R;

/**
 * Enlace de vista de {@code fila_episodios}.
 */
public final class FilaEpisodiosBinding implements ViewBinding {
  @NonNull
  private final FilaHorizontal rootView;

  @NonNull
  public final FilaHorizontal fila;

  private FilaEpisodiosBinding(@NonNull FilaHorizontal rootView, @NonNull FilaHorizontal fila) {
    this.rootView = rootView;
    this.fila = fila;
  }

  @Override
  @NonNull
  public FilaHorizontal getRoot() {
    return rootView;
  }

  @NonNull
  public static FilaEpisodiosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilaEpisodiosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fila_episodios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilaEpisodiosBinding bind(@NonNull View rootView) {
    // With no child lookups, a null root is the only missing-view case this method checks.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the layout's root is not a FilaHorizontal.
    FilaHorizontal fila = (FilaHorizontal) rootView;
      return new FilaEpisodiosBinding((FilaHorizontal) rootView, fila);
  }
}
