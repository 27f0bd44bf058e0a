package tv.cove.core.ficheros

/**
 * Ficha extraída de un `.nfo`. Funciona para películas y series: las series llevan
 * además título de serie y, si es episodio, temporada/episodio. Todo opcional.
 */
data class FichaNfo(
    val titulo: String? = null,
    val tituloOriginal: String? = null,
    val anio: Int? = null,
    val sinopsis: String? = null,
    val nota: Double? = null,
    /** Minutos de duración. */
    val duracionMin: Int? = null,
    val generos: List<String> = emptyList(),
    val estudios: List<String> = emptyList(),
    // Ids de metadatos.
    val tmdb: String? = null,
    val imdb: String? = null,
    val tvdb: String? = null,
    // Solo episodios de serie.
    val temporada: Int? = null,
    val episodio: Int? = null,
    /** Nombre de la serie cuando el .nfo es de episodio. */
    val tituloSerie: String? = null,
)
