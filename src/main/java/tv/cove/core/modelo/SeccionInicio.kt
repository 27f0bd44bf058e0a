package tv.cove.core.modelo

/** Una sección de la pantalla de inicio, tal como la declara el servidor (o la deduce el cliente). */
data class SeccionInicio(
    val id: String,
    val titulo: String,
    val tipo: TipoSeccion,
)
