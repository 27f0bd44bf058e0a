package tv.cove.core.modelo

/**
 * Un bloque de la portada: una o varias bibliotecas que se presentan juntas como una única estantería.
 *
 * Con [abarcaTodo] el bloque reúne todas las bibliotecas candidatas, sin que se haya apartado ninguna.
 */
data class BloquePortada(
    /** Etiqueta legible del bloque ("4K", "HD"…); `null` cuando no se parte por calidad. */
    val rotulo: String?,
    /** Identificadores de biblioteca cuyo contenido se funde en este bloque. */
    val bibliotecaIds: List<String>,
    /** Si el bloque lo abarca todo (todas las bibliotecas de películas y series). */
    val abarcaTodo: Boolean = false,
)
