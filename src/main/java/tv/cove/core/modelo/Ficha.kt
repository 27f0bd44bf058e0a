package tv.cove.core.modelo

/**
 * Unidad de contenido de la biblioteca. Un episodio lleva [serieId]/[temporada]/[episodio].
 * Los tiempos van en ms.
 */
data class Ficha(
    val id: String,
    val titulo: String,
    val tipo: TipoFicha,
    val anio: Int? = null,
    val sinopsis: String? = null,
    val duracionMs: Long? = null,
    val posicionMs: Long = 0,            // reanudación; 0 = sin empezar
    val vista: Boolean = false,
    val favorita: Boolean = false,
    val imagenPrincipalId: String? = null,
    val imagenFondoId: String? = null,
    val serieId: String? = null,
    val serieTitulo: String? = null,
    val temporada: Int? = null,
    val episodio: Int? = null,
    val fuentes: List<FuenteMedia> = emptyList(),
    val generos: List<String> = emptyList(),
    val reparto: List<Persona> = emptyList(),
    val valoracion: Double? = null,
    val clasificacion: String? = null,
    val anadidoEn: String? = null,
    val trailerUrl: String? = null,
    val logoId: String? = null,
) {
    /** 0..1 de progreso de reanudación, si hay duración conocida; 0 en caso contrario. */
    val progreso: Float
        get() = if (duracionMs != null && duracionMs > 0) (posicionMs.toFloat() / duracionMs).coerceIn(0f, 1f) else 0f
}
