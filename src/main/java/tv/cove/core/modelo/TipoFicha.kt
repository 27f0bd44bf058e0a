package tv.cove.core.modelo

/** Qué es una ficha: película, serie, temporada, episodio, colección, carpeta, foto u otra cosa. */
enum class TipoFicha { PELICULA, SERIE, TEMPORADA, EPISODIO, COLECCION, CARPETA, FOTO, OTRO }
