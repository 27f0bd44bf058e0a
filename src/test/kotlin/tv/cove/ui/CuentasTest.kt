/*
 * Runs sign-in and sign-up through the welcome screen against the accounts server of the Puesta
 * fixture. formulario launches the app, expects BienvenidaActivity and opens LoginActivity in
 * sign-in or create mode, and envia fills both fields and presses the single submit button. Each
 * result is checked three ways: the next activity, the account Cuentas.recupera finds saved, and
 * the requests and accounts puesta.cuentas records.
 */
package tv.cove.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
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
import tv.cove.Puesta.Companion.escribe
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.vista
import tv.cove.core.cuenta.Cuentas
import tv.cove.core.cuenta.Plan

/** Job 2: sign in to an account of the accounts stand-in, or create one, from the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class CuentasTest {
    private val puesta = Puesta()
    /**
     * Being a getter, app is looked up afresh at each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun para() = puesta.close()

    /** Welcome → "Entrar" (or "Crear cuenta") → the sign-in form. */
    private fun formulario(crear: Boolean = false): Activity {
        val bienvenida = Puesta.lanza()
        assertTrue(bienvenida is BienvenidaActivity)
        // Both welcome buttons lead to the same LoginActivity; only the button pressed sets its
        // mode.
        pulsa(bienvenida, if (crear) R.id.botonCrear else R.id.botonEntrar)
        return sigue(bienvenida)!!.also { assertTrue(it is LoginActivity) }
    }

    private fun envia(login: Activity, correo: String, clave: String) {
        escribe(login, R.id.campoCorreo, correo)
        escribe(login, R.id.campoClave, clave)
        // The same button id serves both modes; only its label changes when creating.
        pulsa(login, R.id.botonEntrar)
    }

    @Test
    fun entraYPasaAPlanes() {
        val login = formulario()
        envia(login, "ana@correo.example", "clave-ana-1")
        val planes = sigue(login)
        assertTrue(planes is PlanesActivity)
        // The form finishes as plans opens, so going back does not return to it.
        assertTrue(login.isFinishing)
        val cuenta = Cuentas.recupera(app)!!
        assertEquals("cta-0001", cuenta.id)
        assertEquals("Ana", cuenta.nombre)
        assertTrue(cuenta.token.isNotBlank())
        // A new session has no plan yet, which is why the next screen is the plans screen.
        assertEquals(Plan.NINGUNO, cuenta.suscripcion.plan)
    }

    @Test
    fun losCamposVaciosSeSenalanUnoTrasOtro() {
        val login = formulario()
        val correo = vista<TextInputLayout>(login, R.id.campoCorreoContenedor)
        val clave = vista<TextInputLayout>(login, R.id.campoClaveContenedor)

        pulsa(login, R.id.botonEntrar)
        assertEquals(login.getString(R.string.login_falta_correo), correo.error)
        // With both fields empty only the email is flagged; the password is checked once the email
        // is present.
        assertNull(clave.error)

        // Spaces around the address still count as an email, since the next press flags only the
        // password.
        escribe(login, R.id.campoCorreo, "  ana@correo.example ")
        pulsa(login, R.id.botonEntrar)
        assertEquals(login.getString(R.string.login_falta_clave), clave.error)

        // No request reached the server and no activity was started, so validation stopped
        // everything locally.
        assertTrue(puesta.cuentas.peticiones.isEmpty())
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun unaClaveEquivocadaSeRechazaYSeQuedaEnElFormulario() {
        val login = formulario()
        // The password differs from the one the sign-in test uses, so the server rejects it.
        envia(login, "ana@correo.example", "clave-ana-2")
        val error = vista<TextView>(login, R.id.textoError)
        espera { error.isShown }
        // In this case the form shows the no-network message.
        assertEquals(login.getString(R.string.error_sin_red), error.text.toString())
        assertTrue(vista<View>(login, R.id.botonEntrar).isEnabled)
        assertFalse(login.isFinishing)
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertNull(Cuentas.recupera(app))
        // Exactly one request was sent, and nothing was saved locally.
        assertEquals(listOf("POST /api/entrar"), puesta.cuentas.peticiones)
    }

    @Test
    fun creaUnaCuentaNuevaYPasaAPlanes() {
        val login = formulario(crear = true)
        assertEquals(login.getString(R.string.login_crear_titulo), vista<TextView>(login, R.id.titulo).text.toString())
        // Create mode changes the title and the button label, not the button id.
        assertEquals("Crear cuenta", vista<TextView>(login, R.id.botonEntrar).text.toString())
        envia(login, "nueva@correo.example", "clave-nueva-1")
        assertTrue(sigue(login) is PlanesActivity)
        // The new account reaches the server with the email and password as typed.
        assertTrue(puesta.cuentas.guardadas.any { it.correo == "nueva@correo.example" && it.clave == "clave-nueva-1" })
        assertEquals("nueva@correo.example", Cuentas.recupera(app)!!.correo)
    }
}
