/*
 * Binds a fixed list of similar items to poster cells of fixed size, showing the title, the year
 * and a cover. The shared cell layout's progress bar is always hidden here. Each bind rewrites
 * every view, so a recycled cell carries nothing over.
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
import tv.cove.ui.databinding.CeldaFichaBinding

/**
 * Celdas de fichas similares, de tamaño fijo 118×232dp en formato póster.
 */
class AdaptadorSimilares(
    private val fichas: List<Ficha>, private val alTocar: (Ficha) -> Unit,
) : RecyclerView.Adapter<AdaptadorSimilares.Celda>() {

    inner class Celda(private val c: CeldaFichaBinding) : RecyclerView.ViewHolder(c.root) {
        fun pinta(f: Ficha) {
            c.titulo.text = f.titulo
            c.subtitulo.text = f.anio?.toString() ?: ""
            // Estas celdas no muestran progreso.
            c.progresoVisto.isVisible = false

            val sesion = Sesiones.actual
            val imagenId = f.imagenPrincipalId
            // With no session or image id, the pending load is cancelled first so that a stale
            // cover cannot replace the placeholder.
            if (sesion != null && imagenId != null) {
                c.poster.load(Imagenes.caratula(c.root.context, sesion, imagenId, 118))
            } else {
                c.poster.dispose(); c.poster.setImageResource(R.drawable.ic_launcher)
            }
            // The listener is set on each bind so that a tap passes the item currently shown.
            c.root.setOnClickListener { alTocar(f) }
        }
    }

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): Celda {
        val view = CeldaFichaBinding.inflate(LayoutInflater.from(padre.context), padre, false)
        // Tamaño fijo de póster, en dp.
        val density = padre.context.resources.displayMetrics.density
        view.root.layoutParams = RecyclerView.LayoutParams(
            (118 * density).toInt(), (232 * density).toInt(),
        )
        return Celda(view)
    }

    override fun onBindViewHolder(celda: Celda, posicion: Int) = celda.pinta(fichas[posicion])
    override fun getItemCount() = fichas.size
}
