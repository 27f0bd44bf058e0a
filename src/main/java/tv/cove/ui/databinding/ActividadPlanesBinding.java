/*
 * Inflates the actividad_planes layout, or wraps an existing copy, and holds its LinearLayout root
 * and four descendant views in final fields. bind looks up aviso, planes, subtitulo and titulo in
 * that order and builds the binding only when all four exist. Otherwise it throws a
 * NullPointerException naming the first missing id.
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

public final class ActividadPlanesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aviso;

  /**
   * Kept apart from rootView even though both are LinearLayouts: getRoot returns the root, while
   * this field holds the view bind found under the planes id.
   */
  @NonNull
  public final LinearLayout planes;

  @NonNull
  public final TextView subtitulo;

  @NonNull
  public final TextView titulo;

  private ActividadPlanesBinding(@NonNull LinearLayout rootView, @NonNull TextView aviso,
      @NonNull LinearLayout planes, @NonNull TextView subtitulo, @NonNull TextView titulo) {
    this.rootView = rootView;
    this.aviso = aviso;
    this.planes = planes;
    this.subtitulo = subtitulo;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadPlanesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadPlanesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters; attaching happens below, so the returned root is
    // the inflated LinearLayout and not parent.
    View root = inflater.inflate(R.layout.actividad_planes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadPlanesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.aviso;
      TextView aviso = ViewBindings.findChildViewById(rootView, id);
      if (aviso == null) {
        break missingId;
      }

      id = R.id.planes;
      LinearLayout planes = ViewBindings.findChildViewById(rootView, id);
      if (planes == null) {
        break missingId;
      }

      id = R.id.subtitulo;
      TextView subtitulo = ViewBindings.findChildViewById(rootView, id);
      if (subtitulo == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. aviso, subtitulo and titulo are all
      // TextViews, so their argument order must match the constructor or they land in the wrong
      // fields.
      return new ActividadPlanesBinding((LinearLayout) rootView, aviso, planes, subtitulo, titulo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
