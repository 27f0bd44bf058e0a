package tv.cove.core.modelo

/** Un capítulo del contenido. */
data class Capitulo(
    /** Nombre del capítulo, o null si no tiene. */
    val nombre: String?,
    val inicioMs: Long,
)
