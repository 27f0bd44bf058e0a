package tv.cove.player

/**
 * Una pista según la ve el _motor_: su id y su rótulo crudo.
 */
data class PistaMotor(
    /** Id de la pista en el motor. */
    val id: Int,
    /** Rótulo crudo de la pista. */
    val nombre: String,
    /** Si la pista está seleccionada. */
    val seleccionada: Boolean,
)
