package tv.cove.ui

import android.app.Activity
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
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
    /**
     * A var, because saltosDeLosServiciosSinCapitulos swaps in a Puesta with other data.
     */
    private var puesta = Puesta()

    /**
     * On a device an activity's context has a display (the player matches the display's refresh rate to the
     * video's); Robolectric gives activities one only when asked.
     */
    @Before
    fun conPantalla() {
        // Set before any activity is built, since it only affects activities built after it.
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @After
    fun para() {
        puesta.close()
        // Cleared so the property does not carry over to later tests in the same JVM.
        System.clearProperty("robolectric.createActivityContexts")
    }

    /* ---------- getting there ---------- */

    /** From the catalogue (user ana) to the detail of the card [titulo], once its data has arrived. */
    private fun detalle(titulo: String, fila: String? = null): Activity {
        val catalogo = Puesta.conecta(puesta)
        // The cards must have arrived before one can be pressed.
        espera { Puesta.textos(catalogo).isNotEmpty() }
        Puesta.pulsaTarjeta(catalogo, titulo, fila)
        val detalle = Puesta.sigue(catalogo)!!
        // The detail counts as ready once its compact title shows the card's title.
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
        // setup() takes the activity through create, start and resume, as Android would for the
        // requested intent.
        val c = Robolectric.buildActivity(ReproduccionActivity::class.java, intent).setup()
        // motor is null until the screen has built its engine.
        espera { motor(c.get()) != null }
        // One second of playback, so every test starts with the media already moving.
        pasa(1_000)
        return c
    }

    /** Android's side of a screen that finished: it stops and is destroyed. */
    private fun cierra(c: ActivityController<ReproduccionActivity>) {
        assertTrue(c.get().isFinishing)
        // Stop and destroy come after the finish. Tests check that no second stop report follows.
        c.pause().stop().destroy()
        // Gives work posted during destroy a chance to run.
        espera(500)
    }

    /** libVLC's player inside the screen's engine (read only: its native half is the stand-in). */
    private fun motor(a: Activity): MediaPlayer? {
        val motor = ReflectionHelpers.getField<Any?>(a, "motor") ?: return null
        // A Kotlin lazy property is stored in a "name$delegate" field. Reading value creates the
        // player if it was not created yet.
        return ReflectionHelpers.getField<Lazy<MediaPlayer>>(motor, "reproductor\$delegate").value
    }

    /** Plays on, half a second at a time (up to 10 s), until [hasta] holds: for what the network brings. */
    private fun juega(hasta: () -> Boolean) {
        // 20 × 500 ms = 10 s at most. It returns without failing, so the caller must assert.
        repeat(20) { if (hasta()) return; pasa(500) }
    }

    private fun texto(a: Activity, id: Int) = vista<TextView>(a, id).text.toString()

    /** A key of the remote pressed and let go; with [repeticion], held down that many repeats and not let go. */
    private fun tecla(a: Activity, codigo: Int, repeticion: Int? = null) {
        val t = SystemClock.uptimeMillis()
        // A repeat count of 0 is a fresh press. Higher counts are the repeats of a held key.
        a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, codigo, repeticion ?: 0))
        // With a repeat count given, no ACTION_UP is sent, so the key stays held.
        if (repeticion == null) a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, codigo, 0))
    }

    /** Right held down on the seek bar until it reaches [ms] (its end if null), then let go: the bar's jump follows. */
    private fun barraHasta(a: Activity, ms: Int? = null) {
        val barra = vista<SeekBar>(a, R.id.barra)
        tecla(a, KeyEvent.KEYCODE_DPAD_DOWN) // hidden, the controls show
        assertTrue(barra.requestFocus())
        var n = 0
        // Each pass sends another ACTION_DOWN with the repeat count going 0, 1, 2…, until the bar
        // reaches the target.
        while (barra.progress < (ms ?: barra.max)) tecla(a, KeyEvent.KEYCODE_DPAD_RIGHT, n++)
        val t = SystemClock.uptimeMillis()
        // Letting go is what makes the bar's position take effect.
        a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0))
        // Half a second for the jump to reach the engine.
        pasa(500)
    }

    /** The options of the panel on show. */
    private fun opciones(a: Activity): List<TextView> {
        val lista = vista<ViewGroup>(a, R.id.panelLista)
        return (0 until lista.childCount).map { lista.getChildAt(it) as TextView }
    }

    /** The panel's ticked option. */
    private fun marcada(a: Activity): String = opciones(a).single { it.compoundDrawablesRelative[2] != null }.text.toString()

    /** Picks the panel's option that holds [texto]. */
    private fun elige(a: Activity, texto: String) {
        // Matches the first option whose text contains texto, so a part of the label is enough.
        opciones(a).first { texto in it.text }.performClick()
        espera(100)
    }

    /* ---------- the media server, through its REST API ---------- */

    private val http = OkHttpClient()

    private fun pide(ruta: String, cuerpo: String? = null): okhttp3.Response {
        // Every request carries the signed-in session's token.
        val b = Request.Builder().url("${puesta.urlMedia}/emby/$ruta").header("X-Emby-Token", Sesiones.actual!!.token)
        // An empty body still makes the request a POST.
        return http.newCall((if (cuerpo != null) b.post(cuerpo.toRequestBody()) else b).build()).execute()
    }

    /** What the server keeps for ana on [id]. */
    private fun datosEnServidor(id: String): JsonObject = pide("Users/${Sesiones.actual!!.usuarioId}/Items/$id").use {
        Json.parseToJsonElement(it.body!!.string()).jsonObject.getValue("UserData").jsonObject
    }

    /**
     * Ticks are 100 ns, so 10_000 ticks make 1 ms; e.g. 18_000_000_000 ticks are 1_800_000 ms.
     */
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
        // 30 min = 1_800_000 ms, give or take 1 s.
        assertEquals(1_800_000.0, vlc.time.toDouble(), 1_000.0)
        // 1 h 35 min = 5_700_000 ms.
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
        // Only the 2 s after resuming count: the 2 s paused added nothing.
        assertEquals(parado + 2_000, vlc.time)

        // The jump buttons: 30 s on, 10 s back.
        val antes = vlc.time
        pulsa(repro, R.id.botonAdelante)
        assertEquals(antes + 30_000, vlc.time)
        pulsa(repro, R.id.botonAtras)
        // +30 s, then −10 s, leaves the time 20 s on.
        assertEquals(antes + 20_000, vlc.time)
        pasa(500)
        // Half a second later, the bar tracks the media time within 500 ms.
        assertEquals(vlc.time.toDouble(), vista<SeekBar>(repro, R.id.barra).progress.toDouble(), 500.0)

        // The seek bar, held to its end: the film ends, the server hears of the stop at its end and counts it
        // watched, and the player closes.
        barraHasta(repro)
        espera { repro.isFinishing }
        // 5_700_000 ms is the film's full length: the stop comes at its end.
        assertEquals("stop 5700000", avisos().last())
        assertTrue(datosEnServidor("pel-2").getValue("Played").jsonPrimitive.boolean)
        // Once watched, the server's resume point goes back to 0.
        assertEquals(0L, posicionEnServidor("pel-2"))
        cierra(c)
        // Destroying the screen after it finished sends no second stop.
        assertEquals(1, avisos().count { it.startsWith("stop") })
    }

    @Test
    fun seguirOEmpezarDesdeElPrincipio() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        // "From the beginning": it starts at zero, and says so to the server.
        pulsa(detalle, R.id.botonDesdeCero)
        val c = reproductorPedido()
        val vlc = motor(c.get())!!
        assertTrue(vlc.isPlaying)
        // Under 2 s, allowing for the second played in reproductorPedido.
        assertTrue(vlc.time < 2_000)
        espera { avisos().isNotEmpty() }
        assertEquals("start 0", avisos().single())
        // Left with the exit button: the stop report carries where it was, the server's new resume point.
        val donde = vlc.time
        pulsa(c.get(), R.id.botonSalir)
        cierra(c)
        espera { avisos().size == 2 }
        // The stop carries exactly the time read before exit, so the media does not move between
        // the two.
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
        // ana left episode 2 at 20 minutes.
        pulsa(serie, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        assertEquals(listOf("Los guardianes del valle", "T01E02 · El puente roto"), listOf(texto(repro, R.id.titulo), texto(repro, R.id.subtitulo)))
        // 20 min = 1_200_000 ms, give or take 1 s.
        assertEquals(1_200_000.0, motor(repro)!!.time.toDouble(), 1_000.0)

        // At its end the server counts it watched, and the next episode plays, from its start.
        barraHasta(repro)
        espera { repro.isFinishing }
        // 2_700_000 ms = 45 min, the episode's end.
        assertEquals("stop 2700000", avisos().last())
        assertTrue(datosEnServidor("epi-1-2").getValue("Played").jsonPrimitive.boolean)
        // The next player is requested while the finished one is still open, so the old one is
        // closed only after.
        val sigue = reproductorPedido()
        cierra(c)
        val siguiente = sigue.get()
        assertEquals("T01E03 · Nieve temprana", texto(siguiente, R.id.subtitulo))
        val vlc = motor(siguiente)!!
        assertTrue(vlc.time < 2_000)

        // Inside its intro the skip button shows, with the focus; pressed, it jumps past the intro and goes.
        juega { vista<View>(siguiente, R.id.botonSaltar).isShown }
        assertTrue(vista<View>(siguiente, R.id.botonSaltar).hasFocus())
        pulsa(siguiente, R.id.botonSaltar)
        // The intro ends at 90 s.
        assertEquals(90_000L, vlc.time)
        pasa(1_000)
        assertEquals(View.GONE, vista<View>(siguiente, R.id.botonSaltar).visibility)
        // Back into the intro, it shows again.
        pulsa(siguiente, R.id.botonAtras)
        // 10 s back from 90 s lands at 80 s, inside the intro again.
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
            // The session the server lists under this device's id is the player's.
            pide("Sessions").use { r -> Json.parseToJsonElement(r.body!!.string()).jsonArray.any { it.jsonObject["Id"]?.jsonPrimitive?.content == sesion } }
        }
        fun ordena(orden: String, hasta: () -> Boolean) {
            // The server must answer 204. The order's name is the failure message.
            pide("Sessions/$sesion/Playing/$orden", "").use { assertEquals(orden, 204, it.code) }
            espera(hasta = hasta)
            assertTrue(orden, hasta())
        }
        ordena("Pause") { !vlc.isPlaying }
        ordena("Unpause") { vlc.isPlaying }
        // PlayPause toggles: the first pauses and the second plays again.
        ordena("PlayPause") { !vlc.isPlaying }
        ordena("PlayPause") { vlc.isPlaying }
        // Stop: the player closes with a notice, and the server hears of the stop.
        ordena("Stop") { repro.isFinishing }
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
        // The reported position must be past the resume point and no further than the engine.
        assertTrue(posicionEnServidor("pel-2") in 1_805_000..vlc.time)
        pulsa(repro, R.id.botonPlay)
        val parado = vlc.time
        pasa(10_000)
        espera { avisos().size == 3 }
        // While paused, the report carries the frozen position and says it is paused.
        assertEquals("progress $parado paused", avisos().last())
        assertEquals(parado, posicionEnServidor("pel-2"))
        // Back: the player closes and the stop carries the position; not near its end, it is not watched.
        repro.onBackPressedDispatcher.onBackPressed()
        cierra(c)
        espera { avisos().size == 4 }
        assertEquals("stop $parado", avisos().last())
        assertEquals(parado, posicionEnServidor("pel-2"))
        // Stopped far from the end, the title is not counted as watched.
        assertFalse(datosEnServidor("pel-2").getValue("Played").jsonPrimitive.boolean)
    }

    @Test
    fun pistasYAjustesFinos() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        pulsa(detalle, R.id.botonVer)
        val c = reproductorPedido()
        val repro = c.get()
        val vlc = motor(repro)!!
        // What the detail chose: the version's default audio (Spanish) and no subtitles.
        assertEquals(1, vlc.audioTrack)
        assertEquals(-1, vlc.spuTrack)

        // The panels list the file's tracks (the external subtitle is not in it), the one in use ticked; a choice
        // goes to the engine.
        pulsa(repro, R.id.botonAudio)
        assertEquals(3, opciones(repro).size) // "Disable" as well
        assertTrue(marcada(repro), "Spanish" in marcada(repro))
        elige(repro, "English")
        assertEquals(2, vlc.audioTrack)
        pulsa(repro, R.id.botonAudio)
        assertTrue(marcada(repro), "English" in marcada(repro))
        repro.onBackPressedDispatcher.onBackPressed()
        pulsa(repro, R.id.botonSubtitulos)
        assertEquals(3, opciones(repro).size) // none, Spanish, and the style settings
        assertEquals("Sin subtítulos", marcada(repro))
        elige(repro, "Spanish")
        assertEquals(3, vlc.spuTrack)
        pulsa(repro, R.id.botonSubtitulos)
        assertTrue(marcada(repro), "Spanish" in marcada(repro))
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
        // The notice's 150 ms is 150_000 µs in the engine: 3 steps of 50 ms.
        assertEquals(150_000L, vlc.spuDelay)
        // Untouched for 3 s, the notice goes.
        pasa(3_000)
        assertEquals(View.GONE, vista<View>(repro, R.id.avisoAjuste).visibility)

        ajuste("Audio: Sin desfase")
        tecla(repro, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals("Audio: -50 ms", texto(repro, R.id.avisoAjuste))
        // One step left is −50 ms, which is −50_000 µs.
        assertEquals(-50_000L, vlc.audioDelay)
        // The centre puts it back.
        tecla(repro, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Audio: Sin desfase", texto(repro, R.id.avisoAjuste))
        assertEquals(0L, vlc.audioDelay)
        repro.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, vista<View>(repro, R.id.avisoAjuste).visibility)

        ajuste("Velocidad: 1×")
        repeat(5) { tecla(repro, KeyEvent.KEYCODE_DPAD_RIGHT) }
        // Five steps from 1× reach 1.25×, which is 0.05 per step.
        assertEquals("Velocidad: 1,25×", texto(repro, R.id.avisoAjuste))
        assertEquals(1.25f, vlc.rate)
        val antes = vlc.time
        pasa(4_000)
        // 4 s of clock at 1.25× play 5 s of media.
        assertEquals(antes + 5_000, vlc.time)
        // The settings panel shows the values in force.
        pulsa(repro, R.id.botonAjustes)
        assertEquals(listOf("Subtítulos: +150 ms", "Audio: Sin desfase", "Velocidad: 1,25×", "Estadísticas"), opciones(repro).map { it.text.toString() })
    }

    @Test
    fun estadisticasYPruebaDeVelocidad() {
        val detalle = detalle("Risas en el tejado", fila = "Seguir viendo")
        pulsa(detalle, R.id.botonVer)
        val repro = reproductorPedido().get()
        pulsa(repro, R.id.botonAjustes)
        elige(repro, "Estadísticas")
        // What is playing, from the version and from the engine (the frames it has shown, 25 a second).
        val lineas = texto(repro, R.id.estadDatos).lines()
        val fotogramas = { texto(repro, R.id.estadDatos).lines().first { it.startsWith("Fotogramas:") } }
        for (linea in listOf(
            "Modo:           Convertido por el servidor",
            "Contenedor:     mp4",
            "Vídeo:          H264 · 1080p · SDR · 25.000 fps",
            "Bitrate:        6000 kbps",
            "Entrada:        6000 kbps · demux 6000 kbps",
        )) assertTrue(lineas.toString(), linea in lineas)
        assertTrue(lineas.toString(), lineas.any { it.startsWith("Audio:") && "Spanish" in it })
        // Reads the count from "Fotogramas:     N · perdidos 0".
        val vistos = fotogramas().substringAfter(":").substringBefore("·").trim().toInt()
        // Open, it follows the playback.
        pasa(2_000)
        // 2 s at 25 frames a second adds 50 frames.
        assertEquals("Fotogramas:     ${vistos + 50} · perdidos 0", fotogramas())

        // The speed test, against the server: the button is off while it measures, then says the speed.
        val medir = vista<TextView>(repro, R.id.estadVelocidad)
        assertTrue(medir.hasFocus())
        medir.performClick()
        assertFalse(medir.isEnabled)
        espera(30_000) { medir.isEnabled }
        // The speed must be a whole number of at least 1.
        assertTrue(medir.text.toString(), Regex("""Velocidad: [1-9]\d* Mbit/s""").matches(medir.text))
        // Back closes the panel, not the player.
        repro.onBackPressedDispatcher.onBackPressed()
        // Once closed, the panel's views are gone from the screen.
        assertEquals(null, repro.findViewById<View?>(R.id.estadDatos))
        assertFalse(repro.isFinishing)
    }

    @Test
    fun saltosDeLosServiciosSinCapitulos() {
        // Without chapters in episode 1, its intro and credits come from the outside services (TheIntroDB's stand-in).
        puesta.close()
        puesta = Puesta(sinCapitulos("epi-1-1"))
        val catalogo = Puesta.conecta(puesta)
        espera { Puesta.textos(catalogo).isNotEmpty() }
        Puesta.pulsaTarjeta(catalogo, "Los guardianes del valle", "Favoritos")
        val serie = Puesta.sigue(catalogo)!!
        espera { Puesta.textos(serie).any { it.endsWith("temporadas") } }
        Puesta.pulsaTarjeta(serie, "1. La llegada", lista = R.id.episodios)
        val detalle = Puesta.sigue(serie)!!
        espera { texto(detalle, R.id.tituloCompacto) == "La llegada" }
        pulsa(detalle, R.id.botonVer)
        val repro = reproductorPedido().get()
        val vlc = motor(repro)!!
        val saltar = vista<View>(repro, R.id.botonSaltar)
        // The service's intro (0:00-1:30): the skip shows, and jumps past it.
        juega { saltar.isShown }
        assertTrue(saltar.isShown)
        saltar.performClick()
        assertEquals(90_000L, vlc.time)
        pasa(1_000)
        assertFalse(saltar.isShown)
        // Into its credits (43:00-45:00) with the bar: the skip shows again, and skipping them ends the episode.
        barraHasta(repro, 2_590_000)
        pasa(1_000)
        assertTrue(vlc.time in 2_580_000 until 2_700_000)
        assertTrue(saltar.isShown)
        saltar.performClick()
        espera { repro.isFinishing }
        // Skipping the credits ends the episode at its full length of 2_700_000 ms.
        assertEquals("stop 2700000", avisos().last())
    }

    /** The stand-in's catalogue with no chapters in [episodio], in a temporary file. */
    private fun sinCapitulos(episodio: String): File {
        val json = Json.parseToJsonElement(ServidorMediaFalso.catalogoPorDefecto().readText()).jsonObject
        val fichas = json.getValue("Fichas").jsonArray.map { f ->
            if (f.jsonObject["Id"]?.jsonPrimitive?.content == episodio) JsonObject(f.jsonObject - "Chapters") else f
        }
        return File.createTempFile("catalogo", ".json").apply {
            // The file is removed when the JVM exits.
            deleteOnExit()
            writeText(JsonObject(json + ("Fichas" to JsonArray(fichas))).toString())
        }
    }
}
