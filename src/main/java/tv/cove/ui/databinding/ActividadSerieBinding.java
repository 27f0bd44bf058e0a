/*
 * Binds the actividad_serie layout: inflate creates the view tree, and bind finds the
 * ListaVertical episodios and the ProgressBar progreso under a CoordinatorLayout root. A missing
 * id stops bind with a NullPointerException naming it, so both fields are always non-null.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.ListaVertical;
import tv.cove.ui.R;

public final class ActividadSerieBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ListaVertical episodios;

  @NonNull
  public final ProgressBar progreso;

  private ActividadSerieBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ListaVertical episodios, @NonNull ProgressBar progreso) {
    this.rootView = rootView;
    this.episodios = episodios;
    this.progreso = progreso;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadSerieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadSerieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. With attachToParent true the root is added by addView, so
    // parent must be non-null then.
    View root = inflater.inflate(R.layout.actividad_serie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadSerieBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it holding the missing id; episodios is
    // checked before progreso.
    missingId: {
      id = R.id.episodios;
      ListaVertical episodios = ViewBindings.findChildViewById(rootView, id);
      if (episodios == null) {
        break missingId;
      }

      id = R.id.progreso;
      ProgressBar progreso = ViewBindings.findChildViewById(rootView, id);
      if (progreso == null) {
        break missingId;
      }

      // The cast fails with a ClassCastException if the layout root is not a CoordinatorLayout.
      return new ActividadSerieBinding((CoordinatorLayout) rootView, episodios, progreso);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
