package tv.cove.core.modelo

import kotlinx.serialization.Serializable

/** Un tramo saltable del capítulo: [inicioMs, finMs). */
@Serializable
data class Segmento(
    val tipo: TipoSegmento,
    val inicioMs: Long,
    val finMs: Long,
)
