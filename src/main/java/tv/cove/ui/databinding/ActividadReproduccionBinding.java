/*
 * Holds the views of the actividad_reproduccion layout as final, typed fields under a FrameLayout
 * root. Both inflate overloads inflate the layout and delegate to bind. bind resolves the ids one
 * at a time, in alphabetical order of the field names, and each resolved view goes into a local
 * variable. The constructor runs only when all of them are found. The first id that cannot be
 * found is turned into its resource name and reported through a NullPointerException, so callers
 * either get a complete binding or an exception.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.AccionCircular;
import tv.cove.ui.BarraReproduccion;
import tv.cove.ui.Boton;
import tv.cove.ui.R;

public final class ActividadReproduccionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is assigned once in the constructor and keeps the view found by bind for the
   * lifetime of this object.
   */
  @NonNull
  public final TextView avisoAjuste;

  @NonNull
  public final BarraReproduccion barra;

  @NonNull
  public final ImageButton botonAdelante;

  @NonNull
  public final Boton botonAjustes;

  @NonNull
  public final ImageButton botonAtras;

  @NonNull
  public final Boton botonAudio;

  @NonNull
  public final ImageButton botonPlay;

  @NonNull
  public final AccionCircular botonSalir;

  @NonNull
  public final Boton botonSaltar;

  @NonNull
  public final Boton botonSubtitulos;

  @NonNull
  public final ProgressBar cargando;

  @NonNull
  public final LinearLayout controles;

  @NonNull
  public final LinearLayout mandosCentro;

  @NonNull
  public final TextView subtitulo;

  @NonNull
  public final FrameLayout superficie;

  @NonNull
  public final TextView textoModo;

  @NonNull
  public final TextView tiempo;

  @NonNull
  public final TextView titulo;

  /**
   * Declared as plain View, so any view class under the velo id is accepted, and callers get only
   * the View API through this field.
   */
  @NonNull
  public final View velo;

  /**
   * Private, so instances come only from bind. bind passes the views in the same order as these
   * parameters.
   */
  private ActividadReproduccionBinding(@NonNull FrameLayout rootView,
      @NonNull TextView avisoAjuste, @NonNull BarraReproduccion barra,
      @NonNull ImageButton botonAdelante, @NonNull Boton botonAjustes,
      @NonNull ImageButton botonAtras, @NonNull Boton botonAudio, @NonNull ImageButton botonPlay,
      @NonNull AccionCircular botonSalir, @NonNull Boton botonSaltar,
      @NonNull Boton botonSubtitulos, @NonNull ProgressBar cargando,
      @NonNull LinearLayout controles, @NonNull LinearLayout mandosCentro,
      @NonNull TextView subtitulo, @NonNull FrameLayout superficie, @NonNull TextView textoModo,
      @NonNull TextView tiempo, @NonNull TextView titulo, @NonNull View velo) {
    this.rootView = rootView;
    this.avisoAjuste = avisoAjuste;
    this.barra = barra;
    this.botonAdelante = botonAdelante;
    this.botonAjustes = botonAjustes;
    this.botonAtras = botonAtras;
    this.botonAudio = botonAudio;
    this.botonPlay = botonPlay;
    this.botonSalir = botonSalir;
    this.botonSaltar = botonSaltar;
    this.botonSubtitulos = botonSubtitulos;
    this.cargando = cargando;
    this.controles = controles;
    this.mandosCentro = mandosCentro;
    this.subtitulo = subtitulo;
    this.superficie = superficie;
    this.textoModo = textoModo;
    this.tiempo = tiempo;
    this.titulo = titulo;
    this.velo = velo;
  }

  /**
   * Returns the FrameLayout that bind received and cast; this is the view to add to the screen.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActividadReproduccionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root carries no container layout parameters and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActividadReproduccionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView rather than by the inflater. When attachToParent is true,
    // parent must therefore be non-null, and the root is attached before bind runs.
    View root = inflater.inflate(R.layout.actividad_reproduccion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActividadReproduccionBinding bind(@NonNull View rootView) {
    int id;
    // Each failed null check breaks out of this labeled block. Because id was set just before that
    // lookup, the error path after the block always names the view that was missing.
    missingId: {
      id = R.id.avisoAjuste;
      TextView avisoAjuste = ViewBindings.findChildViewById(rootView, id);
      if (avisoAjuste == null) {
        break missingId;
      }

      id = R.id.barra;
      // findChildViewById is generic, so assigning its result to a typed local casts it. A view of
      // another class under this id fails with a ClassCastException before the null check is
      // reached.
      BarraReproduccion barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }

      id = R.id.botonAdelante;
      ImageButton botonAdelante = ViewBindings.findChildViewById(rootView, id);
      if (botonAdelante == null) {
        break missingId;
      }

      id = R.id.botonAjustes;
      Boton botonAjustes = ViewBindings.findChildViewById(rootView, id);
      if (botonAjustes == null) {
        break missingId;
      }

      id = R.id.botonAtras;
      ImageButton botonAtras = ViewBindings.findChildViewById(rootView, id);
      if (botonAtras == null) {
        break missingId;
      }

      id = R.id.botonAudio;
      Boton botonAudio = ViewBindings.findChildViewById(rootView, id);
      if (botonAudio == null) {
        break missingId;
      }

      id = R.id.botonPlay;
      ImageButton botonPlay = ViewBindings.findChildViewById(rootView, id);
      if (botonPlay == null) {
        break missingId;
      }

      id = R.id.botonSalir;
      AccionCircular botonSalir = ViewBindings.findChildViewById(rootView, id);
      if (botonSalir == null) {
        break missingId;
      }

      id = R.id.botonSaltar;
      Boton botonSaltar = ViewBindings.findChildViewById(rootView, id);
      if (botonSaltar == null) {
        break missingId;
      }

      id = R.id.botonSubtitulos;
      Boton botonSubtitulos = ViewBindings.findChildViewById(rootView, id);
      if (botonSubtitulos == null) {
        break missingId;
      }

      id = R.id.cargando;
      ProgressBar cargando = ViewBindings.findChildViewById(rootView, id);
      if (cargando == null) {
        break missingId;
      }

      id = R.id.controles;
      LinearLayout controles = ViewBindings.findChildViewById(rootView, id);
      if (controles == null) {
        break missingId;
      }

      id = R.id.mandosCentro;
      LinearLayout mandosCentro = ViewBindings.findChildViewById(rootView, id);
      if (mandosCentro == null) {
        break missingId;
      }

      id = R.id.subtitulo;
      TextView subtitulo = ViewBindings.findChildViewById(rootView, id);
      if (subtitulo == null) {
        break missingId;
      }

      id = R.id.superficie;
      FrameLayout superficie = ViewBindings.findChildViewById(rootView, id);
      if (superficie == null) {
        break missingId;
      }

      id = R.id.textoModo;
      TextView textoModo = ViewBindings.findChildViewById(rootView, id);
      if (textoModo == null) {
        break missingId;
      }

      id = R.id.tiempo;
      TextView tiempo = ViewBindings.findChildViewById(rootView, id);
      if (tiempo == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      id = R.id.velo;
      View velo = ViewBindings.findChildViewById(rootView, id);
      if (velo == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout. This check happens only after all
      // nineteen child lookups have passed.
      return new ActividadReproduccionBinding((FrameLayout) rootView, avisoAjuste, barra,
          botonAdelante, botonAjustes, botonAtras, botonAudio, botonPlay, botonSalir, botonSaltar,
          botonSubtitulos, cargando, controles, mandosCentro, subtitulo, superficie, textoModo,
          tiempo, titulo, velo);
    }
    // Example: if every id up to botonPlay is found and botonSalir is absent, id equals
    // R.id.botonSalir here. getResourceName gives a name of the form package:id/botonSalir, which
    // ends the exception message. Any later missing ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
