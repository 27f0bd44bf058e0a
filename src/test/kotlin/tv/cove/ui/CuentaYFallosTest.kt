/*
 * Drives the account screen and the crash report through real activities under Robolectric, each
 * test with its own Puesta fixture that para closes afterwards. Account tests reach CuentaActivity
 * through abreCuenta from the catalogue that Puesta.conecta opens. Crash tests throw on a separate
 * thread with cae and then check which screen shows the report and whether Fallos keeps or drops
 * it after each button. In every test the crash is recorded before the screen expected to show it
 * is opened.
 */
package tv.cove.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.cove.Puesta
import tv.cove.Puesta.Companion.dialogo
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.textos
import tv.cove.Puesta.Companion.vista
import tv.cove.core.Fallos
import tv.cove.tele.EmparejarTvActivity

/** Jobs 17 and 19: the account screen, and a crash caught and shown on the next start. */
@RunWith(RobolectricTestRunner::class)
class CuentaYFallosTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh fixture.
     */
    private val puesta = Puesta()
    /**
     * The application is shared by the clipboard reads, the Fallos calls and shadowOf checks on
     * started activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun para() = puesta.close()

    // ── Job 17: the account screen

    @Test
    fun pantallaDeCuentaYCierreDeSesion() {
        val cuenta = abreCuenta(Puesta.conecta(puesta))
        assertEquals("ana", texto(cuenta, R.id.usuario))
        assertEquals(puesta.urlMedia, texto(cuenta, R.id.servidor))
        assertEquals("Versión 0.9.2", texto(cuenta, R.id.version))
        // No crash is recorded in this test, so the crash row stays hidden.
        assertFalse(vista<View>(cuenta, R.id.ultimoFallo).isShown)
        assertEquals("Actualizaciones: estables", texto(cuenta, R.id.canal))

        pulsa(cuenta, R.id.botonSalir)
        pulsa(dialogo("¿Cerrar la sesión en este aparato?")!!, DialogInterface.BUTTON_POSITIVE)
        // Back to the connection screen, which, with the source still saved, hands over to choosing it.
        assertEquals(ConexionActivity::class.java.name, shadowOf(app).peekNextStartedActivity().component!!.className)
        // The first intent recorded names ConexionActivity, yet the activity sigue returns is
        // AccesoActivity, which is the hand-over described above.
        assertTrue(sigue(cuenta) is AccesoActivity)
        // The session stays closed: the next start does not reach the catalogue.
        assertTrue(Puesta.lanza() is AccesoActivity)
    }

    @Test
    fun canalDeActualizaciones() {
        val cuenta = abreCuenta(Puesta.conecta(puesta))
        pulsa(cuenta, R.id.canal)
        val aPruebas = dialogo("Pasar a pruebas")!!
        // Only the switch to test builds carries the warning text; the way back is checked below
        // for its absence.
        assertTrue(textos(aPruebas).contains(cuenta.getString(R.string.canal_aviso)))
        pulsa(aPruebas, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Actualizaciones: de prueba", texto(cuenta, R.id.canal))
        // Confirming also moves Config.urlVersiones to the fixture's test-channel URL, and the way
        // back restores the stable one.
        assertEquals(puesta.versiones.urlPrueba, Config.urlVersiones)

        pulsa(cuenta, R.id.canal)
        val aEstables = dialogo("Volver a estables")!!
        assertFalse(textos(aEstables).contains(cuenta.getString(R.string.canal_aviso)))
        pulsa(aEstables, DialogInterface.BUTTON_POSITIVE)
        assertEquals("Actualizaciones: estables", texto(cuenta, R.id.canal))
        assertEquals(puesta.versiones.urlEstable, Config.urlVersiones)
    }

    @Test
    fun ultimoFalloYRastroEnLaCuenta() {
        val catalogo = Puesta.conecta(puesta)
        // cae joins the throwing thread, so the uncaught exception has been handled by the time
        // Fallos.apunta and abreCuenta run.
        cae("fallo de prueba")
        Fallos.apunta(app, "apunte de prueba")
        val cuenta = abreCuenta(catalogo)

        vista<View>(cuenta, R.id.ultimoFallo).performClick()
        val fallo = dialogo("La app se cerró por un fallo")!!
        assertTrue(textos(fallo).any { "IllegalStateException: fallo de prueba" in it })
        pulsa(fallo, DialogInterface.BUTTON_POSITIVE)
        // On the account screen the positive button copies the report; the check just below shows
        // it is kept.
        assertTrue(portapapeles().contains("fallo de prueba"))
        assertTrue(Fallos.ultimo(app) != null) // copying keeps it
        vista<View>(cuenta, R.id.ultimoFallo).performClick()
        // Closing the same dialog with the negative button is followed, on reopening, by a screen
        // without the crash row.
        pulsa(dialogo("La app se cerró por un fallo")!!, DialogInterface.BUTTON_NEGATIVE)

        pulsa(cuenta, R.id.verRastro)
        val rastro = dialogo("Rastro")!!
        assertTrue(textos(rastro).any { "apunte de prueba" in it })
        pulsa(rastro, DialogInterface.BUTTON_NEGATIVE)

        // Reopened, the screen has neither the crash nor the trace left.
        cuenta.finish()
        val otra = abreCuenta(catalogo)
        assertFalse(vista<View>(otra, R.id.ultimoFallo).isShown)
        assertFalse(vista<View>(otra, R.id.verRastro).isShown)
    }

    // ── Job 19: a crash caught and shown on the next start

    @Test
    fun laCaidaSeEnsenaEnElSiguienteArranque() {
        Puesta.entraConPrueba()
        cae("caída de prueba")

        val emparejar = Puesta.lanza()
        assertTrue(emparejar is EmparejarTvActivity)
        val fallo = dialogo("La app se cerró por un fallo")!!
        // The report text opens with the app name and its version before the exception line.
        assertTrue(textos(fallo).any { it.startsWith("Cove 0.9.2") && "IllegalStateException: caída de prueba" in it })
        // At start-up the positive button discards the report, unlike on the account screen where
        // it copies it.
        pulsa(fallo, DialogInterface.BUTTON_POSITIVE) // Descartar

        assertNull(Fallos.ultimo(app))
        val otra = Puesta.lanza()
        assertTrue(otra is EmparejarTvActivity)
        // After the discard the launch reaches the pairing screen again, with its manual button
        // showing.
        assertTrue(vista<View>(otra, R.id.botonManual).isShown)
    }

    @Test
    fun elFormularioTambienLaEnsenaYLaCopia() {
        val emparejar = Puesta.entraConPrueba()
        cae("caída de prueba")
        pulsa(emparejar, R.id.botonManual)
        val conexion = sigue(emparejar)!!
        assertTrue(conexion is ConexionActivity)
        // On the connection form the positive button copies the report and also clears it, as the
        // next two checks show.
        pulsa(dialogo("La app se cerró por un fallo")!!, DialogInterface.BUTTON_POSITIVE) // Copiar
        assertTrue(portapapeles().contains("IllegalStateException: caída de prueba"))
        assertNull(Fallos.ultimo(app))
    }

    /** An uncaught crash on a thread of the app. */
    private fun cae(mensaje: String) = Thread { throw IllegalStateException(mensaje) }.run { start(); join() }

    private fun abreCuenta(catalogo: Activity): Activity {
        pulsa(catalogo, R.id.botonCuenta)
        return sigue(catalogo)!!.also { assertTrue(it is CuentaActivity) }
    }

    private fun texto(a: Activity, id: Int) = vista<TextView>(a, id).text.toString()

    /**
     * With an empty clipboard this gives an empty string, so a contains check fails instead of
     * throwing.
     */
    private fun portapapeles(): String =
        app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString().orEmpty()
}
