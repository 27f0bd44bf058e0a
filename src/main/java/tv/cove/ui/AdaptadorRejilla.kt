/*
 * Binds each Ficha to a cell with its title, year, poster and watched-progress bar, and sends taps
 * to alTocar. The poster loads only when there is a current session and the ficha has an image id;
 * otherwise the cell shows the launcher icon.
 */
package tv.cove.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import tv.cove.core.Imagenes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha
import tv.cove.ui.databinding.CeldaFichaBinding

/**
 * Rejilla de carátulas: póster con el título y el año, y el progreso de visto como barra.
 */
class AdaptadorRejilla(
    private val fichas: List<Ficha>,
    private val alTocar: (Ficha) -> Unit,
) : RecyclerView.Adapter<AdaptadorRejilla.Celda>() {

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): Celda =
        Celda(CeldaFichaBinding.inflate(LayoutInflater.from(padre.context), padre, false))

    override fun onBindViewHolder(celda: Celda, posicion: Int) = celda.pinta(fichas[posicion])

    override fun getItemCount() = fichas.size

    inner class Celda(private val c: CeldaFichaBinding) : RecyclerView.ViewHolder(c.root) {
        fun pinta(f: Ficha) {
            c.titulo.text = f.titulo
            // A null year leaves the subtitle empty.
            c.subtitulo.text = f.anio?.toString().orEmpty()

            val sesion = Sesiones.actual
            val imagenId = f.imagenPrincipalId
            if (sesion != null && imagenId != null) {
                c.poster.load(Imagenes.caratula(c.root.context, sesion, imagenId, 125))
            } else {
                // This cancels any load still pending from the cell's previous binding, so an
                // older poster can't replace the placeholder.
                c.poster.dispose()
                c.poster.setImageResource(R.drawable.ic_launcher)
            }

            // Only progress above 0.01 is shown. For example, 0.456 becomes 45, because toInt
            // truncates 45.6.
            if (f.progreso > 0.01f) {
                c.progresoVisto.visibility = View.VISIBLE
                c.progresoVisto.progress = (f.progreso * 100).toInt()
            } else {
                c.progresoVisto.visibility = View.GONE
            }

            // The listener is set again on every bind, so a recycled cell reports its current
            // ficha.
            c.root.setOnClickListener { alTocar(f) }
        }
    }
}
