/*
 * Pins down the numeric rules of the player helpers SaltoEnVuelo, SaltoPendiente, Frecuencia and
 * AjusteFino through plain calls with boundary values, with no Android involved.
 */
package tv.cove.player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tv.cove.player.SaltoPendiente.Decision

/** Playback (job 14): jumps in flight, retries, refresh rate and fine adjustments. */
class ReglasPlayerTest {

    @Test
    fun unSaltoEnVueloPintaElDestinoHastaLlegarOAgotarLaPaciencia() {
        fun r(motor: Long, destino: Long?, ahora: Long) = SaltoEnVuelo.resuelve(motor, destino, pedidoEn = 10_000L, ahora = ahora)
        // With no destination, the engine's position is shown and the jump does not count as
        // arrived.
        assertEquals(SaltoEnVuelo.Resultado(5_000L, false), r(5_000L, null, 10_000L))
        // Llegado (a menos de 1,5 s) aunque la paciencia se haya agotado.
        assertEquals(SaltoEnVuelo.Resultado(58_600L, true), r(58_600L, 60_000L, 30_000L))
        // The engine is 1,500 ms short and 6,000 ms have passed since pedidoEn, so the destination
        // is still shown; one millisecond later, patience has run out and the engine position is
        // taken as arrived.
        assertEquals(SaltoEnVuelo.Resultado(60_000L, false), r(58_500L, 60_000L, 16_000L))
        assertEquals(SaltoEnVuelo.Resultado(58_500L, true), r(58_500L, 60_000L, 16_001L))
    }

    @Test
    fun unSaltoPendienteSeReintentaHasta12VecesSalvoQueYaHayaLlegado() {
        // Being 1,999 ms away counts as arrived whatever the attempt count; at 2,000 ms away, 11
        // attempts still retry and 12 give up.
        assertEquals(Decision.YA_ESTA, SaltoPendiente.decide(58_001L, 60_000L, intentos = 50))
        assertEquals(Decision.REINTENTAR, SaltoPendiente.decide(58_000L, 60_000L, intentos = 11))
        assertEquals(Decision.RENDIRSE, SaltoPendiente.decide(62_000L, 60_000L, intentos = 12))
    }

    @Test
    fun laFrecuenciaEsElMultiploMasBajoDeLaMismaResolucion() {
        val actual = Modo(1, 1920, 1080, 60.0)
        val modos = listOf(
            actual, Modo(2, 1920, 1080, 119.88), Modo(3, 1920, 1080, 47.952), Modo(4, 3840, 2160, 23.976),
            Modo(5, 1920, 1080, 23.0), Modo(6, 1920, 1080, 120.04),
        )
        // 47.952 Hz is 2 × 23.976 at the current resolution, and it is chosen over the 119.88
        // multiple and over the 4K mode.
        assertEquals(3, Frecuencia.elige(modos, actual, 23.976)?.id)
        // 5 repeticiones admiten 0,05 Hz de error: 120,04 vale para 24 fps; 23,976 Hz es más lento que 24.
        assertEquals(6, Frecuencia.elige(modos + Modo(7, 1920, 1080, 23.976), actual, 24.0)?.id)
        // No 1920×1080 mode is a multiple of 25, and the 50 Hz mode is at another resolution, so
        // both calls return null.
        assertNull(Frecuencia.elige(modos, actual, 25.0))
        assertNull(Frecuencia.elige(listOf(Modo(4, 3840, 2160, 50.0)), actual, 25.0))
    }

    @Test
    fun losRetardosSeMuevenDe50En50HastaCincoSegundos() {
        assertEquals(50L, AjusteFino.pasoRetardo(0L, haciaDelante = true))
        assertEquals(-50L, AjusteFino.pasoRetardo(0L, haciaDelante = false))
        // 4,980 + 50 would be 5,030, so the step is clamped to ±5,000.
        assertEquals(5_000L, AjusteFino.pasoRetardo(4_980L, haciaDelante = true))
        assertEquals(-5_000L, AjusteFino.pasoRetardo(-4_980L, haciaDelante = false))
    }

    @Test
    fun laVelocidadSubeEnCentesimasExactasEntreUnCuartoYCuatro() {
        var v = 1f
        // Twenty steps of 0.05 from 1 must land exactly on 2 with zero tolerance; the ends of 0.25
        // and 4 hold.
        repeat(20) { v = AjusteFino.pasoVelocidad(v, haciaDelante = true) }
        assertEquals(2f, v, 0f)
        assertEquals(0.95f, AjusteFino.pasoVelocidad(1f, haciaDelante = false), 0f)
        assertEquals(0.25f, AjusteFino.pasoVelocidad(0.25f, haciaDelante = false), 0f)
        assertEquals(4f, AjusteFino.pasoVelocidad(4f, haciaDelante = true), 0f)
    }
}
