/*
 * Binds each Persona to a cell with name, role and photo, and has no click handling. The role line
 * collapses when there is no character. The photo loads only when there is a current session and
 * the person has an image id; otherwise the image is cleared.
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
import tv.cove.core.modelo.Persona
import tv.cove.ui.databinding.CeldaPersonaBinding

/** El reparto de un título: foto, nombre y papel. */
class AdaptadorReparto(
    private val gente: List<Persona>,
) : RecyclerView.Adapter<AdaptadorReparto.Celda>() {

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int) =
        Celda(CeldaPersonaBinding.inflate(LayoutInflater.from(padre.context), padre, false))

    override fun onBindViewHolder(celda: Celda, posicion: Int) = celda.pinta(gente[posicion])

    override fun getItemCount() = gente.size

    inner class Celda(private val c: CeldaPersonaBinding) : RecyclerView.ViewHolder(c.root) {
        fun pinta(p: Persona) {
            c.nombre.text = p.nombre
            // A null character gives empty text. A null or blank one also hides the line, so the
            // layout doesn't keep an empty gap.
            c.papel.text = p.personaje.orEmpty()
            c.papel.visibility = if (p.personaje.isNullOrBlank()) View.GONE else View.VISIBLE

            val sesion = Sesiones.actual
            val foto = p.imagenId
            if (sesion != null && foto != null) {
                c.foto.load(Imagenes.caratula(c.root.context, sesion, foto, 68))
            } else {
                // This cancels a pending load from the cell's previous person, so a recycled cell
                // can't show someone else's photo.
                c.foto.dispose()
                c.foto.setImageDrawable(null) // sin foto se queda el fondo del cuadro
            }
        }
    }
}
