/*
 * Tests plan choice after sign-in: one signs in through the trial path and checks that the pairing
 * screen follows and that the stored subscription is the trial, ending a year after the choice and
 * not renewing. The other signs in without choosing a plan and checks that a fresh launch lands on
 * the plans again. Each test shares one Puesta, closed afterwards.
 */
package tv.cove.ui

import android.view.ViewGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.cove.Puesta
import tv.cove.Puesta.Companion.escribe
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.vista
import tv.cove.core.cuenta.Cuentas
import tv.cove.core.cuenta.Plan
import tv.cove.tele.EmparejarTvActivity

/** Job 3: choosing a plan starts the trial year and goes on to adding a source; without it the licence check stays. */
@RunWith(RobolectricTestRunner::class)
class PlanesTest {
    private val puesta = Puesta()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A year of 365 days in milliseconds: 365 × 86,400,000 = 31,536,000,000.
     */
    private val anio = 365L * 86_400_000L

    @After
    fun para() = puesta.close()

    @Test
    fun elegirUnPlanEmpiezaLaPruebaYPideUnaFuente() {
        // The two readings bracket the call, so the trial's end must fall between antes + anio and
        // despues + anio.
        val antes = System.currentTimeMillis()
        val siguiente = Puesta.entraConPrueba()
        val despues = System.currentTimeMillis()
        assertTrue(siguiente is EmparejarTvActivity)
        val suscripcion = Cuentas.recupera(app)!!.suscripcion
        assertEquals(Plan.PRUEBA, suscripcion.plan)
        assertTrue(suscripcion.hasta in antes + anio..despues + anio)
        assertFalse(suscripcion.renueva)
    }

    @Test
    fun sinElegirPlanSeVuelveAPlanes() {
        val bienvenida = Puesta.lanza()
        pulsa(bienvenida, R.id.botonEntrar)
        val login = sigue(bienvenida)!!
        escribe(login, R.id.campoCorreo, "luis@correo.example")
        escribe(login, R.id.campoClave, "clave-luis-2")
        pulsa(login, R.id.botonEntrar)
        val planes = sigue(login)!!
        assertTrue(planes is PlanesActivity)
        // The plans list holds three children.
        assertEquals(3, vista<ViewGroup>(planes, R.id.planes).childCount)
        // The accounts service only knows unpaid subscriptions: starting again lands on the plans once more.
        assertTrue(Puesta.lanza() is PlanesActivity)
        // The stored account still has no plan.
        assertEquals(Plan.NINGUNO, Cuentas.recupera(app)!!.suscripcion.plan)
    }
}
