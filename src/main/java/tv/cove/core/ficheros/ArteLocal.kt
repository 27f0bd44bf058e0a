package tv.cove.core.ficheros

/**
 * Arte local descubierto junto al archivo: rutas a ficheros de imagen, o null
 * cuando no se encontró ninguno de ese tipo.
 */
data class ArteLocal(
    /** Póster o portada. */
    val poster: String? = null,
    /** Imagen de fondo. */
    val fondo: String? = null,
    /** Logotipo. */
    val logo: String? = null,
    /** Banner. */
    val banner: String? = null,
    /** Miniatura por episodio. */
    val miniatura: String? = null,
) {
    /**
     * True when at least one kind of art was found; an empty default instance gives false.
     */
    val hayAlgo get() = poster != null || fondo != null || logo != null ||
        banner != null || miniatura != null
}
