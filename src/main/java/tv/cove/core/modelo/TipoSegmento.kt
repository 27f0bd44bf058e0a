package tv.cove.core.modelo

/** Lo que se puede saltar: la intro, el resumen de lo anterior y los créditos. */
enum class TipoSegmento { INTRO, RESUMEN, CREDITOS }
