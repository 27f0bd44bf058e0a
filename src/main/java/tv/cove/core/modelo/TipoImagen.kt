package tv.cove.core.modelo

/** Las imágenes que se piden al servidor: carátula, fondo, logotipo y miniatura. */
enum class TipoImagen { POSTER, FONDO, LOGO, MINIATURA }
