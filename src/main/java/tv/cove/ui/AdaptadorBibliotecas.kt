/*
 * Turns a list of libraries into plain-text RecyclerView cells. onBindViewHolder passes the
 * library at each position to Celda.pinta, which sets its name and type label and hands the whole
 * Biblioteca to alTocar when tapped.
 */
package tv.cove.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.cove.core.modelo.Biblioteca
import tv.cove.core.modelo.TipoBiblioteca
import tv.cove.ui.databinding.CeldaBibliotecaBinding

/**
 * Lista de bibliotecas: una celda textual por biblioteca, con su nombre y su tipo.
 */
class AdaptadorBibliotecas(
    private val bibliotecas: List<Biblioteca>,
    private val alTocar: (Biblioteca) -> Unit
) : RecyclerView.Adapter<AdaptadorBibliotecas.Celda>() {

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): Celda =
        Celda(CeldaBibliotecaBinding.inflate(LayoutInflater.from(padre.context), padre, false))

    /**
     * Positions stay below getItemCount, so this index never falls outside the list.
     */
    override fun onBindViewHolder(celda: Celda, posicion: Int) = celda.pinta(bibliotecas[posicion])

    override fun getItemCount() = bibliotecas.size

    inner class Celda(private val c: CeldaBibliotecaBinding) : RecyclerView.ViewHolder(c.root) {

        fun pinta(b: Biblioteca) {
            c.nombre.text = b.nombre
            // Nombre del grupo según el tipo; vacío para cualquier otro tipo.
            c.tipo.text = when (b.tipo) {
                TipoBiblioteca.PELICULAS -> c.root.context.getString(R.string.grupo_peliculas)
                TipoBiblioteca.SERIES -> c.root.context.getString(R.string.grupo_series)
                else -> ""
            }
            // The listener is set again on every bind, so a recycled cell reports the library it
            // shows now, not the one it showed before.
            c.root.setOnClickListener { alTocar(b) }
        }
    }
}
