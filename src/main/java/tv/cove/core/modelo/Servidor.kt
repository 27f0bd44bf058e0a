package tv.cove.core.modelo

import kotlinx.serialization.Serializable

/** Un servidor multimedia: dirección base, nombre visible, identidad y familia. */
@Serializable
data class Servidor(
    val url: String,
    val nombre: String,
    /** Identificador de la instalación (o la URL cuando no se conoce). */
    val identidad: String,
    val tipo: TipoServidor,
)
