package tv.cove.ui

import android.widget.TextView
import tv.cove.core.PruebaConexion
import tv.cove.core.modelo.Sesion

/** Mide la velocidad de la conexión con el servidor y la deja en el panel. */
private suspend fun ReproduccionActivity.muestraEstadisticas(sesion: Sesion, velocidad: TextView) {
    // The callback shows intermediate progress while measuring; the final result overwrites it
    // below.
    val r = PruebaConexion.mide(sesion) {
        velocidad.text = "${getString(R.string.estadisticas_midiendo)} · $it"
    }
    velocidad.isEnabled = true
    // Speed is shown rounded to whole megabits, e.g. 23.6 becomes "24".
    velocidad.text = if (r.valido) getString(R.string.estadisticas_velocidad_hecha, "%.0f".format(r.megabitsPorSegundo))
    else getString(R.string.estadisticas_velocidad_falla)
}
