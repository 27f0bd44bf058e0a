package tv.cove.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Lista vertical de la tele: al subir o bajar hacia otra [FilaHorizontal], el foco entra por el
 * primer elemento visible y enfocable de esa fila.
 */
class ListaVertical @JvmOverloads constructor(
    contexto: Context, atributos: AttributeSet? = null, estilo: Int = 0,
) : RecyclerView(contexto, atributos, estilo) {

    // La lista no toma el foco: lo toman sus hijos.
    init {
        isFocusable = false
        isFocusableInTouchMode = false
        // Children are offered focus first; the list itself cannot take it because it is not
        // focusable.
        descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        layoutManager = GestorConMargen(contexto)
    }

    override fun requestChildFocus(hijo: View?, enfocado: View?) {
        super.requestChildFocus(hijo, enfocado)
        // Si el hijo asoma por arriba, se desplaza la lista para verlo entero; de golpe si el mando va en ráfaga.
        if (hijo != null) {
            val arriba = hijo.top
            // Only upward overflow is corrected here; children cut off at the bottom are left to
            // the default handling.
            if (arriba >= 0) return
            // arriba is negative, so this scrolls up by exactly the hidden amount, e.g. top -40
            // scrolls 40 px up.
            if (Foco.mandoEnRafaga) scrollBy(0, arriba) else smoothScrollBy(0, arriba)
        }
    }

    override fun requestChildRectangleOnScreen(hijo: View, rectangulo: Rect, inmediato: Boolean): Boolean {
        // El rectángulo se amplía hasta el borde superior del hijo.
        val conTitulo = Rect(rectangulo).apply { top = 0 }
        // The caller's inmediato flag is ignored: the scroll is instant only while the remote
        // repeats.
        return super.requestChildRectangleOnScreen(hijo, conTitulo, Foco.mandoEnRafaga)
    }

    override fun focusSearch(enfocado: View, direccion: Int): View? {
        if (direccion != View.FOCUS_UP && direccion != View.FOCUS_DOWN) return super.focusSearch(enfocado, direccion)
        // When no candidate exists, the focus stays put instead of leaving the list.
        val propuesto = super.focusSearch(enfocado, direccion) ?: return enfocado
        // Compares on-screen vertical centres, so a candidate level with or behind the current
        // view is rejected.
        if (!vaHacia(enfocado, propuesto, direccion)) return enfocado  // no va en el sentido pedido: el foco se queda
        val fila = filaDe(propuesto) ?: return propuesto               // el destino no pertenece a ninguna fila
        if (fila === filaDe(enfocado)) return propuesto                // misma fila
        val primera = primeroDe(fila) ?: return propuesto              // fila sin elementos enfocables visibles
        // Entering another row always lands on its first visible focusable item, not the one
        // closest to the old focus.
        return primera                                                 // otra fila: se entra por su primer elemento visible
    }

    /** ¿El propuesto queda en el sentido del recorrido, según la altura de los centros? */
    private fun vaHacia(enfocado: View, propuesto: View, direccion: Int): Boolean {
        val ahora = centroY(enfocado)
        val dest = centroY(propuesto)
        return if (direccion == View.FOCUS_DOWN) dest > ahora else dest < ahora
    }

    private fun centroY(vista: View): Int {
        val punto = IntArray(2)
        vista.getLocationOnScreen(punto)
        return punto[1] + vista.height / 2
    }

    /** La fila a la que pertenece una vista, o null si está fuera de todas. */
    private fun filaDe(vista: View): FilaHorizontal? {
        var p = vista.parent
        while (p != null) { if (p is FilaHorizontal) return p; p = p.parent }
        return null
    }

    /** El primer ítem visible y enfocable de una fila, o null si no hay ninguno montado. */
    private fun primeroDe(fila: FilaHorizontal): View? {
        val lm = fila.layoutManager as? LinearLayoutManager ?: return null
        val inicio = lm.findFirstVisibleItemPosition()
        if (inicio == RecyclerView.NO_POSITION) return null
        val final = lm.findLastVisibleItemPosition()
        // Visible positions may not all have a bound view holder yet, so missing ones are skipped.
        for (posicion in inicio..final) {
            val vh = fila.findViewHolderForAdapterPosition(posicion) ?: continue
            val vista = vh.itemView
            if (vista.isFocusable && vista.visibility == View.VISIBLE) return vista
        }
        return null
    }

    /** Monta, además de lo visible, un alto de lista extra por el final. */
    private class GestorConMargen(contexto: Context) : LinearLayoutManager(contexto) {
        override fun calculateExtraLayoutSpace(estado: RecyclerView.State, margenes: IntArray) {
            margenes[0] = 0
            // Lays out one extra list height past the end and nothing before the start, so rows
            // below are already mounted when focus moves down.
            margenes[1] = height
        }
    }

}
