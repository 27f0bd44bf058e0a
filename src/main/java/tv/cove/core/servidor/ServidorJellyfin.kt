package tv.cove.core.servidor

import tv.cove.core.modelo.Servidor

/** Adaptador de Jellyfin. Solo cambia respecto a Emby en nomenclatura y rutas. */
class ServidorJellyfin(
    servidor: Servidor, nombreDispositivo: String, idDispositivo: String, versionApp: String
) : ServidorTipoEmby(servidor, nombreDispositivo, idDispositivo, versionApp) {
    /**
     * With an empty prefix, the routes below are used as written, with nothing put before them.
     */
    override val prefijo = ""
    /**
     * Each route is a pair of a path and its query parameters. Here the user goes in the query as
     * userId, not in the path.
     */
    override fun rutaContenido(usuarioId: String) = "Items" to mapOf("userId" to usuarioId)
    /**
     * The resume list also takes the user through the userId query parameter.
     */
    override fun rutaContinuar(usuarioId: String) = "UserItems/Resume" to mapOf("userId" to usuarioId)
    // Las bibliotecas accesibles del usuario salen de UserViews.
    override fun rutaBibliotecas(usuarioId: String) = "UserViews" to mapOf("userId" to usuarioId)
}
