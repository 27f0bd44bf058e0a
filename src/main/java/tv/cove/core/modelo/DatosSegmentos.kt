/*
 * Groups a chapter list with optional tmdb, tvdb and imdb strings.
 */
package tv.cove.core.modelo

data class DatosSegmentos(
    val capitulos: List<Capitulo> = emptyList(),
    val tmdb: String? = null,
    val tvdb: String? = null,
    val imdb: String? = null,
)
