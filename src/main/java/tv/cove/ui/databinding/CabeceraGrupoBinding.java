/*
 * Binds the cabecera_grupo layout, whose root is itself a TextView. No child lookups are made:
 * both getRoot and the grupo field refer to that same view.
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

public final class CabeceraGrupoBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView grupo;

  private CabeceraGrupoBinding(@NonNull TextView rootView, @NonNull TextView grupo) {
    this.rootView = rootView;
    this.grupo = grupo;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CabeceraGrupoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CabeceraGrupoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cabecera_grupo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CabeceraGrupoBinding bind(@NonNull View rootView) {
    // Checked explicitly because no lookup on rootView runs before the casts.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // grupo and the root are the same object, so the cast throws a ClassCastException if the
    // layout root is not a TextView.
    TextView grupo = (TextView) rootView;

    return new CabeceraGrupoBinding((TextView) rootView, grupo);
  }
}
