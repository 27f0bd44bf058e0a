package tv.cove.core.servidor

/**
 * Filtros del navegador, los mismos para todos los tipos de servidor.
 *
 * Todo vacío/null = sin filtro, que es el estado normal al entrar.
 */
data class Filtros(
    val generos: Set<String> = emptySet(),
    val estudios: Set<String> = emptySet(),
    val anioDesde: Int? = null,
    val anioHasta: Int? = null,
    /** Solo lo que aún no se ha visto. */
    val soloSinVer: Boolean = false,
    /** Solo lo que ya se ha empezado pero no se ha acabado. */
    val soloEmpezado: Boolean = false,
    /** Solo los favoritos. */
    val soloFavoritos: Boolean = false,
    /** Nota MÍNIMA de la valoración. Null = cualquiera. */
    val notaMinima: Double? = null,
    /** Altura mínima del vídeo, en píxeles. Null = cualquiera. */
    val alturaMinima: Int? = null,
) {
    /** True si hay algún filtro activo. Estudios y nota no cuentan. */
    val hayAlguno: Boolean
        get() = generos.isNotEmpty() || anioDesde != null || anioHasta != null ||
            soloSinVer || soloEmpezado || soloFavoritos || alturaMinima != null

    /** Cuántos filtros hay activos. Estudios y nota no están. */
    val cuantos: Int
        get() = generos.size + listOfNotNull(anioDesde ?: anioHasta, alturaMinima).size +
            listOf(soloSinVer, soloEmpezado, soloFavoritos).count { it }
}
