/*
 * Binds the bloque_destacado layout, exposing a ViewPager2 carrusel and a LinearLayout puntos
 * under a FrameLayout root. inflate delegates to bind, which looks up both ids in order. bind
 * throws a NullPointerException naming the first id it cannot find.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import tv.cove.ui.R;

public final class BloqueDestacadoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 carrusel;

  @NonNull
  public final LinearLayout puntos;

  private BloqueDestacadoBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 carrusel,
      @NonNull LinearLayout puntos) {
    this.rootView = rootView;
    this.carrusel = carrusel;
    this.puntos = puntos;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BloqueDestacadoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BloqueDestacadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below. attachToParent true therefore requires a non-null
    // parent, which also supplies layout parameters when present.
    View root = inflater.inflate(R.layout.bloque_destacado, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BloqueDestacadoBinding bind(@NonNull View rootView) {
    int id;
    // On a break, id holds whichever of the two ids failed. If carrusel is missing, puntos is
    // never looked up.
    missingId: {
      id = R.id.carrusel;
      ViewPager2 carrusel = ViewBindings.findChildViewById(rootView, id);
      if (carrusel == null) {
        break missingId;
      }

      id = R.id.puntos;
      LinearLayout puntos = ViewBindings.findChildViewById(rootView, id);
      if (puntos == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws a ClassCastException after both
      // lookups succeed.
      return new BloqueDestacadoBinding((FrameLayout) rootView, carrusel, puntos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
