package tv.cove.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import tv.cove.core.Actualizaciones

/**
 * Aviso de versión nueva que no perturba: nunca aparece encima de una reproducción. Se vigila
 * el ciclo de vida de las actividades:
 *  - si al entrar en una pantalla hay un aviso guardado, lo enseña ahí, y si no lo hay,
 *    comprueba en segundo plano (como mucho cada minuto);
 *  - si encuentra una versión nueva, la enseña en la pantalla si sigue viva, y si no, la
 *    guarda para la siguiente.
 *
 * Un "Más tarde" no se repite durante 6 h; la versión obligatoria siempre sale.
 */
object AvisoActualizacion {

    /**
     * This is 6 × 3,600,000 = 21,600,000 ms.
     */
    private const val TRAS_RECHAZO_MS = 6L * 3_600_000L   // un "Más tarde" se respeta 6 h y vuelve
    private const val ESPERA_MS = 60_000L                  // se busca actualización como mucho cada minuto

    private var pendiente: Actualizaciones.Novedad? = null
    // La comprobación corre aquí, no en la pantalla: si esta se cierra antes, el aviso se guarda.
    private val alcance = MainScope()
    /**
     * These values live only in memory. A new process starts with no pending notice, no rejection
     * and the check due at once.
     */
    private var rechazadoEn = 0L
    private var ultimaComprobacion = 0L

    /** El usuario pulsó "Más tarde": respetarlo un rato (la obligatoria, no caduca). */
    fun rechazado() { rechazadoEn = System.currentTimeMillis() }

    /** Engancha el vigilante al ciclo de vida de todas las actividades de la app. */
    fun vigila(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(actividad: Activity) {
                // Nunca encima de una reproducción: espera a volver a la navegación.
                if (actividad is ReproduccionActivity) return

                // Prioridad 1: lo que quedó aplazado.
                val aplazada = pendiente
                // The pending notice is cleared before it is shown, so it appears only once even
                // if the user returns to another screen.
                if (aplazada != null) {
                    pendiente = null
                    Actualizador.enseña(actividad, aplazada)
                    return
                }
                // Sin aplazada: comprobar en segundo plano si toca.
                if (!tocaPreguntar()) return
                // The timestamp is recorded before launching. Further resumes within the next
                // minute do not start another check, even if this one finds nothing or fails.
                ultimaComprobacion = System.currentTimeMillis()
                // Activities that are not LifecycleOwners skip the check, but the minute has
                // already been used up.
                if (actividad !is LifecycleOwner) return
                // The check outlives this activity, so a notice found after it is destroyed is
                // kept for the next screen.
                alcance.launch {
                    val novedad = Actualizaciones.comprueba(
                        Config.urlVersiones, Config.versionCodigo, actividad
                    ) ?: return@launch
                    val ahora = System.currentTimeMillis()
                    // A mandatory version ignores the rejection. With no rejection recorded, the
                    // elapsed time far exceeds 6 h, so the notice shows.
                    val rechazadoReciente = !novedad.obligatoria && ahora - rechazadoEn < TRAS_RECHAZO_MS
                    if (rechazadoReciente) return@launch
                    // Mostrarlo ya si seguimos en una pantalla viva; si se ha cerrado
                    // mientras comprobábamos, guardarlo para la siguiente pantalla.
                    if (!actividad.isFinishing && !actividad.isDestroyed) {
                        Actualizador.enseña(actividad, novedad)
                    } else {
                        pendiente = novedad
                    }
                }
            }
            override fun onActivityCreated(actividad: Activity, estado: Bundle?) {}
            override fun onActivityStarted(actividad: Activity) {}
            override fun onActivityStopped(actividad: Activity) {}
            override fun onActivityPaused(actividad: Activity) {}
            override fun onActivitySaveInstanceState(actividad: Activity, estado: Bundle) {}
            override fun onActivityDestroyed(actividad: Activity) {}
        })
    }

    // Solo se programa una comprobación por minuto.
    private fun tocaPreguntar(): Boolean =
        System.currentTimeMillis() - ultimaComprobacion > ESPERA_MS
}
