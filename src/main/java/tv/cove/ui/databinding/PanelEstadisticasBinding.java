/*
 * Binds the panel_estadisticas layout, whose root is a FrameLayout holding four TextViews and a
 * Boton. inflate creates the tree and delegates to bind, which resolves estadAyuda, estadDatos,
 * estadFallos, estadTitulo and estadVelocidad by ID in that order. If one is not found, bind
 * throws an exception naming it instead of returning a partial binding. The fields are final and
 * set once by the private constructor, so each binding refers to the views found under one root.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.Boton;
import tv.cove.ui.R;

/**
 * Enlace de vista de {@code panel_estadisticas}.
 */
public final class PanelEstadisticasBinding implements ViewBinding {
  /**
   * getRoot returns this typed as FrameLayout rather than View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView estadAyuda;

  @NonNull
  public final TextView estadDatos;

  @NonNull
  public final TextView estadFallos;

  @NonNull
  public final TextView estadTitulo;

  /**
   * Unlike the other fields, this is a Boton; a view with this ID of another class makes bind fail
   * with ClassCastException.
   */
  @NonNull
  public final Boton estadVelocidad;

  private PanelEstadisticasBinding(@NonNull FrameLayout rootView, @NonNull TextView estadAyuda,
      @NonNull TextView estadDatos, @NonNull TextView estadFallos, @NonNull TextView estadTitulo,
      @NonNull Boton estadVelocidad) {
    this.rootView = rootView;
    this.estadAyuda = estadAyuda;
    this.estadDatos = estadDatos;
    this.estadFallos = estadFallos;
    this.estadTitulo = estadTitulo;
    this.estadVelocidad = estadVelocidad;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelEstadisticasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelEstadisticasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the call returns the new root rather than the parent. The
    // explicit addView attaches only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.panel_estadisticas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEstadisticasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup, so a break exits with the ID that was not found, and
    // the views after it are not searched.
    missingId: {
      id = R.id.estadAyuda;
      TextView estadAyuda = ViewBindings.findChildViewById(rootView, id);
      if (estadAyuda == null) {
        break missingId;
      }

      id = R.id.estadDatos;
      TextView estadDatos = ViewBindings.findChildViewById(rootView, id);
      if (estadDatos == null) {
        break missingId;
      }

      id = R.id.estadFallos;
      TextView estadFallos = ViewBindings.findChildViewById(rootView, id);
      if (estadFallos == null) {
        break missingId;
      }

      id = R.id.estadTitulo;
      TextView estadTitulo = ViewBindings.findChildViewById(rootView, id);
      if (estadTitulo == null) {
        break missingId;
      }

      id = R.id.estadVelocidad;
      Boton estadVelocidad = ViewBindings.findChildViewById(rootView, id);
      if (estadVelocidad == null) {
        break missingId;
      }

      return new PanelEstadisticasBinding((FrameLayout) rootView, estadAyuda, estadDatos,
          estadFallos, estadTitulo, estadVelocidad);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
