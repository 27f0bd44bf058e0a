package tv.cove.core.modelo

/**
 * Una pista del archivo tal como la entrega la fuente.
 */
data class Pista(
    val indice: Int,
    val clase: ClasePista,
    /** Códec del flujo, o null si el medio no lo declara. */
    val codec: String?,
    /** Código o nombre de idioma tal como lo entrega la fuente, o null. */
    val idioma: String? = null,
    val titulo: String? = null,
    val canales: Int? = null,
    val predeterminada: Boolean = false,
    val forzada: Boolean = false,
    /** Pista de imagen; no se muestra como vídeo. */
    val esImagen: Boolean = false,
    /** Tamaño y profundidad de color del vídeo; nulos si el medio no lo declara. */
    val ancho: Int? = null,
    val altura: Int? = null,
    val bitsPorColor: Int? = null,
    /** Rango/transferencia del vídeo, crudo. */
    val rango: String? = null,
    val fps: Double? = null,
)
