package tv.cove.core.servidor

import tv.cove.core.modelo.Servidor

/**
 * Cliente de Emby. Hereda todo lo común de [ServidorTipoEmby]; aquí solo
 * cambian el prefijo y las rutas.
 */
class ServidorEmby(
    servidor: Servidor,
    nombreDispositivo: String,
    idDispositivo: String,
    versionApp: String,
) : ServidorTipoEmby(servidor, nombreDispositivo, idDispositivo, versionApp) {

    /**
     * Each route returns a relative path plus extra query parameters. All three maps here are
     * empty, so these calls add no query parameters.
     */
    override fun rutaContenido(usuarioId: String): Pair<String, Map<String, String>> = "Users/$usuarioId/Items" to emptyMap()
    override fun rutaContinuar(usuarioId: String): Pair<String, Map<String, String>> = "Users/$usuarioId/Items/Resume" to emptyMap()
    override fun rutaBibliotecas(usuarioId: String): Pair<String, Map<String, String>> = "Users/$usuarioId/Views" to emptyMap()
    /**
     * Identifies this client among the Emby-type servers that share the base class.
     */
    override val prefijo = "emby"
}
