/*
 * Wraps the views of the actividad_prueba layout in one object with a final, typed field for each
 * view, so callers reach them without repeated lookups. Either inflate overload inflates the
 * layout and passes the root to bind. bind looks up each required id in alphabetical order of the
 * field names. It hands the three column views to PruebaColumnaBinding.bind and then passes
 * everything to the private constructor. If an id is missing, bind stops and throws a
 * NullPointerException that names that id, so a returned instance holds no null view.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.AccionCircular;
import tv.cove.ui.Boton;
import tv.cove.ui.R;

public final class ActividadPruebaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aparato;

  @NonNull
  public final AccionCircular botonAtras;

  @NonNull
  public final Boton botonMedir;

  /**
   * The three column fields hold nested bindings, not views; the column's own children are reached
   * through each one rather than through this class.
   */
  @NonNull
  public final PruebaColumnaBinding colAparato;

  @NonNull
  public final PruebaColumnaBinding colRed;

  @NonNull
  public final PruebaColumnaBinding colReproductor;

  @NonNull
  public final TextView iconoVeredicto;

  @NonNull
  public final TextView leyenda;

  @NonNull
  public final TextView titulo;

  @NonNull
  public final LinearLayout veredicto;

  @NonNull
  public final TextView veredictoTexto;

  @NonNull
  public final TextView veredictoTitulo;

  /**
   * bind is the only caller inside this class, and it calls this only after every lookup has
   * succeeded, so all fields are set once and stay non-null.
   */
  private ActividadPruebaBinding(@NonNull ConstraintLayout rootView, @NonNull TextView aparato,
      @NonNull AccionCircular botonAtras, @NonNull Boton botonMedir,
      @NonNull PruebaColumnaBinding colAparato, @NonNull PruebaColumnaBinding colRed,
      @NonNull PruebaColumnaBinding colReproductor, @NonNull TextView iconoVeredicto,
      @NonNull TextView leyenda, @NonNull TextView titulo, @NonNull LinearLayout veredicto,
      @NonNull TextView veredictoTexto, @NonNull TextView veredictoTitulo) {
    this.rootView = rootView;
    this.aparato = aparato;
    this.botonAtras = botonAtras;
    this.botonMedir = botonMedir;
    this.colAparato = colAparato;
    this.colRed = colRed;
    this.colReproductor = colReproductor;
    this.iconoVeredicto = iconoVeredicto;
    this.leyenda = leyenda;
    this.titulo = titulo;
    this.veredicto = veredicto;
    this.veredictoTexto = veredictoTexto;
    this.veredictoTitulo = veredictoTitulo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadPruebaBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the root gets no layout parameters from a container and
    // is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadPruebaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. When attachToParent is true the root is added with
    // addView right after, so parent must be non-null in that case. When parent is given, it still
    // supplies the layout parameters either way.
    View root = inflater.inflate(R.layout.actividad_prueba, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadPruebaBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump past the constructor to the error path. id is
    // set before each lookup, so after a break it holds the id that was not found.
    missingId: {
      id = R.id.aparato;
      TextView aparato = ViewBindings.findChildViewById(rootView, id);
      if (aparato == null) {
        break missingId;
      }

      id = R.id.botonAtras;
      AccionCircular botonAtras = ViewBindings.findChildViewById(rootView, id);
      if (botonAtras == null) {
        break missingId;
      }

      id = R.id.botonMedir;
      Boton botonMedir = ViewBindings.findChildViewById(rootView, id);
      if (botonMedir == null) {
        break missingId;
      }

      id = R.id.colAparato;
      View colAparato = ViewBindings.findChildViewById(rootView, id);
      if (colAparato == null) {
        break missingId;
      }
      // Each column view goes to PruebaColumnaBinding.bind as soon as it is found, before the
      // later ids here are looked up.
      PruebaColumnaBinding colAparatoBinding = PruebaColumnaBinding.bind(colAparato);

      id = R.id.colRed;
      View colRed = ViewBindings.findChildViewById(rootView, id);
      if (colRed == null) {
        break missingId;
      }
      PruebaColumnaBinding colRedBinding = PruebaColumnaBinding.bind(colRed);

      id = R.id.colReproductor;
      View colReproductor = ViewBindings.findChildViewById(rootView, id);
      if (colReproductor == null) {
        break missingId;
      }
      PruebaColumnaBinding colReproductorBinding = PruebaColumnaBinding.bind(colReproductor);

      id = R.id.iconoVeredicto;
      TextView iconoVeredicto = ViewBindings.findChildViewById(rootView, id);
      if (iconoVeredicto == null) {
        break missingId;
      }

      id = R.id.leyenda;
      TextView leyenda = ViewBindings.findChildViewById(rootView, id);
      if (leyenda == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      id = R.id.veredicto;
      LinearLayout veredicto = ViewBindings.findChildViewById(rootView, id);
      if (veredicto == null) {
        break missingId;
      }

      id = R.id.veredictoTexto;
      TextView veredictoTexto = ViewBindings.findChildViewById(rootView, id);
      if (veredictoTexto == null) {
        break missingId;
      }

      id = R.id.veredictoTitulo;
      TextView veredictoTitulo = ViewBindings.findChildViewById(rootView, id);
      if (veredictoTitulo == null) {
        break missingId;
      }

      // The cast requires the root of the inflated layout to be a ConstraintLayout. Any other root
      // class fails here with a ClassCastException, even though every lookup succeeded.
      return new ActividadPruebaBinding((ConstraintLayout) rootView, aparato, botonAtras,
          botonMedir, colAparatoBinding, colRedBinding, colReproductorBinding, iconoVeredicto,
          leyenda, titulo, veredicto, veredictoTexto, veredictoTitulo);
    }
    // Reached only through a break. For example, if aparato and botonAtras are found but
    // botonMedir is not, id still equals R.id.botonMedir, and getResourceName turns it into a name
    // of the form package:id/botonMedir for the message. When several ids are missing, only the
    // alphabetically first is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
