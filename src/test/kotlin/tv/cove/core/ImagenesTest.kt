/*
 * Checks the maxWidth that Imagenes puts on image URLs, with Robolectric giving the screen size
 * and density. Each test first saves the session through Sesiones in abre, then builds URLs and
 * reads maxWidth back out with ancho. Card and backdrop widths are dp times density, rounded up to
 * a multiple of 40 and kept between 120 and 720. Full-screen images follow the screen's pixel
 * width, and the logo takes a third of it.
 */
package tv.cove.core

import android.app.Application
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoServidor

/** Image widths asked of the server (jobs 7, 10, 12): a 1920 px wide screen at density 2. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w960dp-h540dp-land-xhdpi")
class ImagenesTest {

    private val contexto = RuntimeEnvironment.getApplication()
    private val url = "http://127.0.0.1:9"
    private val sesion = Sesion(Servidor(url, "Casa", url, TipoServidor.EMBY), "u1", "ana", "tk")

    /**
     * The !! makes a URL without maxWidth fail with an exception instead of comparing a wrong
     * number.
     */
    private fun ancho(imagen: String): Int = imagen.toHttpUrl().queryParameter("maxWidth")!!.toInt()

    private fun abre() = Sesiones.guarda(contexto, Sesiones.crearServidor(contexto, url, TipoServidor.EMBY), sesion)

    @Test
    fun lasCaratulasPidenPxRedondeadosAlAlzaA40YAcotadosEntre120Y720() {
        abre()
        fun caratula(dp: Int) = ancho(Imagenes.caratula(contexto, sesion, "img", dp))
        assertEquals(320, caratula(150)) // 300 px → 320
        assertEquals(320, caratula(160)) // 320 px ya es múltiplo
        // At density 2, 20 dp is 40 px, which is below the floor, so 120 is asked.
        assertEquals(120, caratula(20))
        // 400 dp is 800 px, which is above the ceiling, so it is cut to 720.
        assertEquals(720, caratula(400))
        assertEquals(240, ancho(Imagenes.fondo(contexto, sesion, "img", 101))) // 202 px → 240
        // An EMBY session puts the /emby prefix on the path, and fondo asks for the Backdrop image
        // type.
        assertEquals("/emby/Items/img/Images/Backdrop", Imagenes.fondo(contexto, sesion, "img", 101).toHttpUrl().encodedPath)
    }

    @Test
    fun lasDePantallaSiguenSuAnchoYElLogoUnTercio() {
        abre()
        // The default qualifiers give 960 dp × 2 = 1920 px, and a third of that is the 640 the
        // logo asks for.
        assertEquals(1920, ancho(Imagenes.fondoGrande(contexto, sesion, "img")))
        assertEquals(1920, ancho(Imagenes.aPantallaCompleta(contexto, sesion, "img")))
        assertEquals(640, ancho(Imagenes.logo(contexto, sesion, "img")))
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp-land-mdpi")
    fun enPantallasPequenasElFondoNoBajaDe720NiElLogoDe240() {
        abre()
        // At mdpi the screen is 320 px, so fondoGrande is raised to 720, and the logo is raised to
        // 240 instead of 320 / 3 ≈ 106.
        assertEquals(720, ancho(Imagenes.fondoGrande(contexto, sesion, "img")))
        assertEquals(240, ancho(Imagenes.logo(contexto, sesion, "img")))
        // Unlike the backdrop, the full-screen image has no floor and keeps the raw 320 px.
        assertEquals(320, ancho(Imagenes.aPantallaCompleta(contexto, sesion, "img")))
    }
}
