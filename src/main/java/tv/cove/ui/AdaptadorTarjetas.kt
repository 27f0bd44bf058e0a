/*
 * Binds a series' episodes to cards with a thumbnail, a numbered title, a details line and a
 * watched bar. pinta builds the text from nullable fields and picks an image through a fallback
 * chain. It shows the bar only above a small threshold, and it writes every view so that a
 * recycled card keeps nothing from before.
 */
package tv.cove.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.TipoImagen
import tv.cove.ui.databinding.CeldaEpisodioBinding

/**
 * Tarjetas de la lista de episodios de una serie: miniatura, título, datos y progreso visto.
 */
class AdaptadorTarjetas(
    private val episodios: List<Ficha>, private val alTocar: (Ficha) -> Unit,
) : RecyclerView.Adapter<AdaptadorTarjetas.Tarjeta>() {

    inner class Tarjeta(private val c: CeldaEpisodioBinding) : RecyclerView.ViewHolder(c.root) {
        fun pinta(e: Ficha) {
            // Episode 3 titled "Y" gives "3. Y". With no number, only the title remains.
            c.titulo.text = listOfNotNull(e.episodio?.let { "$it." }, e.titulo).joinToString(" ")
            // Null parts are dropped. 2_700_000 ms gives "45 min", and integer division truncates,
            // so 2_999_999 ms also shows 49 min.
            c.datos.text = listOfNotNull(
                if (e.temporada != null && e.episodio != null) "T${e.temporada} · E${e.episodio}" else null,
                e.duracionMs?.let { "${it / 60_000} min" },
                if (e.vista) c.root.context.getString(R.string.episodio_visto) else null,
            ).joinToString(" · ")
            val sesion = Sesiones.actual
            // Imagen propia del episodio; si no, la de fondo y, en último caso, la de la serie.
            val fuente = e.imagenPrincipalId ?: e.imagenFondoId ?: e.serieId
            // With no session or source, the pending load is cancelled and the image is cleared,
            // so no stale thumbnail remains.
            if (sesion != null && fuente != null) {
                c.miniatura.load(
                    Sesiones.servidor().urlImagen(sesion, fuente, TipoImagen.POSTER, 320)
                )
            } else {
                c.miniatura.dispose(); c.miniatura.setImageDrawable(null)
            }
            // Progress is a fraction: 0.5 sets the bar to 50, while values up to 0.01 hide it.
            if (e.progreso > 0.01f) {
                c.progresoVisto.isVisible = true
                c.progresoVisto.progress = (e.progreso * 100).toInt()
            } else c.progresoVisto.isVisible = false
            c.root.setOnClickListener { alTocar(e) }
        }
    }

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int) =
        Tarjeta(CeldaEpisodioBinding.inflate(LayoutInflater.from(padre.context), padre, false))
    override fun onBindViewHolder(t: Tarjeta, posicion: Int) = t.pinta(episodios[posicion])
    override fun getItemCount() = episodios.size
}
