/*
 * Picks the client implementation for a Servidor by its tipo and passes the device identity
 * through unchanged; the when has to cover every TipoServidor.
 */
package tv.cove.core.servidor

import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.TipoServidor

/** Fábrica: crea el cliente adecuado según el tipo de servidor. */
object Servidores {
    fun crear(
        servidor: Servidor,
        nombreDispositivo: String,
        idDispositivo: String,
        versionApp: String,
    ): ServidorMedia = when (servidor.tipo) {
        TipoServidor.EMBY -> ServidorEmby(servidor, nombreDispositivo, idDispositivo, versionApp)
        TipoServidor.JELLYFIN -> ServidorJellyfin(servidor, nombreDispositivo, idDispositivo, versionApp)
    }
}
