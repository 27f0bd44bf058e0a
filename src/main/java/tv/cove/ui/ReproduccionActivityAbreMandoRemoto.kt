package tv.cove.ui

import tv.cove.core.Remoto
import tv.cove.core.Remoto.Orden.ALTERNAR
import tv.cove.core.Remoto.Orden.PARAR
import tv.cove.core.Remoto.Orden.PAUSAR
import tv.cove.core.Remoto.Orden.REANUDAR
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Sesion
import tv.cove.core.red.Http

/** Abre el canal remoto. Al llegar una orden, el reproductor (motor) la obedece. */
private suspend fun ReproduccionActivity.abreMandoRemoto(sesion: Sesion) {
    // The same authorization header is reused for declaring capabilities; connecting only takes
    // the session and device id.
    val cab = Http.cabeceraAutorizacion(
        Sesiones.nombreDispositivo(), Sesiones.idDispositivo(this),
        Sesiones.versionApp, sesion.token,
    )
    // Declara sus capacidades antes de conectarse.
    Remoto.declaraCapacidades(sesion, cab)
    // The callback may arrive off the main thread, so every order is handed to the UI thread
    // before touching views or the engine.
    Remoto.conecta(sesion, Sesiones.idDispositivo(this)) { orden ->
        runOnUiThread {
            when (orden) {
                PARAR -> { avisa(getString(R.string.repro_cortada)); finish() }
                // With no engine yet, pause, resume and toggle are silently dropped; only PARAR
                // acts regardless.
                PAUSAR -> motor?.pausa()
                REANUDAR -> motor?.reproduce()
                ALTERNAR -> motor?.alterna()
            }
        }
    }
}
