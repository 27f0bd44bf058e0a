package tv.cove.ui

import android.app.Activity
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.videolan.libvlc.MediaPlayer
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pasa
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.vista
import tv.cove.core.Sesiones
import tv.cove.stubs.MediaFalso
import tv.cove.stubs.ServidorMediaFalso

/**
 * Job 14: playback, from a title's play button, against the media stand-in and libVLC's stand-in (whose media
 * time follows the main looper's clock: [pasa] plays exactly that much).
 */
@RunWith(RobolectricTestRunner::class)
class ReproduccionTest {
    private var puesta = Puesta()

    /**
     * On a device an activity's context has a display (the player matches the display's refresh rate to the
     * video's); Robolectric gives activities one only when asked.
     */
    @Before
    fun conPantalla() {
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @After
    fun para() {
        puesta.close()
        System.clearProperty("robolectric.createActivityContexts")
    }

    /* ---------- getting there ---------- */

    /** From the catalogue (user ana) to the detail of the card [titulo], once its data has arrived. */
    private fun detalle(titulo: String, fila: String? = null): Activity {
        val catalogo = Puesta.conecta(puesta)
        espera { Puesta.textos(catalogo).isNotEmpty() }
        Puesta.pulsaTarjeta(catalogo, titulo, fila)
        val detalle = Puesta.sigue(catalogo)!!
        espera { vista<TextView>(detalle, R.id.tituloCompacto).text == titulo }
        return detalle
    }

    /**
     * The player the app asked for, opened as Android opens it (kept as a controller, so that once it finishes it
     * can be stopped and destroyed as Android does), with its media opened and playing.
     */
    private fun reproductorPedido(): ActivityController<ReproduccionActivity> {
        val intent = Puesta.pedida()!!
        assertEquals(ReproduccionActivity::class.java.name, intent.component!!.className)
        val c = Robolectric.buildActivity(ReproduccionActivity::class.java, intent).setup()
        espera { motor(c.get()) != null }
        pasa(1_000)
        return c
    }

    /** Android's side of a screen that finished: it stops and is destroyed. */
    private fun cierra(c: ActivityController<ReproduccionActivity>) {
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy()
        espera(500)
    }

    /** libVLC's player inside the screen's engine (read only: its native half is the stand-in). */
    private fun motor(a: Activity): MediaPlayer? {
        val motor = ReflectionHelpers.getField<Any?>(a, "motor") ?: return null
        return ReflectionHelpers.getField<Lazy<MediaPlayer>>(motor, "reproductor\$delegate").value
    }

    private fun texto(a: Activity, id: Int) = vista<TextView>(a, id).text.toString()

    /** A key of the remote, pressed and let go ([repeticion] > 0: held down that long). */
    private fun tecla(a: Activity, codigo: Int, repeticion: Int = 0) {
        val t = SystemClock.uptimeMillis()
        a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, codigo, repeticion))
        if (repeticion == 0) a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, codigo, 0))
    }

    /** Right held down on the seek bar until it reaches its end, then let go: the bar's jump follows. */
    private fun barraAlFinal(a: Activity) {
        val barra = vista<SeekBar>(a, R.id.barra)
        tecla(a, KeyEvent.KEYCODE_DPAD_DOWN) // hidden, the controls show
        assertTrue(barra.requestFocus())
        var n = 0
        while (barra.progress < barra.max) tecla(a, KeyEvent.KEYCODE_DPAD_RIGHT, n++)
        tecla(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        pasa(500)
    }

    /** The options of the panel on show. */
    private fun opciones(a: Activity): List<TextView> {
        val lista = vista<ViewGroup>(a, R.id.panelLista)
        return (0 until lista.childCount).map { lista.getChildAt(it) as TextView }
    }

    /** The panel's options, the ticked one marked "✓ ". */
    private fun marcadas(a: Activity): List<String> =
        opciones(a).map { (if (it.compoundDrawablesRelative[2] != null) "✓ " else "") + it.text }

    /** Picks the panel's option that holds [texto]. */
    private fun elige(a: Activity, texto: String) {
        opciones(a).first { texto in it.text }.performClick()
        espera(100)
    }

    /* ---------- the media server, through its REST API ---------- */

    private val http = OkHttpClient()

    private fun pide(ruta: String, cuerpo: String? = null): okhttp3.Response {
        val b = Request.Builder().url("${puesta.urlMedia}/emby/$ruta").header("X-Emby-Token", Sesiones.actual!!.token)
        return http.newCall((if (cuerpo != null) b.post(cuerpo.toRequestBody()) else b).build()).execute()
    }

    /** What the server keeps for ana on [id]. */
    private fun datosEnServidor(id: String): JsonObject = pide("Users/${Sesiones.actual!!.usuarioId}/Items/$id").use {
        Json.parseToJsonElement(it.body!!.string()).jsonObject.getValue("UserData").jsonObject
    }

    private fun posicionEnServidor(id: String) = datosEnServidor(id).getValue("PlaybackPositionTicks").jsonPrimitive.long / 10_000

    /** The playback reports the server received, as "type position(ms)[ paused]". */
    private fun avisos(): List<String> = puesta.media.avisos.map {
        "${it.tipo} ${(it.positionTicks ?: 0) / 10_000}" + if (it.isPaused) " paused" else ""
    }

    private fun ultimoAviso(): ServidorMediaFalso.Aviso = puesta.media.avisos.last()

    /* ---------- the tests ---------- */

    @Test
    fun peliculaDesdeLaFichaHastaElFinal() {
        // ana stopped "Risas en el tejado" (1 h 35 min) at 30 minutes; its detail offers to go on.
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        pulsa(detalle, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        val vlc = motor(repro)!!

        // The server's playback address for this device (it converts: the host decodes nothing), with the token.
        val medio = Shadow.extract<MediaFalso>(vlc.media)
        assertTrue(medio.mrl, medio.mrl!!.startsWith("${puesta.urlMedia}/emby/videos/pel-2/master.m3u8?MediaSourceId=fue-pel-2&"))
        assertTrue(medio.opciones.toString(), ":http-header=X-Emby-Token: ${Sesiones.actual!!.token}" in medio.opciones)
        assertEquals("Convertido por el servidor", texto(repro, R.id.textoModo))
        assertEquals(listOf("Risas en el tejado", "2019"), listOf(texto(repro, R.id.titulo), texto(repro, R.id.subtitulo)))
        // It goes on from the resume point, and the server hears of the start.
        assertTrue(vlc.isPlaying)
        assertEquals(1_800_000.0, vlc.time.toDouble(), 1_000.0)
        assertEquals("30:00 / 1:35:00", texto(repro, R.id.tiempo))
        espera { avisos().isNotEmpty() }
        assertEquals(listOf("start 1800000"), avisos())
        assertEquals("Transcode", ultimoAviso().playMethod)
        assertEquals("fue-pel-2", ultimoAviso().mediaSourceId)

        // Pause: the media stands still; play again: it moves on.
        pulsa(repro, R.id.botonPlay)
        val parado = vlc.time
        pasa(2_000)
        assertFalse(vlc.isPlaying)
        assertEquals(parado, vlc.time)
        pulsa(repro, R.id.botonPlay)
        pasa(2_000)
        assertTrue(vlc.isPlaying)
        assertEquals(parado + 2_000, vlc.time)

        // The jump buttons: 30 s on, 10 s back.
        val antes = vlc.time
        pulsa(repro, R.id.botonAdelante)
        assertEquals(antes + 30_000, vlc.time)
        pulsa(repro, R.id.botonAtras)
        assertEquals(antes + 20_000, vlc.time)
        pasa(500)
        assertEquals(vlc.time.toDouble(), vista<SeekBar>(repro, R.id.barra).progress.toDouble(), 500.0)

        // The seek bar, held to its end: the film ends, the server hears of the stop at its end and counts it
        // watched, and the player closes.
        barraAlFinal(repro)
        espera { repro.isFinishing }
        assertEquals("stop 5700000", avisos().last())
        assertTrue(datosEnServidor("pel-2").getValue("Played").jsonPrimitive.boolean)
        assertEquals(0L, posicionEnServidor("pel-2"))
        cierra(c)
        assertEquals(1, avisos().count { it.startsWith("stop") })
    }

    @Test
    fun seguirOEmpezarDesdeElPrincipio() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        // "From the beginning": it starts at zero, and says so to the server.
        pulsa(detalle, R.id.botonDesdeCero)
        val c = reproductorPedido()
        val vlc = motor(c.get())!!
        assertEquals(1_000.0, vlc.time.toDouble(), 500.0)
        espera { avisos().isNotEmpty() }
        assertEquals("start 0", avisos().single())
        // Left with the exit button: the stop report carries where it was, the server's new resume point.
        val donde = vlc.time
        pulsa(c.get(), R.id.botonSalir)
        cierra(c)
        espera { avisos().size == 2 }
        assertEquals("stop $donde", avisos().last())
        assertEquals(donde, posicionEnServidor("pel-2"))
    }

    @Test
    fun episodioSaltaLaIntroYSigueConElSiguiente() {
        val catalogo = Puesta.conecta(puesta)
        espera { Puesta.textos(catalogo).isNotEmpty() }
        Puesta.pulsaTarjeta(catalogo, "Los guardianes del valle", "Favoritos")
        val serie = Puesta.sigue(catalogo)!!
        espera { texto(serie, R.id.botonVer) == "Seguir T1 E2" }
        // ana left episode 2 at 20 minutes; past its intro (its chapter "Intro", 0:00-1:30) there is nothing to skip.
        pulsa(serie, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        assertEquals(listOf("Los guardianes del valle", "T01E02 · El puente roto"), listOf(texto(repro, R.id.titulo), texto(repro, R.id.subtitulo)))
        assertEquals(1_200_000.0, motor(repro)!!.time.toDouble(), 1_000.0)
        pasa(1_000)
        assertEquals(View.GONE, vista<View>(repro, R.id.botonSaltar).visibility)

        // At its end the server counts it watched, and the next episode plays, from its start.
        barraAlFinal(repro)
        espera { repro.isFinishing }
        assertEquals("stop 2700000", avisos().last())
        assertTrue(datosEnServidor("epi-1-2").getValue("Played").jsonPrimitive.boolean)
        val sigue = reproductorPedido()
        cierra(c)
        val siguiente = sigue.get()
        assertEquals("T01E03 · Nieve temprana", texto(siguiente, R.id.subtitulo))
        val vlc = motor(siguiente)!!
        assertTrue(vlc.time < 2_000)

        // Inside its intro the skip button shows, with the focus; pressed, it jumps past the intro and goes.
        espera { vista<View>(siguiente, R.id.botonSaltar).isShown }
        val bs = vista<View>(siguiente, R.id.botonSaltar)
        println("TAM " + bs.width + "x" + bs.height + " laid " + bs.isLaidOut + " req " + bs.isLayoutRequested + " enabled " + bs.isEnabled + " root " + (bs.rootView === siguiente.window.decorView) + " " + (bs.parent as ViewGroup).descendantFocusability + " winfocus " + siguiente.hasWindowFocus())
        val dv = siguiente.window.decorView
        println("DECOR laid " + dv.isLaidOut + " req " + dv.isLayoutRequested + " " + dv.width + " barra " + vista<View>(siguiente, R.id.barra).width + " vri " + dv.viewRootImpl + " q " + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        println("DECOR2 laid " + dv.isLaidOut + " req " + dv.isLayoutRequested + " " + bs.width)
        println("FOCO " + siguiente.currentFocus + " " + vista<View>(siguiente, R.id.botonSaltar).isFocusable + " " + vista<View>(siguiente, R.id.botonSaltar).isInTouchMode + " " + vista<View>(siguiente, R.id.botonSaltar).requestFocus())
        assertTrue(vista<View>(siguiente, R.id.botonSaltar).hasFocus())
        pulsa(siguiente, R.id.botonSaltar)
        assertEquals(90_000L, vlc.time)
        pasa(1_000)
        assertEquals(View.GONE, vista<View>(siguiente, R.id.botonSaltar).visibility)
        // Back into the intro, it shows again.
        pulsa(siguiente, R.id.botonAtras)
        pasa(1_000)
        assertTrue(vista<View>(siguiente, R.id.botonSaltar).isShown)
    }

    @Test
    fun ordenesRemotas() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        pulsa(detalle, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        val vlc = motor(repro)!!
        val sesion = Sesiones.idDispositivo(repro)
        // The player's channel opens as this device's session on the server.
        espera(10_000) {
            pide("Sessions").use { r -> Json.parseToJsonElement(r.body!!.string()).jsonArray.any { it.jsonObject["Id"]?.jsonPrimitive?.content == sesion } }
        }
        fun ordena(orden: String) {
            pide("Sessions/$sesion/Playing/$orden", "").use { assertEquals(orden, 204, it.code) }
            espera(500)
        }
        ordena("Pause")
        assertFalse(vlc.isPlaying)
        ordena("Unpause")
        assertTrue(vlc.isPlaying)
        ordena("PlayPause")
        assertFalse(vlc.isPlaying)
        ordena("PlayPause")
        assertTrue(vlc.isPlaying)
        // Stop: the player closes with a notice, and the server hears of the stop.
        ordena("Stop")
        assertTrue(repro.isFinishing)
        assertEquals("La reproducción se ha parado desde otro aparato", ShadowToast.getTextOfLatestToast())
        cierra(c)
        espera { ultimoAviso().tipo == "stop" }
        assertEquals("stop", ultimoAviso().tipo)
    }

    @Test
    fun avisosDeProgresoAlServidor() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        pulsa(detalle, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        val vlc = motor(repro)!!
        espera { avisos().isNotEmpty() }
        // Every 10 s the position goes to the server, which keeps it as the resume point; paused, it says so.
        pasa(10_000)
        espera { avisos().size == 2 }
        assertEquals("progress", ultimoAviso().tipo)
        assertEquals(vlc.time.toDouble(), posicionEnServidor("pel-2").toDouble(), 500.0)
        pulsa(repro, R.id.botonPlay)
        val parado = vlc.time
        pasa(10_000)
        espera { avisos().size == 3 }
        assertEquals("progress $parado paused", avisos().last())
        assertEquals(parado, posicionEnServidor("pel-2"))
        // Back: the player closes and the stop carries the position; not near its end, it is not watched.
        repro.onBackPressedDispatcher.onBackPressed()
        cierra(c)
        espera { avisos().size == 4 }
        assertEquals("stop $parado", avisos().last())
        assertEquals(parado, posicionEnServidor("pel-2"))
        assertFalse(datosEnServidor("pel-2").getValue("Played").jsonPrimitive.boolean)
    }

    @Test
    fun pistasYAjustesFinos() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        pulsa(detalle, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        val vlc = motor(repro)!!
        // The audio the detail chose (the version's default, Spanish) plays; no subtitles.
        assertEquals(1, vlc.audioTrack)
        assertEquals(-1, vlc.spuTrack)

        // The panels list the file's tracks, the one in use ticked; a choice goes to the engine.
        pulsa(repro, R.id.botonAudio)
        println("AUDIO " + marcadas(repro))
        elige(repro, "English")
        assertEquals(2, vlc.audioTrack)
        pulsa(repro, R.id.botonAudio)
        println("AUDIO " + marcadas(repro))
        repro.onBackPressedDispatcher.onBackPressed()
        pulsa(repro, R.id.botonSubtitulos)
        println("SUBS " + marcadas(repro))
        elige(repro, "Spanish")
        assertEquals(3, vlc.spuTrack)
        pulsa(repro, R.id.botonSubtitulos)
        println("SUBS " + marcadas(repro))
        elige(repro, "Sin subtítulos")
        assertEquals(-1, vlc.spuTrack)

        // Fine adjustments: chosen in the settings panel, moved with the arrows, shown in a notice.
        fun ajuste(opcion: String) {
            pulsa(repro, R.id.botonAjustes)
            elige(repro, opcion)
        }
        ajuste("Subtítulos: Sin desfase")
        assertEquals("Subtítulos: Sin desfase", texto(repro, R.id.avisoAjuste))
        repeat(3) { tecla(repro, KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertEquals("Subtítulos: +150 ms", texto(repro, R.id.avisoAjuste))
        assertEquals(150_000L, vlc.spuDelay)
        // Untouched for 3 s, the notice goes.
        pasa(3_000)
        assertEquals(View.GONE, vista<View>(repro, R.id.avisoAjuste).visibility)

        ajuste("Audio: Sin desfase")
        tecla(repro, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("Audio: -50 ms", texto(repro, R.id.avisoAjuste))
        assertEquals(-50_000L, vlc.audioDelay)
        // The centre puts it back.
        tecla(repro, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Audio: Sin desfase", texto(repro, R.id.avisoAjuste))
        assertEquals(0L, vlc.audioDelay)
        repro.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, vista<View>(repro, R.id.avisoAjuste).visibility)

        ajuste("Velocidad: 1×")
        repeat(5) { tecla(repro, KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertEquals("Velocidad: 1,25×", texto(repro, R.id.avisoAjuste))
        assertEquals(1.25f, vlc.rate)
        val antes = vlc.time
        pasa(4_000)
        assertEquals(antes + 5_000, vlc.time)
        // The settings panel shows the values in force.
        pulsa(repro, R.id.botonAjustes)
        assertEquals(listOf("Subtítulos: +150 ms", "Audio: Sin desfase", "Velocidad: 1,25×", "Estadísticas"), marcadas(repro))
    }

    @Test
    fun estadisticasYPruebaDeVelocidad() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        pulsa(detalle, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        pasa(4_000)
        pulsa(repro, R.id.botonAjustes)
        elige(repro, "Estadísticas")
        val datos = texto(repro, R.id.estadDatos)
        println("DATOS\n$datos")
        val medir = vista<TextView>(repro, R.id.estadVelocidad)
        assertTrue(medir.hasFocus())
        medir.performClick()
        assertFalse(medir.isEnabled)
        espera(30_000) { medir.isEnabled }
        println("VELOCIDAD " + medir.text)
        assertTrue(medir.text.toString(), Regex("""Velocidad: \d+ Mbit/s""").matches(medir.text))
    }
}
