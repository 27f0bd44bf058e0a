package tv.cove.core.cuenta

import kotlinx.serialization.Serializable

/** La cuenta de Cove de quien usa la app, con su suscripción. */
@Serializable
data class Cuenta(
    val id: String,
    val correo: String,
    val nombre: String,
    /** Token del servicio de cuentas; vacío en las cuentas locales. */
    val token: String = "",
    val suscripcion: Suscripcion = Suscripcion(),
)
