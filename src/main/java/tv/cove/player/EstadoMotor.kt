/*
 * A closed set of playback engine states, so a when expression can match every case without an
 * else branch.
 */
package tv.cove.player

/** Estado del motor de reproducción. */
sealed interface EstadoMotor {
    data object Preparando : EstadoMotor
    data object Cargando : EstadoMotor
    data object Reproduciendo : EstadoMotor
    data object Pausado : EstadoMotor
    data object Terminado : EstadoMotor
    /**
     * This is the only state that carries data, the text of the failure reason.
     */
    data class Fallo(val motivo: String) : EstadoMotor
}
