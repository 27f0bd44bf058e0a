package tv.cove.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 *  Fila horizontal de carátulas con espacio extra de montaje a la derecha
 *  y zoom al enfocar. El foco lateral no sale de la fila.
 */
class FilaHorizontal @JvmOverloads constructor(
    contexto: Context,
    atributos: AttributeSet? = null,
    estilo: Int = 0,
) : RecyclerView(contexto, atributos, estilo) {

    init {
        // The row itself takes no focus; focus goes to its cells first, and to the row only if
        // none can take it.
        isFocusable = false
        isFocusableInTouchMode = false
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        layoutManager = GestorConMargen(contexto)
        setHasFixedSize(true)
        setItemViewCacheSize(12)
        Foco.enLista(this)
    }

    /** Hecha desde un layout, la fila aún no tiene padre en init: el suyo deja de recortar al llegar. */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? ViewGroup)?.clipChildren = false
    }

    /** Con el mando en ráfaga, el desplazamiento hasta la celda es inmediato. */
    override fun requestChildRectangleOnScreen(
        hijo: android.view.View,
        rectangulo: Rect,
        inmediato: Boolean,
    ) = super.requestChildRectangleOnScreen(hijo, rectangulo, Foco.mandoEnRafaga)

    /** A izquierda y derecha el foco solo se mueve dentro de la fila;
     *  si no hay destino aquí, se queda donde está. */
    override fun focusSearch(enfocado: android.view.View, direccion: Int): android.view.View? {
        // Up and down use normal search so focus can leave to other rows.
        if (direccion != FOCUS_LEFT && direccion != FOCUS_RIGHT) {
            return super.focusSearch(enfocado, direccion)
        }
        val destino = super.focusSearch(enfocado, direccion)
        // A target outside this row, or none at all, keeps focus on the current cell so the edge
        // of the row never jumps elsewhere.
        return destino?.takeIf(::esDeAqui) ?: enfocado
    }

    /**
     * Walks parents up to the root; true only if this row is an ancestor of the view.
     */
    private fun esDeAqui(vista: android.view.View): Boolean {
        var p = vista.parent
        while (p != null) {
            if (p === this) return true
            p = p.parent
        }
        return false
    }

    private class GestorConMargen(contexto: Context) :
        LinearLayoutManager(contexto, LinearLayoutManager.HORIZONTAL, false) {
        init { initialPrefetchItemCount = 8 }

        override fun calculateExtraLayoutSpace(estado: RecyclerView.State, margenes: IntArray) {
            // No extra space is laid out on the left; on the right, half the row width is prepared
            // ahead, e.g. 960 px for a 1920 px row.
            margenes[0] = 0
            // media fila de margen a la derecha
            margenes[1] = width / 2
        }
    }
}
