package tv.cove.core.modelo

/** Clase de una sección de la pantalla de inicio. */
enum class TipoSeccion { CONTINUAR, FAVORITOS, ULTIMOS, SIGUIENTES, BIBLIOTECA }
