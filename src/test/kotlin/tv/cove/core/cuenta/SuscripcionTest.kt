/*
 * Checks Suscripcion.vigente against its plan and its end time in milliseconds, and the trial that
 * enPruebas builds.
 */
package tv.cove.core.cuenta

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Plans (jobs 1 and 3): whether a subscription lets the app in, and the trial year. */
class SuscripcionTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val dia = 86_400_000L

    @Test
    fun sinPlanNuncaVigenteYLaPerpetuaSiempre() {
        // The plan overrides hasta: NINGUNO fails with the largest end time, and PERPETUO passes
        // with an end time of 0.
        assertFalse(Suscripcion(Plan.NINGUNO, hasta = Long.MAX_VALUE).vigente(ahora = 0L))
        assertTrue(Suscripcion(Plan.PERPETUO, hasta = 0L).vigente(ahora = Long.MAX_VALUE))
    }

    @Test
    fun unaFechadaValeHastaSuFechaSinIncluirla() {
        val mensual = Suscripcion(Plan.MENSUAL, hasta = 1_000L)
        assertTrue(mensual.vigente(ahora = 999L))
        // The end is exclusive, so the subscription stops counting at the exact millisecond of
        // hasta.
        assertFalse(mensual.vigente(ahora = 1_000L))
    }

    @Test
    fun lasPruebasDuranUnAnoDe365DiasSinRenovacion() {
        val ahora = 1_700_000_000_000L
        val prueba = Suscripcion.enPruebas(ahora)
        assertEquals(Plan.PRUEBA, prueba.plan)
        assertFalse(prueba.renueva)
        assertTrue(prueba.vigente(ahora + 365 * dia - 1))
        assertFalse(prueba.vigente(ahora + 365 * dia))
        // At the moment it is created, the trial reports the whole 365 days left.
        assertEquals(365, prueba.diasRestantes(ahora))
    }
}
