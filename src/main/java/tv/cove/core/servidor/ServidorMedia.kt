package tv.cove.core.servidor

import tv.cove.core.modelo.Biblioteca
import tv.cove.core.modelo.DatosSegmentos
import tv.cove.core.modelo.ErrorServidor
import tv.cove.core.modelo.EstadoReproduccion
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.PeticionReproduccion
import tv.cove.core.modelo.SeccionInicio
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoImagen

/**
 * Contrato común con los backends de medios (Emby y Jellyfin).
 *
 * La interfaz de la aplicación pasa por aquí en lugar de llamar a las APIs de los
 * servidores, de modo que lo específico de cada uno (rutas, campos de respuesta,
 * autenticación) queda aislado. Cada llamada recibe la sesión por parámetro.
 */
interface ServidorMedia {

    /** Verifica que el servidor responde y detecta su versión y nombre. No necesita login. */
    suspend fun comprobar(): InfoServidor

    /** Inicia sesión con nombre de usuario y contraseña. */
    @Throws(ErrorServidor::class)
    suspend fun autenticar(usuario: String, clave: String): Sesion

    /** Las bibliotecas visibles para este usuario (películas, series, música, etc.). */
    suspend fun bibliotecas(sesion: Sesion): List<Biblioteca>

    /** Elementos de una biblioteca, paginados y con filtros. */
    suspend fun contenido(
        sesion: Sesion,
        bibliotecaId: String? = null,
        tipos: Set<TipoFicha> = emptySet(),
        ordenarPor: Orden = Orden.NOMBRE,
        desde: Int = 0,
        limite: Int = 60,
        filtros: Filtros = Filtros(),
        recursivo: Boolean = true,
    ): PaginaContenido

    /**
     * The detail of a single item. Callers must handle two separate outcomes: a null result, and a
     * thrown ErrorServidor.
     */
    @Throws(ErrorServidor::class)
    suspend fun detalle(sesion: Sesion, fichaId: String): Ficha?

    /** Temporadas de una serie. */
    suspend fun temporadas(sesion: Sesion, serieId: String): List<Ficha>

    /** Episodios de una serie, opcionalmente de una temporada concreta. */
    suspend fun episodios(sesion: Sesion, serieId: String, temporadaId: String? = null): List<Ficha>

    /** Similares para una ficha. */
    suspend fun similares(sesion: Sesion, fichaId: String, limite: Int = 12): List<Ficha>

    /** Géneros que existen en la biblioteca(s). */
    suspend fun generos(sesion: Sesion, bibliotecaId: String? = null): List<String>

    /** Estudios (Studios) del servidor. */
    suspend fun estudios(sesion: Sesion, limite: Int = 3000): List<String> = emptyList()

    /** URL para pedir una imagen al servidor. No descarga nada: la genera el cliente de imágenes. */
    fun urlImagen(sesion: Sesion, imagenId: String, tipo: TipoImagen, anchoMax: Int = 400): String

    /** Resuelve qué URL de stream pedir, según el dispositivo. */
    suspend fun preparaReproduccion(
        sesion: Sesion,
        ficha: Ficha,
        capacidades: Capacidades,
        posicionMs: Long = 0,
    ): PeticionReproduccion

    /** Avisos de inicio, progreso y parada de la reproducción al servidor. */
    suspend fun avisaInicio(sesion: Sesion, estado: EstadoReproduccion): Boolean

    /**
     * Reports playback progress using the same EstadoReproduccion as the start and stop notices,
     * so the three stay consistent for the server.
     */
    suspend fun avisaProgreso(sesion: Sesion, estado: EstadoReproduccion): Boolean

    /**
     * Reports that playback stopped. It closes what avisaInicio opened, so it should be sent with
     * the state at the moment of stopping.
     */
    suspend fun avisaParada(sesion: Sesion, estado: EstadoReproduccion): Boolean

    /** Qué hay empezado y sin terminar. */
    suspend fun continuarViendo(sesion: Sesion, limite: Int = 20): List<Ficha>

    /** Secciones de la pantalla de inicio. */
    suspend fun seccionesInicio(sesion: Sesion): List<SeccionInicio>

    /** El contenido de UNA sección concreta — la que abre «Todo ▸». */
    suspend fun contenidoDeSeccion(sesion: Sesion, seccion: SeccionInicio, limite: Int = 30): List<Ficha>

    /** Los elementos destacados. */
    suspend fun destacados(sesion: Sesion, limite: Int = 8): List<Ficha>

    /** Marcar y desmarcar como visto.
     *  Devuelve true si el servidor acepta el cambio. */
    suspend fun marcaVisto(sesion: Sesion, fichaId: String, visto: Boolean): Boolean

    /** Lo mismo, pero para favoritos. */
    suspend fun marcaFavorito(sesion: Sesion, fichaId: String, favorito: Boolean): Boolean

    /** Borra el progreso de la reproducción para que la ficha deje de aparecer en continuar viendo. */
    suspend fun olvidaProgreso(sesion: Sesion, ficha: Ficha): Boolean

    /**
     * An overload that takes only the id. It serves callers that have no Ficha at hand, with the
     * same aim of removing the item from continue watching.
     */
    suspend fun olvidaProgreso(sesion: Sesion, fichaId: String): Boolean

    /** Lo último añadido, opcionalmente de una biblioteca concreta. */
    suspend fun ultimasIncorporaciones(sesion: Sesion, bibliotecaId: String? = null, limite: Int = 20): List<Ficha>

    /** Búsqueda por término contra el servidor. */
    suspend fun buscar(sesion: Sesion, termino: String, limite: Int = 40, bibliotecaId: String? = null, esColeccion: Boolean = false): List<Ficha>

    /** Segmentos del episodio (intro, créditos, resumen) para los atajos de salto. */
    suspend fun datosDeSegmentos(sesion: Sesion, ficha: Ficha): DatosSegmentos

    /** El siguiente a ver de una serie, para el autoplay del siguiente capítulo.
     *  null cuando no lo hay. */
    suspend fun siguientePorVer(sesion: Sesion, serieId: String): Ficha? = null

    /** A qué biblioteca pertenece una ficha. null si no se sabe. */
    suspend fun bibliotecaDe(sesion: Sesion, fichaId: String): String?
}
