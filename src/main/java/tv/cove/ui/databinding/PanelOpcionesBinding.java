/*
 * Binds the panel_opciones layout: a FrameLayout root containing two LinearLayouts and two
 * TextViews. inflate creates the tree from R.layout.panel_opciones and passes it to bind. bind
 * resolves panel, panelLista, panelPie and panelTitulo by ID and builds the binding only if all
 * four exist.
 */
package tv.cove.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.cove.ui.R;

/**
 * Enlace de vista de {@code panel_opciones}.
 */
public final class PanelOpcionesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * panel and panelLista are found by ID under the root, not taken from it; the root itself is the
   * separate FrameLayout returned by getRoot.
   */
  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final LinearLayout panelLista;

  @NonNull
  public final TextView panelPie;

  @NonNull
  public final TextView panelTitulo;

  private PanelOpcionesBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout panel,
      @NonNull LinearLayout panelLista, @NonNull TextView panelPie,
      @NonNull TextView panelTitulo) {
    this.rootView = rootView;
    this.panel = panel;
    this.panelLista = panelLista;
    this.panelPie = panelPie;
    this.panelTitulo = panelTitulo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelOpcionesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelOpcionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Whether the view joins it depends on
    // attachToParent, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.panel_opciones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelOpcionesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups stop at the first absent ID: if panelLista is missing, panelPie and panelTitulo are
    // not checked and the message names panelLista.
    missingId: {
      id = R.id.panel;
      LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.panelLista;
      LinearLayout panelLista = ViewBindings.findChildViewById(rootView, id);
      if (panelLista == null) {
        break missingId;
      }

      id = R.id.panelPie;
      TextView panelPie = ViewBindings.findChildViewById(rootView, id);
      if (panelPie == null) {
        break missingId;
      }

      id = R.id.panelTitulo;
      TextView panelTitulo = ViewBindings.findChildViewById(rootView, id);
      if (panelTitulo == null) {
        break missingId;
      }

      return new PanelOpcionesBinding((FrameLayout) rootView, panel, panelLista, panelPie,
          panelTitulo);
    }
    // Runs only after a break; the resource name of the failing ID becomes the end of the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
