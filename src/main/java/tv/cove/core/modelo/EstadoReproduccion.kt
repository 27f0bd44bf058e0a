package tv.cove.core.modelo

/**
 * Estado de reproducción capturado.
 */
data class EstadoReproduccion(
    val fichaId: String,
    val fuenteId: String,
    val sesionReproduccionId: String,
    val posicionMs: Long,
    val pausado: Boolean = false,
    val directo: Boolean = true,
)
