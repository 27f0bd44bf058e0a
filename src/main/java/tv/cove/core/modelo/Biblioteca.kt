package tv.cove.core.modelo

/** Una biblioteca del servidor (carpeta raíz de películas, series…). */
data class Biblioteca(
    val id: String,
    val nombre: String,
    val tipo: TipoBiblioteca,
    /** Identificador de la imagen de la biblioteca, si el servidor la tiene. */
    val imagenId: String? = null,
)
