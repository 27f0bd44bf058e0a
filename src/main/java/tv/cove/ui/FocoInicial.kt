package tv.cove.ui

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Pone el foco inicial de una pantalla, solo en el televisor.
 *
 * Va retardado (`post`) para que los ítems de la lista ya estén montados.
 */
object FocoInicial {

    /**
     * Does nothing off a TV. The position is an adapter position; if that item is not yet laid out
     * when the post runs, no focus is requested.
     */
    fun enLista(lista: RecyclerView, posicion: Int = 0) {
        if (!Config.esTelevisor) return
        lista.post {
            // Ya hay foco dentro del listado: no se toca.
            val enfocada = (lista.context as? Activity)?.currentFocus
            // Keeps a focus the user already placed inside the list rather than pulling it back to
            // the given position.
            if (enfocada != null && esDe(enfocada, lista)) return@post
            lista.findViewHolderForAdapterPosition(posicion)?.itemView?.requestFocus()
        }
    }

    fun en(vista: View) {
        if (!Config.esTelevisor) return
        // Skipped when the view or one of its descendants already holds focus.
        vista.post { if (!vista.hasFocus()) vista.requestFocus() }
    }

    /** Recuerda en qué elemento de la lista estaba el foco, para devolverlo ahí con [devuelve]. */
    fun recuerda(lista: RecyclerView) {
        // Registers a new listener on every call and never removes it, so call once per list.
        // Unlike the other methods, it also records off a TV.
        lista.viewTreeObserver.addOnGlobalFocusChangeListener { _, nuevo ->
            if (nuevo != null && esDe(nuevo, lista)) {
                // NO_POSITION (item being removed or not bound) is ignored, so the last valid
                // position stays stored.
                lista.findContainingViewHolder(nuevo)?.bindingAdapterPosition?.takeIf { it != RecyclerView.NO_POSITION }
                    ?.let { lista.setTag(R.id.tag_foco_recordado, it) }
            }
        }
    }

    /** Devuelve el foco al elemento recordado, acotado a los que hay en la lista. */
    fun devuelve(lista: RecyclerView) {
        if (!Config.esTelevisor) return
        // With nothing remembered it falls back to position 0.
        val donde = lista.getTag(R.id.tag_foco_recordado) as? Int ?: 0
        // Si el elemento aún no está montado, se desplaza la lista hasta él y se reintenta.
        lista.post {
            val ultima = (lista.adapter?.itemCount ?: 0) - 1
            // An empty or adapterless list gives -1 here, and nothing is focused.
            if (ultima < 0) return@post
            // Clamps a position remembered before the list shrank, e.g. 7 with 5 items becomes 4.
            val destino = donde.coerceIn(0, ultima)
            lista.findViewHolderForAdapterPosition(destino)?.itemView?.let { it.requestFocus(); return@post }
            lista.scrollToPosition(destino)
            // A second post lets the layout triggered by scrollToPosition run before the view
            // holder is looked up again.
            lista.post { lista.findViewHolderForAdapterPosition(destino)?.itemView?.requestFocus() }
        }
    }

    private fun esDe(vista: View, lista: RecyclerView): Boolean {
        var p = vista.parent
        // Walks the whole parent chain, so nested descendants count, not just direct children.
        while (p != null) { if (p === lista) return true; p = p.parent }
        return false
    }
}
