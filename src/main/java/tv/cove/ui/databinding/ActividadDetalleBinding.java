/*
 * Inflates the actividad_detalle layout, or takes an already inflated copy of it, and collects 30
 * of its descendant views plus the FrameLayout root into one immutable holder. Both inflate
 * overloads end in bind. bind looks up each view by id in field order and only then calls the
 * private constructor, so an instance exists only when every lookup succeeded and every public
 * field is non-null. If any lookup fails, bind throws a NullPointerException naming the first
 * missing id instead of returning a partial binding.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import tv.cove.ui.AccionCircular;
import tv.cove.ui.Boton;
import tv.cove.ui.R;

/**
 * Implementing ViewBinding lets code that only knows the interface reach the root through getRoot.
 * Every field is final and assigned once, so a binding keeps pointing at the views of the tree it
 * was built from.
 */
public final class ActividadDetalleBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. It is typed as FrameLayout because bind casts the
   * root to that type before construction.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like each public view field below, this is set once by the constructor to a view that bind has
   * already checked for null, so callers can use it without a null check.
   */
  @NonNull
  public final Boton accionFavorito;

  @NonNull
  public final Boton accionVisto;

  @NonNull
  public final TextView anadido;

  @NonNull
  public final TextView antetitulo;

  @NonNull
  public final TextView aviso;

  @NonNull
  public final LinearLayout bloque;

  @NonNull
  public final AccionCircular botonAtras;

  @NonNull
  public final Boton botonDesdeCero;

  @NonNull
  public final Boton botonTrailer;

  @NonNull
  public final Boton botonVer;

  @NonNull
  public final LinearLayout cabeceraCompacta;

  @NonNull
  public final TextView datos;

  @NonNull
  public final Space empuje;

  @NonNull
  public final ImageView fondo;

  @NonNull
  public final TextView generos;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final LinearLayout mitadDerecha;

  @NonNull
  public final FrameLayout mitadIzquierda;

  @NonNull
  public final TextView opcionVersion;

  @NonNull
  public final LinearLayout opciones;

  @NonNull
  public final ShapeableImageView poster;

  @NonNull
  public final RecyclerView reparto;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final RecyclerView similares;

  @NonNull
  public final TextView sinopsis;

  @NonNull
  public final TextView titulo;

  @NonNull
  public final TextView tituloCompacto;

  @NonNull
  public final TextView tituloReparto;

  @NonNull
  public final TextView tituloSimilares;

  @NonNull
  public final TextView verMas;

  /**
   * Reachable only through bind, which passes the root and each looked-up view. The constructor
   * runs no checks of its own, so adding a view means adding a parameter, a field and a lookup in
   * bind together.
   */
  private ActividadDetalleBinding(@NonNull FrameLayout rootView, @NonNull Boton accionFavorito,
      @NonNull Boton accionVisto, @NonNull TextView anadido, @NonNull TextView antetitulo,
      @NonNull TextView aviso, @NonNull LinearLayout bloque, @NonNull AccionCircular botonAtras,
      @NonNull Boton botonDesdeCero, @NonNull Boton botonTrailer, @NonNull Boton botonVer,
      @NonNull LinearLayout cabeceraCompacta, @NonNull TextView datos, @NonNull Space empuje,
      @NonNull ImageView fondo, @NonNull TextView generos, @NonNull ImageView logo,
      @NonNull LinearLayout mitadDerecha, @NonNull FrameLayout mitadIzquierda,
      @NonNull TextView opcionVersion, @NonNull LinearLayout opciones,
      @NonNull ShapeableImageView poster, @NonNull RecyclerView reparto,
      @NonNull NestedScrollView scroll, @NonNull RecyclerView similares, @NonNull TextView sinopsis,
      @NonNull TextView titulo, @NonNull TextView tituloCompacto, @NonNull TextView tituloReparto,
      @NonNull TextView tituloSimilares, @NonNull TextView verMas) {
    this.rootView = rootView;
    this.accionFavorito = accionFavorito;
    this.accionVisto = accionVisto;
    this.anadido = anadido;
    this.antetitulo = antetitulo;
    this.aviso = aviso;
    this.bloque = bloque;
    this.botonAtras = botonAtras;
    this.botonDesdeCero = botonDesdeCero;
    this.botonTrailer = botonTrailer;
    this.botonVer = botonVer;
    this.cabeceraCompacta = cabeceraCompacta;
    this.datos = datos;
    this.empuje = empuje;
    this.fondo = fondo;
    this.generos = generos;
    this.logo = logo;
    this.mitadDerecha = mitadDerecha;
    this.mitadIzquierda = mitadIzquierda;
    this.opcionVersion = opcionVersion;
    this.opciones = opciones;
    this.poster = poster;
    this.reparto = reparto;
    this.scroll = scroll;
    this.similares = similares;
    this.sinopsis = sinopsis;
    this.titulo = titulo;
    this.tituloCompacto = tituloCompacto;
    this.tituloReparto = tituloReparto;
    this.tituloSimilares = tituloSimilares;
    this.verMas = verMas;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root's layout attributes are not turned into layout parameters and the
   * root is attached nowhere, so the caller must add it to a hierarchy.
   */
  @NonNull
  public static ActividadDetalleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * root.
   */
  @NonNull
  public static ActividadDetalleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout parameters of the parent's type. Passing false keeps
    // inflate from returning the parent instead of the inflated root, which bind needs.
    View root = inflater.inflate(R.layout.actividad_detalle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because addView runs first, the root may already sit inside parent when bind throws for a
    // missing view.
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout. Otherwise the cast before construction throws
   * ClassCastException, and it does so only after all 30 lookups have passed.
   */
  @NonNull
  public static ActividadDetalleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still
    // holding the failing id. A successful run never falls out of the block, because it ends in
    // return.
    missingId: {
      // id is reassigned before each lookup. Example: if accionFavorito and accionVisto are found
      // but anadido is not, the break leaves id equal to the anadido id, and the message names
      // that view even if later views are also missing.
      id = R.id.accionFavorito;
      // The result is cast to the declared type at the assignment, so a view with this id but
      // another class fails with ClassCastException rather than with the missing-view error.
      Boton accionFavorito = ViewBindings.findChildViewById(rootView, id);
      if (accionFavorito == null) {
        break missingId;
      }

      id = R.id.accionVisto;
      Boton accionVisto = ViewBindings.findChildViewById(rootView, id);
      if (accionVisto == null) {
        break missingId;
      }

      id = R.id.anadido;
      TextView anadido = ViewBindings.findChildViewById(rootView, id);
      if (anadido == null) {
        break missingId;
      }

      id = R.id.antetitulo;
      TextView antetitulo = ViewBindings.findChildViewById(rootView, id);
      if (antetitulo == null) {
        break missingId;
      }

      id = R.id.aviso;
      TextView aviso = ViewBindings.findChildViewById(rootView, id);
      if (aviso == null) {
        break missingId;
      }

      id = R.id.bloque;
      LinearLayout bloque = ViewBindings.findChildViewById(rootView, id);
      if (bloque == null) {
        break missingId;
      }

      id = R.id.botonAtras;
      AccionCircular botonAtras = ViewBindings.findChildViewById(rootView, id);
      if (botonAtras == null) {
        break missingId;
      }

      id = R.id.botonDesdeCero;
      Boton botonDesdeCero = ViewBindings.findChildViewById(rootView, id);
      if (botonDesdeCero == null) {
        break missingId;
      }

      id = R.id.botonTrailer;
      Boton botonTrailer = ViewBindings.findChildViewById(rootView, id);
      if (botonTrailer == null) {
        break missingId;
      }

      id = R.id.botonVer;
      Boton botonVer = ViewBindings.findChildViewById(rootView, id);
      if (botonVer == null) {
        break missingId;
      }

      id = R.id.cabeceraCompacta;
      LinearLayout cabeceraCompacta = ViewBindings.findChildViewById(rootView, id);
      if (cabeceraCompacta == null) {
        break missingId;
      }

      id = R.id.datos;
      TextView datos = ViewBindings.findChildViewById(rootView, id);
      if (datos == null) {
        break missingId;
      }

      id = R.id.empuje;
      Space empuje = ViewBindings.findChildViewById(rootView, id);
      if (empuje == null) {
        break missingId;
      }

      id = R.id.fondo;
      ImageView fondo = ViewBindings.findChildViewById(rootView, id);
      if (fondo == null) {
        break missingId;
      }

      id = R.id.generos;
      TextView generos = ViewBindings.findChildViewById(rootView, id);
      if (generos == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.mitadDerecha;
      LinearLayout mitadDerecha = ViewBindings.findChildViewById(rootView, id);
      if (mitadDerecha == null) {
        break missingId;
      }

      id = R.id.mitadIzquierda;
      FrameLayout mitadIzquierda = ViewBindings.findChildViewById(rootView, id);
      if (mitadIzquierda == null) {
        break missingId;
      }

      id = R.id.opcionVersion;
      TextView opcionVersion = ViewBindings.findChildViewById(rootView, id);
      if (opcionVersion == null) {
        break missingId;
      }

      id = R.id.opciones;
      LinearLayout opciones = ViewBindings.findChildViewById(rootView, id);
      if (opciones == null) {
        break missingId;
      }

      id = R.id.poster;
      ShapeableImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.reparto;
      RecyclerView reparto = ViewBindings.findChildViewById(rootView, id);
      if (reparto == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.similares;
      RecyclerView similares = ViewBindings.findChildViewById(rootView, id);
      if (similares == null) {
        break missingId;
      }

      id = R.id.sinopsis;
      TextView sinopsis = ViewBindings.findChildViewById(rootView, id);
      if (sinopsis == null) {
        break missingId;
      }

      id = R.id.titulo;
      TextView titulo = ViewBindings.findChildViewById(rootView, id);
      if (titulo == null) {
        break missingId;
      }

      id = R.id.tituloCompacto;
      TextView tituloCompacto = ViewBindings.findChildViewById(rootView, id);
      if (tituloCompacto == null) {
        break missingId;
      }

      id = R.id.tituloReparto;
      TextView tituloReparto = ViewBindings.findChildViewById(rootView, id);
      if (tituloReparto == null) {
        break missingId;
      }

      id = R.id.tituloSimilares;
      TextView tituloSimilares = ViewBindings.findChildViewById(rootView, id);
      if (tituloSimilares == null) {
        break missingId;
      }

      // This is the last of the 30 lookups; getting past it means every view was found.
      id = R.id.verMas;
      TextView verMas = ViewBindings.findChildViewById(rootView, id);
      if (verMas == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order. Many parameters share a type such
      // as TextView or Boton, so a swap would compile but put the wrong view in a field.
      return new ActividadDetalleBinding((FrameLayout) rootView, accionFavorito, accionVisto,
          anadido, antetitulo, aviso, bloque, botonAtras, botonDesdeCero, botonTrailer, botonVer,
          cabeceraCompacta, datos, empuje, fondo, generos, logo, mitadDerecha, mitadIzquierda,
          opcionVersion, opciones, poster, reparto, scroll, similares, sinopsis, titulo,
          tituloCompacto, tituloReparto, tituloSimilares, verMas);
    }
    // Reached only through a break, so id is the first missing id in field order. getResourceName
    // turns it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
