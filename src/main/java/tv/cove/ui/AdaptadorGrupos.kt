package tv.cove.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.cove.core.modelo.Ficha
import tv.cove.ui.databinding.FilaResultadosBinding

/**
 * Las estanterías de resultados: una fila horizontal por grupo, una encima de
 * otra.
 */
class AdaptadorGrupos(
    private val grupos: List<Grupo>,
    private val alTocar: (Ficha) -> Unit,
) : RecyclerView.Adapter<AdaptadorGrupos.Vista>() {

    // Adaptador interno de cada estantería, por la posición del grupo, para
    // volver a asignar el mismo al repintar la fila.
    private val porFila = LinkedHashMap<Int, AdaptadorResultados>()

    /** Olvida los adaptadores internos y repinta todo. */
    fun refresca() {
        // Dropping the cached inner adapters makes every shelf build a new one on rebind. The new
        // adapter is then swapped in, and that shelf returns to its first item.
        porFila.clear()
        notifyDataSetChanged()
    }

    /** Avisa de que una ficha cambió, sin repintar las estanterías enteras
     * (y con ellas el scroll). */
    fun avisaDe(fichaId: String) {
        grupos.forEachIndexed { estanteria, grupo ->
            val celda = grupo.fichas.indexOfFirst { it.id == fichaId }
            // Only shelves whose inner adapter already exists get notified. A ficha found in
            // several groups is refreshed in each of them.
            if (celda >= 0) porFila[estanteria]?.notifyItemChanged(celda)
        }
    }

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): Vista =
        Vista(FilaResultadosBinding.inflate(LayoutInflater.from(padre.context), padre, false))

    override fun onBindViewHolder(vista: Vista, posicion: Int) = vista.pinta(posicion, grupos[posicion])

    override fun getItemCount() = grupos.size

    inner class Vista(private val c: FilaResultadosBinding) : RecyclerView.ViewHolder(c.root) {
        fun pinta(posicion: Int, g: Grupo) {
            c.grupo.text = g.titulo.uppercase()

            // The cache is keyed by position, so rebinding the same row reuses its adapter. The
            // swap is then skipped and the scroll is kept.
            val interno = porFila.getOrPut(posicion) { AdaptadorResultados(g.fichas, alTocar) }
            // Solo se cambia el adaptador de la fila si es otro; entonces la
            // fila vuelve al principio.
            if (c.fila.adapter !== interno) {
                c.fila.swapAdapter(interno, false)
                c.fila.scrollToPosition(0)
            }
        }
    }
}
