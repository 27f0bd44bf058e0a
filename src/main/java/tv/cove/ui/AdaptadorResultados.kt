/*
 * Binds a fixed list of search results to grid cells showing the title, a secondary line that
 * depends on the item type, an optional library label and a cover. onBindViewHolder passes the
 * item at that position to pinta, which rewrites every view, so a recycled cell keeps nothing from
 * its previous item.
 */
package tv.cove.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import tv.cove.core.Imagenes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.TipoFicha
import tv.cove.ui.databinding.CeldaResultadoBinding

/** Celdas de la rejilla de resultados de la búsqueda. */
class AdaptadorResultados(
    private val fichas: List<Ficha>, private val alTocar: (Ficha) -> Unit,
) : RecyclerView.Adapter<AdaptadorResultados.Celda>() {

    inner class Celda(private val c: CeldaResultadoBinding) : RecyclerView.ViewHolder(c.root) {
        fun pinta(f: Ficha) {
            c.titulo.text = f.titulo
            // An episode with series title "X", season 2 and episode 5 gives "X · T2·E5". Null
            // parts are dropped, so the line can be empty. Other types show the year or nothing.
            c.datos.text = when (f.tipo) {
                TipoFicha.EPISODIO -> listOfNotNull(f.serieTitulo,
                    if (f.temporada != null && f.episodio != null) "T${f.temporada}·E${f.episodio}" else null).joinToString(" · ")
                else -> f.anio?.toString() ?: ""
            }

            // Nombre de la biblioteca de origen; sin él se oculta la etiqueta.
            val bibliotecaNombre = BuscarActivity.bibliotecas[f.id]
            c.biblioteca.text = bibliotecaNombre ?: ""
            c.biblioteca.isVisible = !bibliotecaNombre.isNullOrBlank()

            val sesion = Sesiones.actual
            val imagenId = f.imagenPrincipalId
            // With no session or image id, any pending load is cancelled before the placeholder is
            // set, so a late image from an earlier item cannot overwrite it.
            if (sesion != null && imagenId != null) {
                c.poster.load(Imagenes.caratula(c.root.context, sesion, imagenId, 118))
            } else {
                c.poster.dispose(); c.poster.setImageResource(R.drawable.ic_launcher)
            }
            // The listener is set on every bind so that a tap passes the item now shown.
            c.root.setOnClickListener { alTocar(f) }
        }
    }

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int) =
        Celda(CeldaResultadoBinding.inflate(LayoutInflater.from(padre.context), padre, false))

    override fun onBindViewHolder(celda: Celda, posicion: Int) = celda.pinta(fichas[posicion])
    override fun getItemCount() = fichas.size
}
