package tv.cove.ui

import androidx.recyclerview.widget.RecyclerView
import tv.cove.ui.databinding.RotuloCalidadBinding

/** Pinta el texto de un bloque [Bloque.Rotulo]. */
class VistaRotulo(
    private val c: RotuloCalidadBinding,
) : RecyclerView.ViewHolder(c.root) {

    /**
     * Binds one Rotulo block; called again whenever a recycled holder is reused.
     */
    fun pinta(bloque: Bloque.Rotulo) {
        c.rotulo.text = bloque.texto
    }
}
