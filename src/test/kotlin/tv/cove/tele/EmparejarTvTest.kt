package tv.cove.tele

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.vista
import tv.cove.core.Fuentes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.TipoServidor
import tv.cove.core.servidor.Servidores
import tv.cove.ui.CatalogoActivity

/**
 * Job 4: the TV's add-source screen shows a code and its QR, polls the pairing stand-in, takes the session a phone
 * delivers and opens the catalogue; an expired code is replaced.
 */
@RunWith(RobolectricTestRunner::class)
class EmparejarTvTest {
    private val puesta = Puesta()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun para() = puesta.close()

    /** The add-source screen once it shows a code the stand-in issued; returns it and the code. */
    private fun pantallaConCodigo(): Pair<Activity, String> {
        val tele = Puesta.entraConPrueba()
        assertTrue(tele is EmparejarTvActivity)
        val codigo = vista<TextView>(tele, R.id.codigo)
        // Waits until the shown text is a code the pairing service issued, so the code returned is
        // one that entrega and caduca know.
        espera { codigo.text.toString() in puesta.enlace.codigos }
        return tele to codigo.text.toString()
    }

    /** What the screen's QR says, read back with zxing (a drawn code, not a photo: PURE_BARCODE reads it every time). */
    private fun leeQr(tele: Activity): String {
        val mapa = (vista<ImageView>(tele, R.id.qr).drawable as BitmapDrawable).bitmap
        // getPixels fills ARGB ints row by row with stride = width, the layout RGBLuminanceSource
        // takes.
        val pixeles = IntArray(mapa.width * mapa.height)
        mapa.getPixels(pixeles, 0, mapa.width, 0, 0, mapa.width, mapa.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(mapa.width, mapa.height, pixeles))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun elMovilEntregaLaSesionYSeAbreElCatalogo() {
        val (tele, codigo) = pantallaConCodigo()
        // The QR must carry the link built from exactly the code on screen.
        assertEquals("https://link.emparejar.example/$codigo", leeQr(tele))
        assertEquals(tele.getString(R.string.emparejar_esperando), vista<TextView>(tele, R.id.estado).text.toString())

        // The phone signs in to the media server and delivers that session for the code on the TV.
        val movil = runBlocking {
            Servidores.crear(Servidor(puesta.urlMedia, "Servidor de casa", puesta.urlMedia, TipoServidor.EMBY), "Movil", "movil-1", "1.0")
                .autenticar("ana", "clave1")
        }
        // 200 means the pairing service accepted the session for that code.
        assertEquals(200, puesta.enlace.entrega(codigo, puesta.urlMedia, "Servidor de casa", movil.usuarioId, movil.usuario, movil.token))
        // The screen polls, so time has to pass before it sees the delivery.
        Puesta.pasa(2_000)

        val catalogo = sigue(tele)
        assertTrue(catalogo is CatalogoActivity)
        // The pairing screen finishes itself once the catalogue opens.
        assertTrue(tele.isFinishing)
        val sesion = Sesiones.recupera(app)!!
        // The stored session is the phone's own: same server url, user and token. It is also the
        // only saved source.
        assertEquals(listOf(puesta.urlMedia, movil.usuarioId, movil.token), listOf(sesion.servidor.url, sesion.usuarioId, sesion.token))
        assertEquals(listOf(movil.token), Fuentes.todos(app).map { it.token })
        // The catalogue opens with the delivered session: ana's resume points are there.
        espera(5_000) { "Seguir viendo" in Puesta.textos(catalogo!!) }
        // The assertion repeats the wait's condition so that the test fails if it never came true.
        assertTrue("Seguir viendo" in Puesta.textos(catalogo!!))
    }

    @Test
    fun unCodigoCaducadoSeRenueva() {
        val (tele, primero) = pantallaConCodigo()
        val codigo = vista<TextView>(tele, R.id.codigo)
        val estado = vista<TextView>(tele, R.id.estado)

        // Once the code expires and a poll runs, the status shows the expired text. After a
        // further 1_200 ms a new code replaces it, and the QR and status follow.
        puesta.enlace.caduca(primero)
        Puesta.pasa(2_000)
        espera { estado.text.toString() == tele.getString(R.string.emparejar_caducado) }
        assertEquals(tele.getString(R.string.emparejar_caducado), estado.text.toString())

        Puesta.pasa(1_200)
        espera { codigo.text.toString() != primero }
        val segundo = codigo.text.toString()
        // Exactly two codes issued: renewal asks for one new code, not one per poll.
        assertEquals(listOf(primero, segundo), puesta.enlace.codigos)
        assertEquals("https://link.emparejar.example/$segundo", leeQr(tele))
        assertEquals(tele.getString(R.string.emparejar_esperando), estado.text.toString())
    }
}
