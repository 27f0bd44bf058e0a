package tv.cove.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import java.net.ServerSocket
import java.net.URI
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
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.vista
import tv.cove.core.Sesiones
import tv.cove.core.modelo.TipoServidor
import tv.cove.stubs.ServidorMediaFalso
import tv.cove.tele.EmparejarTvActivity

/** Jobs 1, 5 and 6: the screen a start opens, a server added by hand, a saved source chosen. */
@RunWith(RobolectricTestRunner::class)
class ArranqueYFuentesTest {
    // The media stand-in on a port chosen here, not left to the system: it can then restart on that same port.
    private val puesta = Puesta(puerto = { if (it == "media") puertoLibre() else 0 })
    /**
     * Extra servers started by a test, stopped before puesta closes.
     */
    private val otros = mutableListOf<ServidorMediaFalso>()

    @After
    fun para() {
        otros.forEach { it.para() }
        puesta.close()
    }

    // ── Job 1: start routing

    @Test
    fun sinCuentaBienvenidaYEnPruebasSinFuenteEmparejar() {
        // With no account, a start opens the welcome screen. In trial with no source, it opens
        // pairing.
        assertTrue(Puesta.lanza() is BienvenidaActivity)
        Puesta.entraConPrueba()
        assertTrue(Puesta.lanza() is EmparejarTvActivity)
    }

    @Test
    fun conSesionCatalogoYConFuenteSinSesionElegirFuente() {
        val catalogo = Puesta.conecta(puesta)
        assertTrue(Puesta.lanza() is CatalogoActivity)
        // Adding an account is asked of the launcher (as AccesoActivity asks): pairing shows, even with a session.
        val app = RuntimeEnvironment.getApplication()
        // EXTRA_ANADIR on the launcher intent opens pairing even while a session is live.
        val anadir = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.putExtra(AccesoActivity.EXTRA_ANADIR, true)
        assertTrue(sigue(Puesta.abre(anadir)) is EmparejarTvActivity)
        // Signed out but with a source saved, a start opens the saved sources.
        cierraSesion(catalogo)
        assertTrue(Puesta.lanza() is AccesoActivity)
    }

    // ── Job 5: a server added by hand

    @Test
    fun anadeServidorAMano() {
        val conexion = formulario()
        // With an empty address, the field shows its help text as an error.
        pulsa(conexion, R.id.botonComprobar)
        assertEquals(conexion.getString(R.string.conexion_url_ayuda), vista<TextInputLayout>(conexion, R.id.campoUrlContenedor).error)

        // Nobody listening at the address: an error, and still on the address step.
        escribe(conexion, R.id.campoUrl, "127.0.0.1:${puertoLibre()}")
        pulsa(conexion, R.id.botonComprobar)
        espera { vista<View>(conexion, R.id.textoError).isShown }
        assertEquals(conexion.getString(R.string.error_sin_red), vista<TextView>(conexion, R.id.textoError).text.toString())
        assertFalse(vista<View>(conexion, R.id.campoUsuario).isShown)

        escribe(conexion, R.id.campoUrl, puesta.urlMedia)
        pulsa(conexion, R.id.botonComprobar)
        espera { vista<View>(conexion, R.id.campoUsuario).isShown }
        // The server line shows the name and the version the server reports, so the connection was
        // made.
        assertEquals("Servidor de casa · Emby 4.8.10.0 (pulsa para cambiarlo)", vista<TextView>(conexion, R.id.textoServidor).text.toString())

        escribe(conexion, R.id.campoUsuario, "ana")
        escribe(conexion, R.id.campoClave, "mala")
        pulsa(conexion, R.id.botonEntrar)
        espera { vista<View>(conexion, R.id.textoError).isShown }
        // A wrong password shows the message and stays on the form.
        assertEquals("Usuario o contraseña incorrectos.", vista<TextView>(conexion, R.id.textoError).text.toString())

        escribe(conexion, R.id.campoClave, "clave1")
        pulsa(conexion, R.id.botonEntrar)
        assertTrue(sigue(conexion) is CatalogoActivity)
    }

