package tv.cove.player

import kotlin.math.abs

/**
 * Decide qué hacer con un salto pendiente cuando el reproductor no está en el
 * destino pedido: ya está, reintentar o rendirse.
 */
internal object SaltoPendiente {
    /** Distancia al destino que ya cuenta como llegar. */
    const val MARGEN_MS = 2_000L

    /** Intentos a partir de los cuales se deja de reintentar. */
    const val MAX_INTENTOS = 12

    /**
     * This margin is 2000 ms, wider than SaltoEnVuelo's 1500 ms.
     */
    enum class Decision {
        /** El reproductor ya está cerca del destino. */
        YA_ESTA,

        /** Aún lejos del destino: se vuelve a intentar. */
        REINTENTAR,

        /** Aún lejos del destino y sin intentos: se abandona el salto. */
        RENDIRSE,
    }

    fun decide(posicionActual: Long, destino: Long, intentos: Int): Decision = when {
        // Nearness is checked first, so a jump that has arrived is never given up even past the
        // limit.
        abs(posicionActual - destino) < MARGEN_MS -> Decision.YA_ESTA
        // With 12 attempts or more it gives up; attempts 0 to 11 retry.
        intentos >= MAX_INTENTOS -> Decision.RENDIRSE
        else -> Decision.REINTENTAR
    }
}
