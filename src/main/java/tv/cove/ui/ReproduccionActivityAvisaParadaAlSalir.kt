package tv.cove.ui

import tv.cove.core.Sesiones
import tv.cove.core.modelo.Sesion

/** Avisa al servidor de la parada. Lleva la posición actual; un fallo se ignora. */
private suspend fun ReproduccionActivity.avisaParadaAlSalir(sesion: Sesion, posicion: Long) {
    // Any failure, including building the state, is swallowed so leaving playback never fails
    // because of this notice.
    runCatching { Sesiones.servidor().avisaParada(sesion, estadoActual(posicion, false)) }
}
