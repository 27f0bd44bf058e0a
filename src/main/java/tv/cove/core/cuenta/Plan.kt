package tv.cove.core.cuenta

import kotlinx.serialization.Serializable

/** Plan vigente de la suscripción. */
@Serializable
enum class Plan { NINGUNO, PRUEBA, MENSUAL, ANUAL, PERPETUO }
