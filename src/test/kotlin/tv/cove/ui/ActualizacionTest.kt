package tv.cove.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera

/**
 * Job 18: on opening a screen the app reads the version feed (stand-in) and offers a higher version, forced below
 * the minimum supported; "Actualizar" hands the file to the system's download manager and installs it when done.
 */
@RunWith(RobolectricTestRunner::class)
class ActualizacionTest {
    private val puesta = Puesta()
    private val app get() = RuntimeEnvironment.getApplication()

    /** AvisoActualizacion keeps its last check, a "later" and a held notice in memory: a new process has none. */
    @Before
    fun procesoNuevo() {
        // These names must match AvisoActualizacion's fields, or getDeclaredField throws
        // NoSuchFieldException. set(null, …) works only because the fields are static.
        for ((campo, valor) in listOf("pendiente" to null, "rechazadoEn" to 0L, "ultimaComprobacion" to 0L)) {
            AvisoActualizacion::class.java.getDeclaredField(campo).apply { isAccessible = true }.set(null, valor)
        }
    }

    @After
    fun para() = puesta.close()

    /**
     * Opens the app from the launcher as Android does (ArranqueActivity finishes in onCreate, so Android never
     * resumes it) and waits for the feed to be read; returns the first screen.
     */
    private fun abre(): Activity {
        val inicio = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Only created: ArranqueActivity finishes in onCreate, so it is never resumed, as on a
        // device.
        val arranque = Robolectric.buildActivity(Class.forName(inicio.component!!.className) as Class<Activity>, inicio).create().get()
        assertTrue(arranque.isFinishing)
        val pantalla = Puesta.sigue()!!
        // The feed is read in the background. Wait for its request, then 500 ms more for the
        // notice to appear.
        espera { "GET /tele-version.json" in puesta.versiones.peticiones }
        assertTrue("GET /tele-version.json" in puesta.versiones.peticiones)
        espera(500)
        return pantalla
    }

    private fun aviso(): AlertDialog? = Puesta.dialogo(app.getString(R.string.act_titulo)) as AlertDialog?

    private fun boton(d: AlertDialog, cual: Int): String? = d.getButton(cual)?.takeIf { it.isShown }?.text?.toString()

    @Test
    fun ofreceLaVersionNuevaLaDescargaYLaInstala() {
        val pantalla = abre()
        val aviso = aviso()!!
        assertTrue(Puesta.textos(aviso).any { "La versión 0.9.3 ya está disponible." in it && "Arreglos en la reproducción" in it })
        assertEquals("Más tarde", boton(aviso, DialogInterface.BUTTON_NEGATIVE))
        // An optional update can be dismissed: it is cancelable and offers "Más tarde".
        assertTrue(shadowOf(aviso).isCancelable)

        Puesta.pulsa(aviso, DialogInterface.BUTTON_POSITIVE)
        val gestor = app.getSystemService(DownloadManager::class.java)
        // Accepting enqueues exactly one download; its id is read from the first row.
        val id = gestor.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        val peticion = shadowOf(shadowOf(gestor).getRequest(id))
        assertEquals(puesta.versiones.urlDescarga(), peticion.uri.toString())
        val destino = File(peticion.destination.path!!)
        // The file goes to the app's external Downloads directory, named after the offered
        // version.
        assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Cove-TV-0.9.3.apk"), destino)

        // The system's download manager, played here: it fetches the file from the stand-in and reports it done.
        URL(peticion.uri.toString()).openStream().use { entrada -> destino.outputStream().use { entrada.copyTo(it) } }
        // An APK is a zip archive, so its first two bytes are "PK".
        assertEquals("PK", destino.readBytes().take(2).map { it.toInt().toChar() }.joinToString(""))
        peticion.status = DownloadManager.STATUS_SUCCESSFUL
        Puesta.pasa(500)
        // The notice closes once the download reports success.
        assertFalse(aviso.isShowing)

        // Without the right to install, the system's setting opens; once granted, coming back installs.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Puesta.pedida()!!.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        Robolectric.buildActivity(pantalla.javaClass, pantalla.intent).setup()
        val instalador = Puesta.pedida()!!
        assertEquals(Intent.ACTION_VIEW, instalador.action)
        assertEquals("application/vnd.android.package-archive", instalador.type)
        assertEquals(Uri.parse("content://tv.cove.tele.archivos/descargas/Cove-TV-0.9.3.apk"), instalador.data)
        assertTrue(instalador.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun laMismaVersionNoSeOfrece() {
        // A feed version code equal to the installed one offers nothing.
        puesta.versiones.cambia(versionCode = 82)
        abre()
        assertNull(aviso())
    }

    @Test
    fun porDebajoDeLaMinimaEsObligatoria() {
        // With the minimum above the installed version, the notice cannot be dismissed. Its only
        // way out, "Salir", finishes the screen.
        puesta.versiones.cambia(minimaSoportada = 83)
        val pantalla = abre()
        val aviso = aviso()!!
        assertTrue(Puesta.textos(aviso).any { app.getString(R.string.act_necesaria) in it })
        assertFalse(shadowOf(aviso).isCancelable)
        assertEquals("Salir", boton(aviso, DialogInterface.BUTTON_NEGATIVE))
        Puesta.pulsa(aviso, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(pantalla.isFinishing)
    }
}
