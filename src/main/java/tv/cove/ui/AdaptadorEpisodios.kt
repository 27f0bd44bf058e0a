package tv.cove.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.cove.core.modelo.Ficha
import tv.cove.ui.databinding.CabeceraSerieBinding
import tv.cove.ui.databinding.FilaEpisodiosBinding

/**
 * Vista de serie: un único RecyclerView vertical con dos tipos de fila:
 *
 *  - Cabecera (pos 0): CabeceraSerieBinding, pintada por quien crea el adaptador.
 *  - Fila única (pos 1): FilaEpisodiosBinding — fila horizontal con todos los
 *    episodios en orden.
 */
class AdaptadorEpisodios(
    private val episodios: List<Ficha>,
    private val alTocar: (Ficha) -> Unit,
    /** Pinta la cabecera. */
    private val pintaCabecera: (CabeceraSerieBinding) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val CABECERA = 0
        const val FILA = 1
    }

    // Siempre dos items: cabecera (0) + fila única (1).
    override fun getItemCount() = 2
    /**
     * Only position 0 is the header; every other position is treated as the row.
     */
    override fun getItemViewType(posicion: Int) = if (posicion == 0) CABECERA else FILA

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): RecyclerView.ViewHolder {
        val inflador = LayoutInflater.from(padre.context)
        return if (tipo == CABECERA) {
            VistaCabecera(CabeceraSerieBinding.inflate(inflador, padre, false))
        } else {
            VistaFila(FilaEpisodiosBinding.inflate(inflador, padre, false))
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, posicion: Int) {
        // Unmatched holder types are ignored; the header is repainted through pintaCabecera on
        // every bind.
        when (vh) {
            is VistaCabecera -> pintaCabecera(vh.c)
            is VistaFila -> vh.pinta()
        }
    }

    inner class VistaCabecera(val c: CabeceraSerieBinding) : RecyclerView.ViewHolder(c.root)

    inner class VistaFila(private val c: FilaEpisodiosBinding) : RecyclerView.ViewHolder(c.root) {

        fun pinta() {
            // Renderiza AdaptadorTarjetas con TODOS los episodios de la serie en orden
            // y vuelve al principio de la fila.
            c.fila.swapAdapter(AdaptadorTarjetas(episodios.toList(), alTocar), false)
            // Without this a rebound row would keep its earlier horizontal offset.
            c.fila.scrollToPosition(0)
        }
    }
}
