package tv.cove.ui

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import tv.cove.core.modelo.Ficha
import tv.cove.ui.databinding.FilaSeccionBinding

/**
 * Una fila horizontal de carátulas, con su título y su insignia de calidad.
 *
 * Si la lista de ids no cambia, la fila NO se repinta → no se sale del foco.
 */
class VistaFila(
    private val c: FilaSeccionBinding,
    private val alTocar: (Ficha) -> Unit,
    private val alEntrar: (id: String, nombre: String, tipo: String) -> Unit,
    private val alMantener: (Ficha) -> Boolean,
) : RecyclerView.ViewHolder(c.root) {

    /** Con cuántas posters todavía por delante nos avisa de que se llega al final. */
    companion object {
        private const val ANTES_DEL_FINAL = 8
    }

    /**
     * Holds the latest callback so the single scroll listener always calls the one from the most
     * recent bind, not the one captured when it was added.
     */
    private var avisoFinal: (() -> Unit)? = null
    /**
     * The listener is added once per holder; without this flag every rebind would stack another
     * listener and fire the callback several times.
     */
    private var escuchando = false

    fun pinta(bloque: Bloque.Fila, alLlegarAlFinal: () -> Unit = {}) {
        avisoFinal = alLlegarAlFinal
        if (!escuchando) {
            escuchando = true
            c.fila.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                    val gestor = rv.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return
                    val total = rv.adapter?.itemCount ?: return
                    // With 30 items, the callback fires once the last visible position reaches 22,
                    // and again on every later scroll event past that point.
                    if (gestor.findLastVisibleItemPosition() >= total - ANTES_DEL_FINAL) avisoFinal?.invoke()
                }
            })
        }
        c.tituloSeccion.text = bloque.titulo

        // Sin películas, la fila no ocupa sitio: se colapsa entera (título y pósters se van
        // con la visibility del contenedor) en vez de dejar una franja vacía.
        val vacia = bloque.estado == Estado.SIN_NADA
        c.root.visibility = if (vacia) View.GONE else View.VISIBLE
        // Height is forced to 0 as well as GONE, so a recycled holder cannot keep a stale height;
        // when the row is shown again it goes back to WRAP_CONTENT.
        c.root.layoutParams = c.root.layoutParams?.apply {
            height = if (vacia) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        if (vacia) return

        // Insignia de calidad, solo si la fila la trae. 4K, con acento; el resto, tenue.
        c.insignia.text = bloque.calidad ?: ""
        c.insignia.visibility = if (bloque.calidad != null) View.VISIBLE else View.GONE
        c.insignia.setBackgroundResource(
            if (bloque.calidad == "4K") R.drawable.fondo_insignia else R.drawable.fondo_insignia_tenue,
        )
        c.insignia.setTextColor(
            ContextCompat.getColor(
                c.root.context,
                // El texto sobre acento es el color del fondo.
                if (bloque.calidad == "4K") R.color.fondo else R.color.texto_suave,
            ),
        )

        // El título NO abre nada ni se puede tocar ni enfocar. Se anula al cablear (RecyclerView
        // reutiliza vistas).
        c.tituloSeccion.setOnClickListener(null)
        c.tituloSeccion.isClickable = false
        c.tituloSeccion.isFocusable = false

        val listaNueva = bloque.fichas.map { it.id }
        // The ids are compared in order, so the same films in a different order still count as a
        // new list and the adapter is swapped.
        val yaEsta = (c.fila.adapter as? AdaptadorCaratulas)?.ids == listaNueva
        if (yaEsta) return // misma lista: no tocar el adaptador (así no repintamos ni perdemos el foco)

        // The focused position must be read before the swap, because the swap drops the old views
        // that held the focus.
        val enfocada = Foco.posicionEnfocada(c.fila)

        val adaptador = AdaptadorCaratulas(bloque.fichas, alTocar, alMantener)
        // Passing false keeps the current views for reuse, which avoids a full teardown.
        c.fila.swapAdapter(adaptador, /* removeAndRecycle= */ false)

        // Si la fila tenía el foco, lo recolocamos en la misma posición (sin saltos).
        // Si no lo tenía (foco en otra parte), nos quedamos en el inicio.
        if (enfocada == null) c.fila.scrollToPosition(0) else c.fila.post { Foco.devuelveFoco(c.fila, enfocada) }
    }
}
