package tv.cove.core.cuenta

import kotlinx.serialization.Serializable

/** Estado de la suscripción/licencia del usuario en CoVe. */
@Serializable
data class Suscripcion(
    val plan: Plan = Plan.NINGUNO,
    /** Epoch ms hasta el que es válida. */
    val hasta: Long = 0L,
    val renueva: Boolean = false,
) {
    /** ¿Está vigente ahora? (la perpetua no caduca; sin plan nunca está vigente). */
    fun vigente(ahora: Long = System.currentTimeMillis()): Boolean =
        when (plan) {
            // Without a plan the subscription is never valid, whatever the stored date; the zero
            // default for hasta is never compared.
            Plan.NINGUNO -> false
            // A perpetual licence ignores hasta entirely, so its date may hold any value.
            Plan.PERPETUO -> true
            else -> ahora < hasta
        }

    /** Días restantes para mostrar ("vigente hasta X") o null si no aplica. */
    fun diasRestantes(ahora: Long = System.currentTimeMillis()): Int? =
        if (plan == Plan.PERPETUO || plan == Plan.NINGUNO) null
        else (((hasta - ahora) / 86_400_000L).toInt()).coerceAtLeast(0)

    /**
     * The trial lasts a fixed 365 days of 86,400,000 ms, ignoring leap years, and is created
     * without renewal.
     */
    companion object {
        /** Año de pruebas para un usuario nuevo, sin renovación. */
        fun enPruebas(ahora: Long = System.currentTimeMillis()) =
            Suscripcion(Plan.PRUEBA, ahora + 365L * 86_400_000L, renueva = false)
    }
}
