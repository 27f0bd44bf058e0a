/*
 * Binds the pastilla_temporada layout, a lone TextView that serves as both the root and the
 * etiqueta field. inflate creates it, and bind checks for null and casts.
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
 * Enlace de vista de {@code pastilla_temporada}.
 */
public final class PastillaTemporadaBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView etiqueta;

  private PastillaTemporadaBinding(@NonNull TextView rootView, @NonNull TextView etiqueta) {
    this.rootView = rootView;
    this.etiqueta = etiqueta;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PastillaTemporadaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PastillaTemporadaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the TextView itself because attachToRoot is false. When attachToParent is true, the
    // addView call needs parent to be non-null.
    View root = inflater.inflate(R.layout.pastilla_temporada, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PastillaTemporadaBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // There is no lookup by ID: the root is cast directly, so a root of another class throws
    // ClassCastException, and etiqueta and rootView are the same object.
    TextView etiqueta = (TextView) rootView;
      return new PastillaTemporadaBinding((TextView) rootView, etiqueta);
  }
}
