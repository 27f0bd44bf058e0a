package tv.cove.player

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.Display
import kotlin.math.abs

/**
 * Frecuencia de pantalla a juego con el vídeo: pone el panel en un modo cuya
 * frecuencia sea múltiplo de los fps del vídeo y lo devuelve al original al salir.
 */
object Frecuencia {

    private const val ETIQUETA = "Cove/Frecuencia"

    /** Por debajo de esto no se toca la pantalla. */
    private const val FPS_MINIMO = 10.0

    // Margen admitido en Hz por cada repetición de cuadro.
    private const val MARGEN_HZ = 0.01

    /** El modo original del panel, para volver a él al salir. */
    private var modoOriginal: Int? = null

    /**
     * Lleva la pantalla a un modo cuya frecuencia sea múltiplo de la del vídeo.
     *
     * @return los Hz de la pantalla, o null si no se cambió nada (el panel no
     *   tiene un modo válido, falló el cambio, o el vídeo va muy lento).
     */
    fun ajusta(actividad: Activity, fps: Double?): Float? {
        // Slow video (under 10 fps) or unknown fps never touches the display, so no original mode
        // is saved for it.
        if (fps == null || fps < FPS_MINIMO) return null
        val ventana = actividad.window ?: return null

        val pantalla = pantallaDe(actividad) ?: return null
        val modos = runCatching { pantalla.supportedModes }.getOrNull() ?: return null
        val actual = pantalla.mode ?: return null
        // Only the first call saves the mode. Later calls keep it, so restoring goes back to the
        // mode from before any change.
        if (modoOriginal == null) modoOriginal = actual.modeId

        val destino = elige(
            modos.map { Modo(it.modeId, it.physicalWidth, it.physicalHeight, it.refreshRate.toDouble()) },
            Modo(actual.modeId, actual.physicalWidth, actual.physicalHeight, actual.refreshRate.toDouble()),
            fps,
        )
        if (destino == null) {
            Log.d(ETIQUETA, "sin modo para $fps fps; se deja ${actual.refreshRate}")
            return null
        }
        // The current mode already fits, so the window is left alone and its rate is returned.
        if (destino.id == actual.modeId) return actual.refreshRate

        // If setting the preferred mode fails, null is returned, but the original mode stays saved
        // for the restore.
        runCatching {
            ventana.attributes = ventana.attributes.apply { preferredDisplayModeId = destino.id }
        }.onFailure { return null }

        Log.i(ETIQUETA, "vídeo a $fps fps → pantalla a ${destino.hz} Hz")
        return destino.hz.toFloat()
    }

    /** Vuelve al modo con el que se entró. */
    fun restaura(actividad: Activity) {
        val original = modoOriginal ?: return
        // Cleared before restoring, so a second call does nothing, even if this restore fails.
        modoOriginal = null
        runCatching {
            val ventana = actividad.window ?: return
            ventana.attributes = ventana.attributes.apply { preferredDisplayModeId = original }
        }
    }

    /**
     * Elige el modo.
     */
    internal fun elige(modos: List<Modo>, actual: Modo, fps: Double): Modo? {
        // Solo se cambia la frecuencia, nunca la resolución.
        val misma = modos.filter { it.ancho == actual.ancho && it.alto == actual.alto }
        // No mode has the current resolution, so there is nothing to switch to.
        if (misma.isEmpty()) return null

        val candidatos = misma.filter { esMultiplo(it.hz, fps) }
        // El de menor frecuencia.
        return candidatos.minByOrNull { it.hz }
    }

    /**
     * ¿El panel a `hz` es un múltiplo entero de `fps`?
     *
     * Se redondea cuántas veces cabe `fps` en `hz` y se admite un error de
     * [MARGEN_HZ] por cada repetición.
     */
    internal fun esMultiplo(hz: Double, fps: Double): Boolean {
        // A panel slower than the video cannot show each frame even once.
        if (hz < fps - MARGEN_HZ) return false
        // Example: 119.88 Hz and 23.976 fps round to 5 repeats, with no error, so it matches. 60
        // Hz rounds to 3 repeats (71.928), which is far off, so it is rejected.
        val veces = Math.round(hz / fps)
        if (veces < 1) return false
        // The allowed error grows with the repeats: 5 repeats allow 0.05 Hz.
        return abs(hz - veces * fps) <= veces * MARGEN_HZ
    }

    @Suppress("DEPRECATION")
    private fun pantallaDe(actividad: Activity): Display? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) actividad.display
        else actividad.windowManager.defaultDisplay
}
