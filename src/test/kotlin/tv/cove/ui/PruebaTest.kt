package tv.cove.ui

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.textos
import tv.cove.Puesta.Companion.vista
import tv.cove.core.PruebaConexion

/** Job 16: the connection test (PruebaActivity), from the home screen's test button. */
@RunWith(RobolectricTestRunner::class)
class PruebaTest {
    private val puesta = Puesta()

    @After
    fun para() = puesta.close()

    @Test
    fun columnasMedidaYVeredicto() {
        val prueba = prueba()
        // The device line ends with the Android release it runs on.
        assertTrue(texto(prueba, R.id.aparato).endsWith(" · Android ${Build.VERSION.RELEASE}"))
        assertEquals("Aparato", columna(prueba, R.id.colAparato)[0])
        assertTrue(columna(prueba, R.id.colAparato).containsAll(listOf("p", "resolución máxima", "Canales de audio: 2")))
        assertEquals("Red", columna(prueba, R.id.colRed)[0])
        // Before measuring, the player's column only names the server (an Emby one keeps its address as its name),
        // and there is no verdict.
        assertEquals(listOf("Reproductor", puesta.urlMedia, "—", "Mbps"), columna(prueba, R.id.colReproductor))
        assertFalse(vista<View>(prueba, R.id.veredicto).isShown)

        // Measuring downloads from the server's Playback/BitrateTest: 4 streams of 4 MB after a warm-up.
        vista<View>(prueba, R.id.botonMedir).performClick()
        // The button is off for as long as the measurement runs.
        assertFalse(vista<View>(prueba, R.id.botonMedir).isEnabled)
        // Up to 30 s, since the measurement downloads real data.
        espera(30_000) { vista<View>(prueba, R.id.veredicto).isShown }
        assertTrue(vista<View>(prueba, R.id.botonMedir).isEnabled)
        val reproductor = columna(prueba, R.id.colReproductor)
        // The speed varies from run to run, so it is read from the screen and then checked for
        // consistency with the verdict.
        val sostenidos = reproductor[2].toInt()
        assertEquals(listOf("Reproductor", puesta.urlMedia, "$sostenidos", "Mbps", "sostenidos"), reproductor.take(5))
        assertTrue(reproductor[5].matches(Regex("Medidos: \\d+ Mbps")))
        // 4 streams × 4 MB = 16 MB. The warm-up is not counted.
        assertEquals("Descargados: 16 MB", reproductor[6])

        // The verdict: the level of what the connection sustains, and how far it reaches on this device (1080p at most).
        val nivel = PruebaConexion.nivel(sostenidos)
        // The title is the level's name with only its first letter upper case, e.g. BUENA gives
        // "Buena".
        assertEquals(nivel.name.lowercase().replaceFirstChar { it.titlecase() }, texto(prueba, R.id.veredictoTitulo))
        // The comparison follows the order in which the levels are declared.
        assertEquals(if (nivel >= PruebaConexion.Nivel.BUENA) "✓" else "!", texto(prueba, R.id.iconoVeredicto))
        // Only BAJA is limited to 720p. Every other level stops at this device's 1080p.
        assertEquals(if (nivel == PruebaConexion.Nivel.BAJA) "Hasta 720p" else "Hasta 1080p", texto(prueba, R.id.veredictoTexto))
    }

    @Test
    fun sinServidorLaMedidaFalla() {
        val prueba = prueba()
        // The server stops after the screen has opened, so the failure comes from the measurement
        // itself.
        puesta.media.para()
        pulsa(prueba, R.id.botonMedir)
        espera(30_000) { vista<View>(prueba, R.id.veredicto).isShown }
        assertEquals("✕", texto(prueba, R.id.iconoVeredicto))
        assertEquals("No hay conexión con el servidor. Revisa la red.", texto(prueba, R.id.veredictoTitulo))
        // On failure, the player column goes back to its unmeasured state.
        assertEquals(listOf("Reproductor", puesta.urlMedia, "—", "Mbps"), columna(prueba, R.id.colReproductor))
    }

    private fun prueba(): Activity {
        val catalogo = Puesta.conecta(puesta)
        pulsa(catalogo, R.id.botonPrueba)
        return sigue(catalogo)!!
    }

    private fun texto(a: Activity, id: Int) = vista<TextView>(a, id).text.toString()

    /** What a column shows, top to bottom. */
    private fun columna(a: Activity, id: Int) = textos(vista<View>(a, id))
}
