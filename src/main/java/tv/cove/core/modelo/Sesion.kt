package tv.cove.core.modelo

import kotlinx.serialization.Serializable

/** Una sesión abierta en un servidor: el usuario y el token con que se firman las peticiones. */
@Serializable
data class Sesion(
    val servidor: Servidor,
    val usuarioId: String,
    val usuario: String,
    val token: String,
)