    @Test
    fun jellyfinConElPuertoAparte() {
        val jellyfin = ServidorMediaFalso(tipo = "Jellyfin").also { otros += it }
        val puerto = URI(jellyfin.arranca()).port
        val conexion = formulario()
        escribe(conexion, R.id.campoUrl, "127.0.0.1")
        escribe(conexion, R.id.campoPuerto, "$puerto")
        pulsa(conexion, R.id.botonComprobar)
        espera { vista<View>(conexion, R.id.campoUsuario).isShown }
        assertEquals("Servidor de casa · Jellyfin 10.10.3 (pulsa para cambiarlo)", vista<TextView>(conexion, R.id.textoServidor).text.toString())

        escribe(conexion, R.id.campoUsuario, "luis")
        escribe(conexion, R.id.campoClave, "clave2")
        pulsa(conexion, R.id.botonEntrar)
        assertTrue(sigue(conexion) is CatalogoActivity)
        // The session keeps the client of the detected type, at the address built from address and port.
        val servidor = Sesiones.recupera(RuntimeEnvironment.getApplication())!!.servidor
        assertEquals(TipoServidor.JELLYFIN, servidor.tipo)
        assertEquals("http://127.0.0.1:$puerto", servidor.url)
    }

    // ── Job 6: choosing a saved source

    @Test
    fun reanudaUnaFuenteGuardada() {
        val acceso = cierraSesion(Puesta.conecta(puesta))
        pulsa(acceso, R.id.botonAnadir)
        assertTrue(sigue(acceso) is EmparejarTvActivity)
        val celda = celdas(acceso).getChildAt(0)
        assertEquals("ana", celda.findViewById<TextView>(R.id.usuario).text.toString())
        // The saved token is still valid, so no password prompt shows and a click goes straight to
        // the catalogue.
        assertFalse(celda.findViewById<View>(R.id.pideClave).isShown)
        celda.performClick()
        assertTrue(sigue(acceso) is CatalogoActivity)
    }

    @Test
    fun fuenteCaducadaPideLaClave() {
        val acceso = cierraSesion(Puesta.conecta(puesta))
        // The media server restarts on the same port: the tokens it gave before are no longer valid.
        puesta.media.para()
        // While it is down the account is not expired, only out of reach.
        celdas(acceso).getChildAt(0).performClick()
        // An unreachable server gives error_sin_red and no password prompt. A network failure must
        // not mark the account as expired.
        espera { vista<View>(acceso, R.id.textoError).isShown }
        assertEquals(acceso.getString(R.string.error_sin_red), vista<TextView>(acceso, R.id.textoError).text.toString())
        assertFalse(celdas(acceso).getChildAt(0).findViewById<View>(R.id.pideClave).isShown)
        // A fresh ServidorMediaFalso on the same port rejects the old token. The next click then
        // shows acceso_caducado, and the cell asks for the password.
        ServidorMediaFalso().also { otros += it }.arranca(URI(puesta.urlMedia).port)

        celdas(acceso).getChildAt(0).performClick()
        espera { vista<View>(acceso, R.id.textoError).isShown }
        assertEquals(acceso.getString(R.string.acceso_caducado, "ana"), vista<TextView>(acceso, R.id.textoError).text.toString())
        assertTrue(celdas(acceso).getChildAt(0).findViewById<View>(R.id.pideClave).isShown)

        celdas(acceso).getChildAt(0).performClick()
        val conexion = sigue(acceso)!!
        assertTrue(conexion is ConexionActivity)
        espera { vista<View>(conexion, R.id.campoUsuario).isShown }
        assertEquals(puesta.urlMedia.removePrefix("http://"), vista<TextView>(conexion, R.id.campoUrl).text.toString())
        assertEquals("ana", vista<TextView>(conexion, R.id.campoUsuario).text.toString())
        escribe(conexion, R.id.campoClave, "clave1")
        pulsa(conexion, R.id.botonEntrar)
        assertTrue(sigue(conexion) is CatalogoActivity)
    }

    /** The pairing screen's way to the manual form. */
    private fun formulario(): Activity {
        val emparejar = Puesta.entraConPrueba()
        pulsa(emparejar, R.id.botonManual)
        return sigue(emparejar)!!
    }

    /** Catalogue → account → sign out, confirmed: returns the screen that follows (the saved sources). */
    private fun cierraSesion(catalogo: Activity): Activity {
        pulsa(catalogo, R.id.botonCuenta)
        val cuenta = sigue(catalogo)!!
        pulsa(cuenta, R.id.botonSalir)
        pulsa(Puesta.dialogo(cuenta.getString(R.string.cuenta_confirmar))!!, DialogInterface.BUTTON_POSITIVE)
        return sigue(cuenta)!!.also { assertTrue(it is AccesoActivity) }
    }

    private fun celdas(acceso: Activity): ViewGroup = vista(acceso, R.id.cuentas)

    /**
     * Binding port 0 makes the system pick a free port. The socket is closed at once, leaving that
     * number for the caller.
     */
    private fun puertoLibre(): Int = ServerSocket(0).use { it.localPort }
}
