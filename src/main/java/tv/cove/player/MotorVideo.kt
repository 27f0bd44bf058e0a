package tv.cove.player

import android.view.ViewGroup
import tv.cove.core.modelo.PeticionReproduccion

/**
 * El motor de vídeo con el que habla el reproductor.
 */
interface MotorVideo {
    /** Monta la superficie del vídeo dentro del contenedor que le pase el reproductor. */
    fun adjunta(contenedor: ViewGroup)

    fun carga(peticion: PeticionReproduccion)
    fun reproduce()
    fun pausa()
    fun alterna()
    /**
     * The target position is in milliseconds, the same unit as posicionMs.
     */
    fun busca(posicionMs: Long)

    /**
     * The callback receives every EstadoMotor change of the engine.
     */
    fun escucha(alCambiar: (EstadoMotor) -> Unit)
    fun suelta()

    val reproduciendo: Boolean
    val posicionMs: Long
    val duracionMs: Long

    /** Retardo del audio en milisegundos. */
    var retardoAudioMs: Long

    /** Retardo de los subtítulos en milisegundos. */
    var retardoSubtitulosMs: Long

    var velocidad: Float

    fun pistasAudio(): List<PistaMotor>
    /**
     * Takes an id from the tracks given by pistasAudio.
     */
    fun eligeAudio(id: Int)

    fun pistasSubtitulos(): List<PistaMotor>
    /**
     * Takes an id from the tracks given by pistasSubtitulos.
     */
    fun eligeSubtitulo(id: Int)

    /** Diagnóstico del motor, o null si no lo ofrece. */
    fun diagnostico(): Diagnostico? = null
}
