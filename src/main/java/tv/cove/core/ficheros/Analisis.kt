package tv.cove.core.ficheros

/**
 * Resultado de analizar un nombre de archivo + su ruta.
 *
 * `episodioFinal`: cuando el archivo abarca un rango de episodios
 * (`Show.S01E01-E03.mkv`), `episodio` es el primero y `episodioFinal` el último.
 * Sin rango queda en null.
 */
data class Analisis(
    val tipo: TipoDetectado,
    val titulo: String,
    val anio: Int? = null,
    val temporada: Int? = null,
    val episodio: Int? = null,
    val episodioFinal: Int? = null,
    val tituloEpisodio: String? = null,
    val tmdb: String? = null,
    val imdb: String? = null,
    val tvdb: String? = null,
    /** Repack/edición detectada (PROPER, Remastered, Extended, …) si la hay. */
    val edicion: String? = null,
    val confianza: Confianza = Confianza.BAJA,
)
