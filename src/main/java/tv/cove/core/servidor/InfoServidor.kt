package tv.cove.core.servidor

import tv.cove.core.modelo.TipoServidor

/**
 * Datos del servidor para pintarlo en la UI.
 */
data class InfoServidor(
    val nombre: String,
    val version: String,
    val tipo: TipoServidor,
    /** Identificador único de la instalación, si el servidor lo da. */
    val id: String? = null,
)
