package tv.cove.core.modelo

/**
 * Error devuelto por el servidor; [codigo] es opcional.
 */
class ErrorServidor(
    mensaje: String,
    val codigo: Int? = null,
    causa: Throwable? = null,
) : Exception(mensaje, causa)
