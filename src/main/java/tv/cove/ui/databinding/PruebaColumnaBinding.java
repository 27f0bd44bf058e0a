/*
 * Binds the prueba_columna layout: a LinearLayout root holding five TextViews and two
 * LinearLayouts. inflate creates the tree from R.layout.prueba_columna and delegates to bind. bind
 * resolves the seven children by ID in the order cabeza, cifra, epigrafe, lista, medida,
 * subcabeza, unidad, and constructs the binding only if each one is found. Callers then read the
 * fields directly.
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

import tv.cove.ui.R;

/**
 * Enlace de vista de {@code prueba_columna}.
 */
public final class PruebaColumnaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cabeza;

  @NonNull
  public final TextView cifra;

  @NonNull
  public final TextView epigrafe;

  /**
   * lista and medida are LinearLayouts found under the root, distinct from the root LinearLayout
   * that getRoot returns.
   */
  @NonNull
  public final LinearLayout lista;

  @NonNull
  public final LinearLayout medida;

  @NonNull
  public final TextView subcabeza;

  @NonNull
  public final TextView unidad;

  private PruebaColumnaBinding(@NonNull LinearLayout rootView, @NonNull TextView cabeza,
      @NonNull TextView cifra, @NonNull TextView epigrafe, @NonNull LinearLayout lista,
      @NonNull LinearLayout medida, @NonNull TextView subcabeza, @NonNull TextView unidad) {
    this.rootView = rootView;
    this.cabeza = cabeza;
    this.cifra = cifra;
    this.epigrafe = epigrafe;
    this.lista = lista;
    this.medida = medida;
    this.subcabeza = subcabeza;
    this.unidad = unidad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PruebaColumnaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PruebaColumnaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false gives parent-derived layout params and
    // returns the new root. Attaching happens below only when attachToParent is true, and then
    // parent must not be null.
    View root = inflater.inflate(R.layout.prueba_columna, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PruebaColumnaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Seven checks run in field order. If cifra and unidad were both absent, the block exits at
    // cifra and the exception names only R.id.cifra, so a second missing view surfaces only after
    // the first is restored.
    missingId: {
      id = R.id.cabeza;
      TextView cabeza = ViewBindings.findChildViewById(rootView, id);
      if (cabeza == null) {
        break missingId;
      }

      id = R.id.cifra;
      TextView cifra = ViewBindings.findChildViewById(rootView, id);
      if (cifra == null) {
        break missingId;
      }

      id = R.id.epigrafe;
      TextView epigrafe = ViewBindings.findChildViewById(rootView, id);
      if (epigrafe == null) {
        break missingId;
      }

      id = R.id.lista;
      LinearLayout lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.medida;
      LinearLayout medida = ViewBindings.findChildViewById(rootView, id);
      if (medida == null) {
        break missingId;
      }

      id = R.id.subcabeza;
      TextView subcabeza = ViewBindings.findChildViewById(rootView, id);
      if (subcabeza == null) {
        break missingId;
      }

      id = R.id.unidad;
      TextView unidad = ViewBindings.findChildViewById(rootView, id);
      if (unidad == null) {
        break missingId;
      }

      return new PruebaColumnaBinding((LinearLayout) rootView, cabeza, cifra, epigrafe, lista,
          medida, subcabeza, unidad);
    }
    // getResourceName resolves the int held in id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
