/*
 * Maps the actividad_buscar layout onto final fields. These are a LinearLayout root, a
 * MaterialToolbar, a TextInputEditText, a TextInputLayout, a TextView, a ProgressBar and a
 * RecyclerView. Both inflate overloads build the tree and hand it to bind, which is the only
 * caller of the private constructor. bind resolves all six ids before constructing anything and
 * throws on the first one it cannot find.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import tv.cove.ui.R;

public final class ActividadBuscarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar barra;

  @NonNull
  public final TextInputEditText campo;

  @NonNull
  public final TextInputLayout columna;

  @NonNull
  public final TextView mensaje;

  @NonNull
  public final ProgressBar progreso;

  @NonNull
  public final RecyclerView resultados;

  /**
   * Arguments follow field order and are stored unchecked, since bind has already proven each one
   * non-null.
   */
  private ActividadBuscarBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar barra,
      @NonNull TextInputEditText campo, @NonNull TextInputLayout columna, @NonNull TextView mensaje,
      @NonNull ProgressBar progreso, @NonNull RecyclerView resultados) {
    this.rootView = rootView;
    this.barra = barra;
    this.campo = campo;
    this.columna = columna;
    this.mensaje = mensaje;
    this.progreso = progreso;
    this.resultados = resultados;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadBuscarBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root's layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadBuscarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout parameters; attaching happens separately below and
    // needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.actividad_buscar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadBuscarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Six lookups run in declaration order and stop at the first null. The break skips the
    // constructor, so a partial binding is never built. With campo missing, the message names
    // campo even if later ids are also absent.
    missingId: {
      id = R.id.barra;
      MaterialToolbar barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }

      id = R.id.campo;
      TextInputEditText campo = ViewBindings.findChildViewById(rootView, id);
      if (campo == null) {
        break missingId;
      }

      id = R.id.columna;
      TextInputLayout columna = ViewBindings.findChildViewById(rootView, id);
      if (columna == null) {
        break missingId;
      }

      id = R.id.mensaje;
      TextView mensaje = ViewBindings.findChildViewById(rootView, id);
      if (mensaje == null) {
        break missingId;
      }

      id = R.id.progreso;
      ProgressBar progreso = ViewBindings.findChildViewById(rootView, id);
      if (progreso == null) {
        break missingId;
      }

      id = R.id.resultados;
      RecyclerView resultados = ViewBindings.findChildViewById(rootView, id);
      if (resultados == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other class fails this cast with ClassCastException.
      return new ActividadBuscarBinding((LinearLayout) rootView, barra, campo, columna, mensaje,
          progreso, resultados);
    }
    // id still holds the failed lookup, and getResourceName turns it into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
