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
import tv.cove.core.modelo.TipoFicha
import tv.cove.ui.databinding.CeldaFichaBinding
import java.util.Locale

/**
 * Carátulas: una celda por ficha, con póster, título, subtítulo y
 * progreso de visionado.
 */
class AdaptadorCaratulas(
    private val fichas: List<Ficha>,
    private val alTocar: (Ficha) -> Unit,
    /** Pulsación larga sobre una ficha. Opcional: por defecto no la consume. */
    private val alMantener: (Ficha) -> Boolean = { false }
) : RecyclerView.Adapter<AdaptadorCaratulas.Celda>() {

    /** Ids de las fichas que se muestran, en orden. */
    val ids: List<String> get() = fichas.map { it.id }

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): Celda {
        val c = CeldaFichaBinding.inflate(LayoutInflater.from(padre.context), padre, false)
        // Tamaño fijo de celda: ancho de carátula y alto de fila.
        val r = padre.context.resources
        c.root.layoutParams = RecyclerView.LayoutParams(
            r.getDimensionPixelSize(R.dimen.caratula_ancho),
            r.getDimensionPixelSize(R.dimen.fila_alto)
        )
        return Celda(c)
    }

    override fun onBindViewHolder(celda: Celda, posicion: Int) = celda.pinta(fichas[posicion])

    override fun getItemCount() = fichas.size

    inner class Celda(private val c: CeldaFichaBinding) : RecyclerView.ViewHolder(c.root) {

        fun pinta(f: Ficha) {
            val esEpisodio = f.tipo == TipoFicha.EPISODIO
            c.titulo.text = if (esEpisodio) (f.serieTitulo ?: f.titulo) else f.titulo
            c.subtitulo.text = if (esEpisodio) {
                // Temporada y número del episodio; sin esos datos, su título.
                val temporada = f.temporada
                val capitulo = f.episodio
                when {
                    // At least two digits: temporada 2, capitulo 5 gives "T02E05"; larger numbers
                    // print in full, as "E123".
                    temporada != null && capitulo != null ->
                        String.format(Locale.getDefault(), "T%02dE%02d", temporada, capitulo)
                    else -> f.titulo
                }
            } else {
                // Año y, si es positiva, la valoración con una estrella y un decimal.
                listOfNotNull(
                    f.anio?.toString(),
                    f.valoracion?.takeIf { it > 0 }?.let {
                        // The default locale picks the decimal mark: anio 2019 with valoración 8.0
                        // reads "2019  ·  ★ 8.0" (or "8,0"); with neither value the subtitle is
                        // empty.
                        String.format(Locale.getDefault(), "★ %.1f", it)
                    }
                ).joinToString("  ·  ")
            }
            // Los episodios muestran la imagen de su serie si la hay.
            val imagenId = if (f.tipo == TipoFicha.EPISODIO) f.serieId ?: f.imagenPrincipalId else f.imagenPrincipalId
            val sesion = Sesiones.actual
            if (sesion != null && imagenId != null) {
                val ctx = c.root.context
                val px = ctx.resources.getDimension(R.dimen.caratula_ancho)
                // The width goes to Imagenes.caratula in dp: 300 px at density 2.0 gives 150;
                // toInt truncates.
                val dp = (px / ctx.resources.displayMetrics.density).toInt()
                c.poster.load(Imagenes.caratula(ctx, sesion, imagenId, dp))
            } else {
                // Cancel first so a pending load for the previous ficha can't overwrite the
                // placeholder.
                c.poster.dispose()
                c.poster.setImageResource(R.drawable.ic_launcher)
            }
            // Barra de progreso de visionado: solo si hay algo empezado.
            if (f.progreso > 0.01f) {
                c.progresoVisto.visibility = View.VISIBLE
                c.progresoVisto.progress = (f.progreso * 100).toInt()
            } else {
                c.progresoVisto.visibility = View.GONE
            }
            c.root.setOnClickListener { alTocar(f) }
            // Returns alMantener's result; with the default false the long press is not consumed.
            c.root.setOnLongClickListener { alMantener(f) }
        }
    }
}
