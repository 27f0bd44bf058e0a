package tv.cove.core.modelo

/**
 * Todo lo necesario para reproducir: una URL y, si hace falta, cabeceras HTTP que el motor de
 * reproducción debe aplicar a sus peticiones.
 */
data class PeticionReproduccion(
    val url: String,
    val directo: Boolean,
    val posicionInicialMs: Long = 0,
    /** Cabeceras HTTP que se envían con cada petición de la URL. Vacío si no hacen falta. */
    val cabeceras: Map<String, String> = emptyMap(),
    /** Id de la sesión de reproducción. Vacío si el flujo no tiene sesión. */
    val sesionReproduccionId: String = "",
    /** Id de la fuente que dio la URL. Vacío si no trae id. */
    val fuenteId: String = "",
)
