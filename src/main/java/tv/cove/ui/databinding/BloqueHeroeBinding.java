/*
 * Binds the bloque_heroe layout: twelve child views under a FrameLayout root, held as final fields
 * typed as LinearLayout, TextView, ImageView, Boton or plain View. inflate creates the tree and
 * calls bind, which resolves the ids in alphabetical order of the field names. bind builds the
 * object only when all twelve are found. The first missing id is reported by resource name in a
 * NullPointerException, so no field of a returned binding is null.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.Boton;
import tv.cove.ui.R;

public final class BloqueHeroeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bloqueHeroe;

  @NonNull
  public final TextView datosHeroe;

  @NonNull
  public final ImageView fondoHeroe;

  @NonNull
  public final Boton heroeInfo;

  @NonNull
  public final Boton heroeVer;

  @NonNull
  public final ImageView logoPeli;

  @NonNull
  public final LinearLayout puntosHeroe;

  @NonNull
  public final TextView sinopsisHeroe;

  @NonNull
  public final TextView tituloHeroe;

  /**
   * The three velo fields are typed as plain View, so the layout may use any view class for them,
   * and callers see only View methods.
   */
  @NonNull
  public final View veloAbajoHeroe;

  @NonNull
  public final View veloArribaHeroe;

  @NonNull
  public final View veloLateral;

  /**
   * Reached only from bind, after every argument has passed its null check. The fields never
   * change after this.
   */
  private BloqueHeroeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bloqueHeroe,
      @NonNull TextView datosHeroe, @NonNull ImageView fondoHeroe, @NonNull Boton heroeInfo,
      @NonNull Boton heroeVer, @NonNull ImageView logoPeli, @NonNull LinearLayout puntosHeroe,
      @NonNull TextView sinopsisHeroe, @NonNull TextView tituloHeroe, @NonNull View veloAbajoHeroe,
      @NonNull View veloArribaHeroe, @NonNull View veloLateral) {
    this.rootView = rootView;
    this.bloqueHeroe = bloqueHeroe;
    this.datosHeroe = datosHeroe;
    this.fondoHeroe = fondoHeroe;
    this.heroeInfo = heroeInfo;
    this.heroeVer = heroeVer;
    this.logoPeli = logoPeli;
    this.puntosHeroe = puntosHeroe;
    this.sinopsisHeroe = sinopsisHeroe;
    this.tituloHeroe = tituloHeroe;
    this.veloAbajoHeroe = veloAbajoHeroe;
    this.veloArribaHeroe = veloArribaHeroe;
    this.veloLateral = veloLateral;
  }

  /**
   * Returns the FrameLayout root that bind received, which is the view to attach to a container.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BloqueHeroeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BloqueHeroeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach. When attachToParent is true, addView does the attaching
    // and needs a non-null parent. A given parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.bloque_heroe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BloqueHeroeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the failed view. Because the generic
    // lookup casts to the local's type, a view of the wrong class under an id throws a
    // ClassCastException instead of breaking.
    missingId: {
      id = R.id.bloqueHeroe;
      LinearLayout bloqueHeroe = ViewBindings.findChildViewById(rootView, id);
      if (bloqueHeroe == null) {
        break missingId;
      }

      id = R.id.datosHeroe;
      TextView datosHeroe = ViewBindings.findChildViewById(rootView, id);
      if (datosHeroe == null) {
        break missingId;
      }

      id = R.id.fondoHeroe;
      ImageView fondoHeroe = ViewBindings.findChildViewById(rootView, id);
      if (fondoHeroe == null) {
        break missingId;
      }

      id = R.id.heroeInfo;
      Boton heroeInfo = ViewBindings.findChildViewById(rootView, id);
      if (heroeInfo == null) {
        break missingId;
      }

      id = R.id.heroeVer;
      Boton heroeVer = ViewBindings.findChildViewById(rootView, id);
      if (heroeVer == null) {
        break missingId;
      }

      id = R.id.logoPeli;
      ImageView logoPeli = ViewBindings.findChildViewById(rootView, id);
      if (logoPeli == null) {
        break missingId;
      }

      id = R.id.puntosHeroe;
      LinearLayout puntosHeroe = ViewBindings.findChildViewById(rootView, id);
      if (puntosHeroe == null) {
        break missingId;
      }

      id = R.id.sinopsisHeroe;
      TextView sinopsisHeroe = ViewBindings.findChildViewById(rootView, id);
      if (sinopsisHeroe == null) {
        break missingId;
      }

      id = R.id.tituloHeroe;
      TextView tituloHeroe = ViewBindings.findChildViewById(rootView, id);
      if (tituloHeroe == null) {
        break missingId;
      }

      id = R.id.veloAbajoHeroe;
      View veloAbajoHeroe = ViewBindings.findChildViewById(rootView, id);
      if (veloAbajoHeroe == null) {
        break missingId;
      }

      id = R.id.veloArribaHeroe;
      View veloArribaHeroe = ViewBindings.findChildViewById(rootView, id);
      if (veloArribaHeroe == null) {
        break missingId;
      }

      id = R.id.veloLateral;
      View veloLateral = ViewBindings.findChildViewById(rootView, id);
      if (veloLateral == null) {
        break missingId;
      }

      // The cast requires a FrameLayout at the layout root; any other root class throws here.
      return new BloqueHeroeBinding((FrameLayout) rootView, bloqueHeroe, datosHeroe, fondoHeroe,
          heroeInfo, heroeVer, logoPeli, puntosHeroe, sinopsisHeroe, tituloHeroe, veloAbajoHeroe,
          veloArribaHeroe, veloLateral);
    }
    // Example: if bloqueHeroe through heroeInfo are found but heroeVer is absent, id equals
    // R.id.heroeVer. The message then ends with a name of the form package:id/heroeVer, and
    // logoPeli and the later ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
