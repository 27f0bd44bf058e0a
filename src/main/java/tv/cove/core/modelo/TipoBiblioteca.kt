package tv.cove.core.modelo

/**
 * Tipo de una biblioteca según lo declara el servidor. Solo películas y series cuentan para la
 * portada; el resto se trata igual.
 */
enum class TipoBiblioteca { PELICULAS, SERIES, MUSICA, COLECCIONES, FOTOS, MIXTA, OTRA }
