package tv.cove.ui

import androidx.recyclerview.widget.RecyclerView
import tv.cove.ui.databinding.FilaBibliotecasBinding

/**
 * La fila de accesos a las bibliotecas.
 *
 * Si las bibliotecas son las mismas, no se toca ni el adaptador ni la fila. Si cambian, se
 * cambia el adaptador y se devuelve el foco a la posición que lo tenía.
 */
class VistaAccesos(
    private val c: FilaBibliotecasBinding,
    private val alEntrar: (id: String, nombre: String, tipo: String) -> Unit,
) : RecyclerView.ViewHolder(c.root) {

    fun pinta(bloque: Bloque.Accesos) {
        c.titulo.text = bloque.titulo
        // Null when the adapter is missing or another type, so the first call always installs the
        // adapter.
        val actuales = (c.fila.adapter as? AdaptadorAccesos)?.ids
        val nuevos = bloque.bibliotecas.map { it.id }
        // List equality compares ids in order, so a reordering also counts as a change.
        if (actuales == nuevos) return // mismas bibliotecas: no se toca la fila

        // El adaptador se cambia sin reciclar las vistas existentes; después se devuelve el
        // foco a su tarjeta (sin volver al inicio).
        val foco = Foco.posicionEnfocada(c.fila)
        // Passing false keeps existing views out of recycling so they can be reused by the new
        // adapter.
        c.fila.swapAdapter(AdaptadorAccesos(bloque.bibliotecas, alEntrar), false)
        // Focus is restored after layout via post, since the new adapter's items do not exist yet.
        if (foco == null) c.fila.scrollToPosition(0)
        else c.fila.post { Foco.devuelveFoco(c.fila, foco) }
    }
}
