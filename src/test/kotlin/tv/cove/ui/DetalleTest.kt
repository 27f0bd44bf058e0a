/*
 * Tests the title detail screen on a landscape configuration, on a device whose only added decoder
 * is H.264 High at level 4 with 8-bit output, so HEVC or 10-bit versions raise the compatibility
 * warning. detalle opens the catalogue, waits for its texts, taps the card and waits until the
 * compact title matches, because the detail data arrives asynchronously. Play requests are read
 * from the intent Puesta.pedida returns instead of starting playback. Favourite and watched
 * changes are checked on the media server itself through datosEnServidor, with the current
 * session's user id and token.
 */
package tv.cove.ui

import android.app.Activity
import android.media.MediaCodecInfo
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.vista
import tv.cove.core.Sesiones

/** Job 10: a title's detail, opened from a card of the catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class DetalleTest {
    private val puesta = Puesta()

    /** This device decodes H.264 up to 1080p, 8 bits, and nothing else. */
    @Before
    fun aparato() {
        // The format caps the decoder at 1920×1080, which the detail screen compares against each
        // version's resolution.
        val formato = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        // This registers a decoding-only codec with one flexible YUV colour format and a single
        // profile-level pair, the basis of the warning tested below.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("deco.avc").setIsEncoder(false).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(formato).setIsEncoder(false)
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                        profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel4
                    })).build()
            ).build()
        )
    }

    @After
    fun para() = puesta.close()

    /**
     * Reads a TextView's text as a plain String, so assertEquals compares it with string literals.
     */
    private fun texto(a: Activity, id: Int) = vista<TextView>(a, id).text.toString()

    /** From the catalogue (user ana) to the detail of the card [titulo], once its data has arrived. */
    private fun detalle(titulo: String, fila: String? = null): Activity {
        val catalogo = Puesta.conecta(puesta)
        espera { Puesta.textos(catalogo).isNotEmpty() }
        Puesta.pulsaTarjeta(catalogo, titulo, fila)
        val detalle = Puesta.sigue(catalogo)!!
        assertEquals(DetalleActivity::class.java, detalle.javaClass)
        // Waiting on the compact title ensures the detail data has been bound before any check
        // reads it.
        espera { texto(detalle, R.id.tituloCompacto) == titulo }
        return detalle
    }

    /** The user data the media stand-in keeps for ana on [id], read through its REST API. */
    private fun datosEnServidor(id: String): JsonObject {
        // Sesiones.actual is set once Puesta.conecta has signed in, so this must only run after
        // detalle.
        val sesion = Sesiones.actual!!
        val pide = Request.Builder().url("${puesta.urlMedia}/Users/${sesion.usuarioId}/Items/$id")
            .header("X-Emby-Token", sesion.token).build()
        // use closes the response even if parsing throws.
        return OkHttpClient().newCall(pide).execute().use {
            // Only the UserData object is returned, where IsFavorite and Played live.
            Json.parseToJsonElement(it.body!!.string()).jsonObject.getValue("UserData").jsonObject
        }
    }

    @Test
    fun peliculaDesdeElCatalogo() {
        val detalle = detalle("Frontera de acero")

        // The data line joins year, runtime, rating and age rating with spaced middle dots.
        assertEquals("2023  ·  2 h 15 min  ·  ★ 7.9  ·  16", texto(detalle, R.id.datos))
        assertEquals("Acción · Aventura", texto(detalle, R.id.generos))
        assertEquals("Añadido el 10/06/2024", texto(detalle, R.id.anadido))
        assertTrue(texto(detalle, R.id.sinopsis).startsWith("Una patrulla de montaña"))
        // Cast: the actors with their characters, not the director.
        espera { vista<RecyclerView>(detalle, R.id.similares).childCount > 0 }
        val textos = Puesta.textos(detalle)
        // The collected texts go in the failure message, so a missing name shows what was on
        // screen.
        assertTrue(textos.toString(), textos.containsAll(listOf("Hugo Medina", "Capitán Rivas", "Lucía Ferrer", "Elena")))
        assertFalse("Marcos Oliva" in textos)
        // Similar: the other adventure film.
        assertTrue(textos.toString(), "Estrellas de papel" in textos)
        assertEquals("Ver", texto(detalle, R.id.botonVer))
        // Without a resume point the start-over button is removed, not just hidden.
        assertEquals(View.GONE, vista<View>(detalle, R.id.botonDesdeCero).visibility)

        pulsa(detalle, R.id.botonVer)
        val repro = Puesta.pedida()!!
        assertEquals(ReproduccionActivity::class.java.name, repro.component!!.className)
        assertEquals("pel-3", repro.getStringExtra("ficha"))
        // The default of true means the check passes only if the extra is really present and
        // false.
        assertFalse(repro.getBooleanExtra("desde_cero", true))
        // The first version, the 4K one, is sent even though the warning says this device cannot
        // play it.
        assertEquals("fue-pel-3-4k", repro.getStringExtra("fuente"))
        // A default of 0 makes sure the value 1 comes from the extra rather than the fallback.
        assertEquals(1, repro.getIntExtra("audio", 0))       // the source's default audio track
        assertEquals(-1, repro.getIntExtra("subtitulo", 0))  // no subtitles

        // A similar title's card opens its own detail.
        vista<RecyclerView>(detalle, R.id.similares).getChildAt(0).performClick()
        val otra = Puesta.sigue(detalle)!!
        espera { texto(otra, R.id.tituloCompacto) == "Estrellas de papel" }
        assertEquals("Estrellas de papel", texto(otra, R.id.tituloCompacto))
    }

    @Test
    fun versionesYAvisoDeCompatibilidad() {
        val detalle = detalle("Frontera de acero")
        val version = vista<TextView>(detalle, R.id.opcionVersion)
        val aviso = vista<TextView>(detalle, R.id.aviso)
        assertTrue(version.isShown)
        assertTrue(version.text.toString(), version.text.startsWith("Versión: 4K · HDR10 · HEVC"))
        // The first version, 4K HDR HEVC 10 bits, is beyond this device.
        assertTrue(aviso.isShown)
        assertTrue(aviso.text.toString(), "vídeo de 10 bits" in aviso.text && "códec HEVC" in aviso.text)

        version.performClick()
        // The short wait lets the version dialog appear before Puesta.dialogo looks it up.
        espera(100)
        Puesta.elige(Puesta.dialogo("Elige la versión")!!, "FHD · H264")
        // Choosing the H.264 FHD version fits the decoder, so the warning below disappears.
        assertTrue(version.text.toString(), version.text.startsWith("Versión: FHD · H264"))
        assertEquals(View.GONE, aviso.visibility)

        pulsa(detalle, R.id.botonVer)
        val repro = Puesta.pedida()!!
        assertEquals("fue-pel-3-hd", repro.getStringExtra("fuente"))
        // The audio track stays the same after changing version.
        assertEquals(1, repro.getIntExtra("audio", 0))
    }

    @Test
    fun favoritoYVistoSeGuardanEnElServidor() {
        val detalle = detalle("Frontera de acero")
        assertEquals("Favorito", texto(detalle, R.id.accionFavorito))
        assertEquals("Marcar visto", texto(detalle, R.id.accionVisto))

        pulsa(detalle, R.id.accionFavorito)
        espera { texto(detalle, R.id.accionFavorito) == "En favoritos" }
        assertEquals("En favoritos", texto(detalle, R.id.accionFavorito))
        // Each toggle is checked on the server after the label changes, so the label follows the
        // server state.
        assertTrue(datosEnServidor("pel-3").getValue("IsFavorite").jsonPrimitive.boolean)

        pulsa(detalle, R.id.accionFavorito)
        espera { texto(detalle, R.id.accionFavorito) == "Favorito" }
        assertEquals("Favorito", texto(detalle, R.id.accionFavorito))
        assertFalse(datosEnServidor("pel-3").getValue("IsFavorite").jsonPrimitive.boolean)

        pulsa(detalle, R.id.accionVisto)
        espera { texto(detalle, R.id.accionVisto) == "Visto" }
        assertEquals("Visto", texto(detalle, R.id.accionVisto))
        assertTrue(datosEnServidor("pel-3").getValue("Played").jsonPrimitive.boolean)
    }

    @Test
    fun seguirDondeSeQuedoOEmpezarDeCero() {
        // ana stopped "Risas en el tejado" at 30 minutes.
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        // The resume point of thirty minutes is shown as hours and minutes.
        assertEquals("Seguir desde 00:30", texto(detalle, R.id.botonVer))
        assertTrue(vista<View>(detalle, R.id.botonDesdeCero).isShown)

        pulsa(detalle, R.id.botonVer)
        val sigue = Puesta.pedida()!!
        assertEquals("pel-2", sigue.getStringExtra("ficha"))
        // As with the plain film, a default of true makes this check require the extra to be
        // present and false.
        assertFalse(sigue.getBooleanExtra("desde_cero", true))

        pulsa(detalle, R.id.botonDesdeCero)
        val deCero = Puesta.pedida()!!
        assertEquals("pel-2", deCero.getStringExtra("ficha"))
        // Here the default is false, so the check requires the extra to be present and true.
        assertTrue(deCero.getBooleanExtra("desde_cero", false))

        // Marked watched, the resume point is gone and it plays from the start.
        pulsa(detalle, R.id.accionVisto)
        espera { texto(detalle, R.id.botonVer) == "Ver" }
        assertEquals("Ver", texto(detalle, R.id.botonVer))
        // Marking the title watched clears its resume point, so the button goes back to Ver and
        // start-over is removed.
        assertEquals(View.GONE, vista<View>(detalle, R.id.botonDesdeCero).visibility)
    }
}
