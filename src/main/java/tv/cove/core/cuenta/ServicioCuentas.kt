package tv.cove.core.cuenta

/** El contrato de las cuentas. */
interface ServicioCuentas {
    /**
     * The result cannot be null, so failures must be thrown.
     */
    suspend fun entra(correo: String, clave: String): Cuenta
    suspend fun crea(correo: String, clave: String): Cuenta

    /** Devuelve la misma sesión con la suscripción al día. */
    suspend fun refresca(cuenta: Cuenta): Cuenta
}
