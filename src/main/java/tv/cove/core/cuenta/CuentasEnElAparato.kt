package tv.cove.core.cuenta

/**
 * Cuentas locales: no comprueba la clave y crea la cuenta a partir del correo,
 * con una suscripción de prueba.
 */
object CuentasEnElAparato : ServicioCuentas {
    override suspend fun entra(correo: String, clave: String): Cuenta = cuentaDe(correo)

    override suspend fun crea(correo: String, clave: String): Cuenta = cuentaDe(correo)

    override suspend fun refresca(cuenta: Cuenta): Cuenta = cuenta

    /**
     * The id is the lowercased, trimmed email, so case variants of one address share an id. The
     * name comes from the untrimmed input.
     */
    private fun cuentaDe(correo: String): Cuenta = Cuenta(
        id = correo.lowercase().trim(),
        correo = correo.trim(),
        nombre = correo.substringBefore('@'),
        suscripcion = Suscripcion.enPruebas(),
    )
}
