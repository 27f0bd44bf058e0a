/*
 * Holds typed references to the four child views of the celda_resultado layout, whose root is a
 * LinearLayout. Both inflate overloads build the tree from R.layout.celda_resultado and pass it to
 * bind. bind finds each child by ID and, if one is absent, throws an exception naming it instead
 * of returning a partial object. bind can also wrap a tree that was inflated elsewhere.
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

import com.google.android.material.imageview.ShapeableImageView;

import tv.cove.ui.R;

/**
 * Enlace de vista de {@code celda_resultado}.
 */
public final class CeldaResultadoBinding implements ViewBinding {
  /**
   * Private; getRoot returns it with the type narrowed from View to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView biblioteca;

  @NonNull
  public final TextView datos;

  @NonNull
  public final ShapeableImageView poster;

  @NonNull
  public final TextView titulo;

  private CeldaResultadoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView biblioteca, @NonNull TextView datos, @NonNull ShapeableImageView poster,
      @NonNull TextView titulo) {
    this.rootView = rootView;
    this.biblioteca = biblioteca;
    this.datos = datos;
    this.poster = poster;
    this.titulo = titulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CeldaResultadoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CeldaResultadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater derive layout params from it
    // without adding the view. The addView below attaches only on request, so attachToParent true
    // with a null parent throws.
    View root = inflater.inflate(R.layout.celda_resultado, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CeldaResultadoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is set before its lookup, so after a break it still holds the failing ID. Lookups
    // run in field order: if datos and titulo are both absent, only datos is reported.
    missingId: {
      id = R.id.biblioteca;
      TextView biblioteca = ViewBindings.findChildViewById(rootView, id);
      if (biblioteca == null) {
        break missingId;
      }

      id = R.id.datos;
      TextView datos = ViewBindings.findChildViewById(rootView, id);
      if (datos == null) {
        break missingId;
      }

      id = R.id.poster;
      ShapeableImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      return new CeldaResultadoBinding((LinearLayout) rootView, biblioteca, datos, poster, titulo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
