package tv.cove.core.modelo

/** Una persona vinculada a la obra; [imagenId] sirve para pedir su retrato. */
data class Persona(
    val id: String,
    val nombre: String,
    val papel: String?,      // papel en la obra; puede ser null
    val personaje: String?,  // nombre del personaje, si se conoce
    val imagenId: String?,   // id para pedir el retrato; null si no lo hay
)
