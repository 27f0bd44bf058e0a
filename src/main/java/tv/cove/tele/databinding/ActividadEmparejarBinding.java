/*
 * Turns the actividad_emparejar layout into final typed fields. These are the root
 * ConstraintLayout and fifteen child views: a Boton, ten TextViews, a Guideline, an ImageView, a
 * FrameLayout and a plain View. Both inflate overloads build the view tree and pass it to bind.
 * bind resolves every child id in a fixed order and throws on the first one it cannot find. The
 * constructor is private, so bind is the only way to get an instance, and every field is set
 * exactly once there.
 */
package tv.cove.tele.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.tele.R;
import tv.cove.ui.Boton;

public final class ActividadEmparejarBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, typed as ConstraintLayout because bind casts
   * the inflated root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Boton botonManual;

  @NonNull
  public final TextView codigo;

  @NonNull
  public final TextView direccion;

  @NonNull
  public final TextView estado;

  @NonNull
  public final TextView marca;

  /**
   * A Guideline is a ConstraintLayout helper rather than drawn content, yet bind still requires
   * it, so removing the medio id from the layout makes bind throw.
   */
  @NonNull
  public final Guideline medio;

  @NonNull
  public final TextView pasoDos;

  @NonNull
  public final TextView pasoUno;

  @NonNull
  public final TextView pieQr;

  @NonNull
  public final ImageView qr;

  @NonNull
  public final View separador;

  @NonNull
  public final FrameLayout tarjetaQr;

  @NonNull
  public final TextView titulo;

  @NonNull
  public final TextView tituloMovil;

  @NonNull
  public final TextView tituloNavegador;

  /**
   * Stores the resolved views in field order without checking them; the non-null guarantee comes
   * only from bind having found every one.
   */
  private ActividadEmparejarBinding(@NonNull ConstraintLayout rootView, @NonNull Boton botonManual,
      @NonNull TextView codigo, @NonNull TextView direccion, @NonNull TextView estado,
      @NonNull TextView marca, @NonNull Guideline medio, @NonNull TextView pasoDos,
      @NonNull TextView pasoUno, @NonNull TextView pieQr, @NonNull ImageView qr,
      @NonNull View separador, @NonNull FrameLayout tarjetaQr, @NonNull TextView titulo,
      @NonNull TextView tituloMovil, @NonNull TextView tituloNavegador) {
    this.rootView = rootView;
    this.botonManual = botonManual;
    this.codigo = codigo;
    this.direccion = direccion;
    this.estado = estado;
    this.marca = marca;
    this.medio = medio;
    this.pasoDos = pasoDos;
    this.pasoUno = pasoUno;
    this.pieQr = pieQr;
    this.qr = qr;
    this.separador = separador;
    this.tarjetaQr = tarjetaQr;
    this.titulo = titulo;
    this.tituloMovil = tituloMovil;
    this.tituloNavegador = tituloNavegador;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent the root's own layout attributes have
   * no container to resolve against, and nothing is attached.
   */
  @NonNull
  public static ActividadEmparejarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only to build the root's layout parameters and is always told not to
   * attach. The root is then added by hand when attachToParent is true, so parent must be non-null
   * in that case or addView throws NullPointerException.
   */
  @NonNull
  public static ActividadEmparejarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actividad_emparejar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the views under rootView for each required id and builds the binding only when all
   * fifteen exist. The id variable holds the id currently being searched, so a break reports the
   * first missing view. If codigo is found but direccion is not, the message names direccion and
   * the later ids are never checked.
   */
  @NonNull
  public static ActividadEmparejarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.botonManual;
      Boton botonManual = ViewBindings.findChildViewById(rootView, id);
      if (botonManual == null) {
        break missingId;
      }

      id = R.id.codigo;
      TextView codigo = ViewBindings.findChildViewById(rootView, id);
      if (codigo == null) {
        break missingId;
      }

      id = R.id.direccion;
      TextView direccion = ViewBindings.findChildViewById(rootView, id);
      if (direccion == null) {
        break missingId;
      }

      id = R.id.estado;
      TextView estado = ViewBindings.findChildViewById(rootView, id);
      if (estado == null) {
        break missingId;
      }

      id = R.id.marca;
      TextView marca = ViewBindings.findChildViewById(rootView, id);
      if (marca == null) {
        break missingId;
      }

      id = R.id.medio;
      Guideline medio = ViewBindings.findChildViewById(rootView, id);
      if (medio == null) {
        break missingId;
      }

      id = R.id.pasoDos;
      TextView pasoDos = ViewBindings.findChildViewById(rootView, id);
      if (pasoDos == null) {
        break missingId;
      }

      id = R.id.pasoUno;
      TextView pasoUno = ViewBindings.findChildViewById(rootView, id);
      if (pasoUno == null) {
        break missingId;
      }

      id = R.id.pieQr;
      TextView pieQr = ViewBindings.findChildViewById(rootView, id);
      if (pieQr == null) {
        break missingId;
      }

      id = R.id.qr;
      ImageView qr = ViewBindings.findChildViewById(rootView, id);
      if (qr == null) {
        break missingId;
      }

      id = R.id.separador;
      View separador = ViewBindings.findChildViewById(rootView, id);
      if (separador == null) {
        break missingId;
      }

      id = R.id.tarjetaQr;
      FrameLayout tarjetaQr = ViewBindings.findChildViewById(rootView, id);
      if (tarjetaQr == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      id = R.id.tituloMovil;
      TextView tituloMovil = ViewBindings.findChildViewById(rootView, id);
      if (tituloMovil == null) {
        break missingId;
      }

      id = R.id.tituloNavegador;
      TextView tituloNavegador = ViewBindings.findChildViewById(rootView, id);
      if (tituloNavegador == null) {
        break missingId;
      }

      // The cast makes the root's class a precondition: a root that is not a ConstraintLayout
      // throws ClassCastException even after every id was found.
      return new ActividadEmparejarBinding((ConstraintLayout) rootView, botonManual, codigo,
          direccion, estado, marca, medio, pasoDos, pasoUno, pieQr, qr, separador, tarjetaQr,
          titulo, tituloMovil, tituloNavegador);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form, and the exception stops a partly filled binding from being returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
