/*
 * Binds the hoja_filtros layout: a LinearLayout root with two Boton views and four TextViews.
 * inflate builds the tree from R.layout.hoja_filtros and hands it to bind. bind finds the six
 * children by ID in the order aplicar, limpiar, selEstado, selGenero, selOrden, selTipo, and
 * creates the binding only when all are present. Callers reach the views through the public fields
 * and the root through getRoot.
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

/**
 * Enlace de vista de {@code hoja_filtros}.
 */
public final class HojaFiltrosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Boton fields come from the generic findChildViewById, so the assignment relies on the view
   * with this ID being a Boton. A view of a different class fails with ClassCastException.
   */
  @NonNull
  public final Boton aplicar;

  @NonNull
  public final Boton limpiar;

  @NonNull
  public final TextView selEstado;

  @NonNull
  public final TextView selGenero;

  @NonNull
  public final TextView selOrden;

  @NonNull
  public final TextView selTipo;

  private HojaFiltrosBinding(@NonNull LinearLayout rootView, @NonNull Boton aplicar,
      @NonNull Boton limpiar, @NonNull TextView selEstado, @NonNull TextView selGenero,
      @NonNull TextView selOrden, @NonNull TextView selTipo) {
    this.rootView = rootView;
    this.aplicar = aplicar;
    this.limpiar = limpiar;
    this.selEstado = selEstado;
    this.selGenero = selGenero;
    this.selOrden = selOrden;
    this.selTipo = selTipo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HojaFiltrosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HojaFiltrosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false returns the inflated root rather than the parent
    // and still applies the parent's layout params. attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.hoja_filtros, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HojaFiltrosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // There are six sequential checks. With limpiar and selOrden both missing, the block exits at
    // limpiar, so the message names only that ID.
    missingId: {
      id = R.id.aplicar;
      Boton aplicar = ViewBindings.findChildViewById(rootView, id);
      if (aplicar == null) {
        break missingId;
      }

      id = R.id.limpiar;
      Boton limpiar = ViewBindings.findChildViewById(rootView, id);
      if (limpiar == null) {
        break missingId;
      }

      id = R.id.selEstado;
      TextView selEstado = ViewBindings.findChildViewById(rootView, id);
      if (selEstado == null) {
        break missingId;
      }

      id = R.id.selGenero;
      TextView selGenero = ViewBindings.findChildViewById(rootView, id);
      if (selGenero == null) {
        break missingId;
      }

      id = R.id.selOrden;
      TextView selOrden = ViewBindings.findChildViewById(rootView, id);
      if (selOrden == null) {
        break missingId;
      }

      id = R.id.selTipo;
      TextView selTipo = ViewBindings.findChildViewById(rootView, id);
      if (selTipo == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root cast to LinearLayout is the last
      // check.
      return new HojaFiltrosBinding((LinearLayout) rootView, aplicar, limpiar, selEstado,
          selGenero, selOrden, selTipo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
