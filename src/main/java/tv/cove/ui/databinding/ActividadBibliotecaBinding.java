/*
 * Holds typed references to the CoordinatorLayout root of actividad_biblioteca and to its toolbar,
 * progress bar, RecyclerView and two text views. inflate creates the tree and delegates to bind,
 * which resolves the five ids in field order. bind either returns a fully filled binding or throws
 * naming the first absent id, so a returned binding never has a null field.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import tv.cove.ui.R;

public final class ActividadBibliotecaBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialToolbar barra;

  @NonNull
  public final ProgressBar progreso;

  @NonNull
  public final RecyclerView rejilla;

  @NonNull
  public final TextView selCategoria;

  @NonNull
  public final TextView selOrden;

  private ActividadBibliotecaBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialToolbar barra, @NonNull ProgressBar progreso, @NonNull RecyclerView rejilla,
      @NonNull TextView selCategoria, @NonNull TextView selOrden) {
    this.rootView = rootView;
    this.barra = barra;
    this.progreso = progreso;
    this.rejilla = rejilla;
    this.selCategoria = selCategoria;
    this.selOrden = selOrden;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadBibliotecaBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's own layout attributes cannot be resolved against a container
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadBibliotecaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only to build layout parameters here; attaching happens afterwards and needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.actividad_biblioteca, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadBibliotecaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Order matters only for the error message: with both selCategoria and selOrden absent, the
    // message names selCategoria because its lookup runs first.
    missingId: {
      id = R.id.barra;
      MaterialToolbar barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }

      id = R.id.progreso;
      ProgressBar progreso = ViewBindings.findChildViewById(rootView, id);
      if (progreso == null) {
        break missingId;
      }

      id = R.id.rejilla;
      RecyclerView rejilla = ViewBindings.findChildViewById(rootView, id);
      if (rejilla == null) {
        break missingId;
      }

      id = R.id.selCategoria;
      TextView selCategoria = ViewBindings.findChildViewById(rootView, id);
      if (selCategoria == null) {
        break missingId;
      }

      id = R.id.selOrden;
      TextView selOrden = ViewBindings.findChildViewById(rootView, id);
      if (selOrden == null) {
        break missingId;
      }

      // Any root other than a CoordinatorLayout fails this cast with ClassCastException, even when
      // all five children were found.
      return new ActividadBibliotecaBinding((CoordinatorLayout) rootView, barra, progreso, rejilla,
          selCategoria, selOrden);
    }
    // Runs only after a break, with id still holding the lookup that failed, so the message names
    // exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
