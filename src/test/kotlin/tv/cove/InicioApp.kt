package tv.cove

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test: the stand-ins up on 127.0.0.1, then Robolectric, the host, creates tv.cove.tele.CoveTele
 * from the manifest and starts the manifest's launcher activity; the screen's texts are printed and its picture
 * saved to target/pantalla.png. Run it with the README's start command (surefire runs only *Test classes alone).
 * Ports: -Dcove.stubs.puerto.<media|cuentas|enlace|versiones|theintrodb|introdb|aniskip|relaciones>, 0 = any free.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class InicioApp {

    @Test
    fun inicia() {
        Puesta { Integer.getInteger("cove.stubs.puerto.$it", 0) }.use { puesta ->
            println("Stand-ins: media ${puesta.urlMedia}, cuentas ${puesta.cuentas.base}, enlace ${puesta.enlace.base}, versiones ${puesta.versiones.base}")
            val pantalla = Puesta.lanza()
            println("Pantalla: ${pantalla.javaClass.simpleName}")
            Puesta.textos(pantalla).forEach { println("  $it") }
            val foto = File("target/pantalla.png")
            // Saved under target/ relative to the working directory; foto creates the folder when
            // it is missing.
            Puesta.foto(pantalla, foto)
            println("Imagen: ${foto.absolutePath}")
        }
    }
}
