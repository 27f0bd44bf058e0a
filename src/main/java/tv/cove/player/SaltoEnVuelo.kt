package tv.cove.player

import kotlin.math.abs

/**
 * La regla de los saltos en vuelo: mientras la posición del reproductor no haya
 * llegado cerca del destino (a [MARGEN_MS]) y no se haya agotado la paciencia, se
 * pinta el destino; si llegó o se agotó la paciencia, manda la posición real.
 */
internal object SaltoEnVuelo {
    /** Distancia al destino que ya cuenta como llegar. */
    const val MARGEN_MS = 1_500L

    /** Tiempo máximo que se espera a que el reproductor llegue al destino. */
    const val PACIENCIA_MS = 6_000L

    data class Resultado(
        /** Posición a pintar. */
        val pintar: Long,
        /** Si hay que olvidar el salto pendiente. */
        val olvidar: Boolean,
    )

    /**
     * - sin destino → la posición real, sin olvidar nada.
     * - el reproductor ya cerca del destino (a menos de 1,5 s) → la posición real, y se olvida.
     * - la paciencia se agotó → la posición real, y se olvida.
     * - en otro caso → el destino, sin olvidarlo.
     */
    fun resuelve(posicionMotor: Long, destino: Long?, pedidoEn: Long, ahora: Long): Resultado =
        when {
            /**
             * Without a pending jump nothing is forgotten, since there is nothing to forget.
             */
            destino == null -> Resultado(posicionMotor, olvidar = false)
            /**
             * Checked before patience, so a jump that lands late still counts as arrived. Example:
             * destination 60000, engine at 58600 gives 1400 < 1500, so the real position is shown.
             */
            abs(posicionMotor - destino) < MARGEN_MS -> Resultado(posicionMotor, olvidar = true)
            /**
             * Example: requested at 10000, now 16001 gives 6001 > 6000, so the real position wins;
             * exactly 6000 still shows the destination.
             */
            ahora - pedidoEn > PACIENCIA_MS -> Resultado(posicionMotor, olvidar = true)
            else -> Resultado(destino, olvidar = false)
        }
}
