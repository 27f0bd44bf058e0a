package tv.cove.player

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCUtil
import org.videolan.libvlc.util.VLCVideoLayout
import tv.cove.core.Fallos
import tv.cove.core.modelo.PeticionReproduccion

/**
 * Implementación de [MotorVideo] sobre libVLC. El render se deja a cargo de [VLCVideoLayout].
 *
 * @param forzarSoftware si es `true`, se desactiva la decodificación por hardware para todos los
 *   medios.
 */
class MotorVlc(
    private val contexto: Context,
    private val forzarSoftware: Boolean = false,
) : MotorVideo {
    // No se crea hasta el primer uso.
    private val libVlc: LibVLC by lazy { LibVLC(contexto, opcionesDeArranque()) }

    /**
     * Nivel de `--avcodec-skiploopfilter` según la potencia del dispositivo:
     * `4` en ARMv6 sin ARMv7 o MIPS, `1` con más de dos núcleos a 1200 o más, `3` en el resto
     * o si no se conocen los datos de la máquina.
     */
    private val filtroDeBucle: Int by lazy {
        // When the machine specs cannot be read, the middle level 3 is used.
        val specs = VLCUtil.getMachineSpecs() ?: return@lazy 3
        when {
            (specs.hasArmV6 && !specs.hasArmV7) || specs.hasMips -> 4
            // The frequency test and the bogoMIPS test below lead to the same level, so either one
            // is enough to choose 1.
            specs.frequency >= 1200f && specs.processors > 2 -> 1
            specs.bogoMIPS >= 1200f && specs.processors > 2 -> 1
            else -> 3
        }
    }

    /** Opciones de arranque de libVLC, incluidas las del estilo de subtítulos. */
    private fun opcionesDeArranque() = arrayListOf(
        "--audio-time-stretch",
        "--avcodec-skiploopfilter=$filtroDeBucle",
    ).apply { addAll(EstiloSubtitulos.de(contexto).aOpciones()) }

    private var vista: VLCVideoLayout? = null

    private val reproductor: MediaPlayer by lazy { MediaPlayer(libVlc) }
    private var alCambiar: ((EstadoMotor) -> Unit)? = null
    private var ultimoEstado: EstadoMotor? = null

    /** Se anuncia sólo el cambio real, no cada evento que repite el mismo estado. */
    private fun anuncia(estado: EstadoMotor) {
        // Repeated events with an equal state are dropped here, so the listener only sees changes.
        if (estado == ultimoEstado) return
        ultimoEstado = estado
        alCambiar?.invoke(estado)
    }

    override fun adjunta(contenedor: ViewGroup) {
        val layout = VLCVideoLayout(contenedor.context)
        // Any previous view in the container is removed first, so only one video layout stays
        // attached.
        contenedor.removeAllViews()
        contenedor.addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        vista = layout
        reproductor.attachViews(layout, null, true, false)
        reproductor.videoScale = MediaPlayer.ScaleType.SURFACE_BEST_FIT
        conectaEventos()
    }

    /** Activa la salida digital de audio si el dispositivo admite algún formato en passthrough. */
    private fun preparaAudio() {
        val passthrough = Passthrough.admitidos(contexto)
        if (!passthrough.hayAlguno) return
        // If enabling digital output fails, the error is swallowed and audio keeps its default
        // output.
        runCatching {
            reproductor.setAudioDigitalOutputEnabled(true)
            reproductor.forceAudioDigitalEncodings(passthrough.codigos)
        }
    }

    override fun carga(peticion: PeticionReproduccion) {
        preparaAudio()
        val medio = Media(libVlc, Uri.parse(peticion.url)).apply {
            addOption(":network-caching=$CACHE_RED_MS")
            setHWDecoderEnabled(!forzarSoftware, false)
            // Reintentar la conexión si cae.
            addOption(":http-reconnect")
            // Each header becomes its own option in the form "Name: value".
            peticion.cabeceras.forEach { (clave, valor) -> addOption(":http-header=$clave: $valor") }
        }
        reproductor.media = medio
        // This runs after the media is assigned to the player, which keeps its own reference.
        medio.release() // lo conserva el reproductor, no hace falta retenerlo nosotros.
        // La posición inicial no se fija aquí: se aplica en [aplicaSaltoPendiente] cuando ya se
        // conoce la duración y el reproductor está en marcha. Nada del medio anterior queda.
        saltoPendienteMs = if (peticion.posicionInicialMs > 0) peticion.posicionInicialMs else 0
        intentosDeSalto = 0
        duracionConocida = 0
        reproductor.play()
        anuncia(EstadoMotor.Preparando)
    }

    /**
     * Aplica la posición inicial pendiente en cuanto hay duración conocida y el reproductor está
     * reproduciendo.
     */
    private fun aplicaSaltoPendiente() {
        val salto = saltoPendienteMs
        // All three conditions must hold. This function is called on Playing, LengthChanged and
        // TimeChanged, so the jump is retried on the next of those events.
        if (salto <= 0) return
        if (duracionConocida <= 0) return
        if (!reproductor.isPlaying) return
        // The decision uses the current time, the target and the attempts made so far.
        ejecuta(SaltoPendiente.decide(reproductor.time, salto, intentosDeSalto), salto)
    }

    /** Ver [SaltoPendiente]. */
    private fun ejecuta(decision: SaltoPendiente.Decision, salto: Long) {
        when (decision) {
            SaltoPendiente.Decision.YA_ESTA, SaltoPendiente.Decision.RENDIRSE -> {
                // Both being reached and giving up clear the pending jump, so no later event tries
                // it again.
                saltoPendienteMs = 0
                intentosDeSalto = 0
            }
            SaltoPendiente.Decision.REINTENTAR -> {
                // The attempt counter only grows here and is reset whenever the jump is cleared.
                reproductor.setTime(salto)
                intentosDeSalto += 1
            }
        }
    }

    // Posición inicial que queda por aplicar, en milisegundos; 0 si no hay ninguna.
    private var saltoPendienteMs = 0L

    // Última duración que ha comunicado VLC.
    private var duracionConocida = 0L

    private var intentosDeSalto = 0

    // Último número de salidas de vídeo apuntado, para registrar sólo los cambios.
    private var ultimasSalidasVideo = -1

    private fun conectaEventos() {
        reproductor.setEventListener { evento ->
            when (evento.type) {
                MediaPlayer.Event.Buffering ->
                    when {
                        // A full buffer or a player that is already running both count as playing.
                        // Anything else means it is still loading.
                        evento.buffering >= 100f || reproductor.isPlaying ->
                            anuncia(EstadoMotor.Reproduciendo)
                        else -> anuncia(EstadoMotor.Cargando)
                    }
                MediaPlayer.Event.EndReached -> anuncia(EstadoMotor.Terminado)
                MediaPlayer.Event.EncounteredError ->
                    anuncia(EstadoMotor.Fallo("VLC no ha podido reproducir este archivo."))
                MediaPlayer.Event.Paused -> anuncia(EstadoMotor.Pausado)
                MediaPlayer.Event.Playing -> {
                    // The order matters. The jump and the saved settings are applied before
                    // Playing is announced.
                    aplicaSaltoPendiente()
                    reponeAjustesDelUsuario()
                    anuncia(EstadoMotor.Reproduciendo)
                }
                MediaPlayer.Event.LengthChanged -> {
                    // Storing the length can unblock a pending jump that was waiting only for a
                    // known duration.
                    duracionConocida = evento.lengthChanged
                    aplicaSaltoPendiente()
                }
                MediaPlayer.Event.TimeChanged -> {
                    aplicaSaltoPendiente()
                    if (reproductor.isPlaying) anuncia(EstadoMotor.Reproduciendo)
                }

                MediaPlayer.Event.Vout -> {
                    val salidas = evento.voutCount
                    // The starting value -1 ensures the first Vout event is always logged,
                    // including one with 0 outputs.
                    if (salidas != ultimasSalidasVideo) {
                        ultimasSalidasVideo = salidas
                        Fallos.apunta(
                            contexto,
                            if (salidas == 0) "VLC se quedó sin salida de vídeo (pantalla negra)"
                            else "VLC tiene $salidas salida(s) de vídeo",
                        )
                    }
                }
            }
        }
    }

    // Reproducción
    override fun reproduce() = reproductor.play()
    override fun pausa() = reproductor.pause()
    override fun alterna() = if (reproductor.isPlaying) reproductor.pause() else reproductor.play()

    // Una búsqueda explícita anula cualquier salto pendiente.
    override fun busca(posicionMs: Long) {
        // Clearing the counter too means a later start position begins with a fresh set of
        // attempts.
        saltoPendienteMs = 0
        intentosDeSalto = 0
        reproductor.setTime(posicionMs)
    }

    override val reproduciendo get() = reproductor.isPlaying
    /**
     * A negative time or length from the player is reported as 0.
     */
    override val posicionMs get() = reproductor.time.coerceAtLeast(0)
    override val duracionMs get() = reproductor.length.coerceAtLeast(0)

    // Pistas
    override fun pistasAudio() = pistas(reproductor.audioTracks, reproductor.audioTrack)
    override fun pistasSubtitulos() = pistas(reproductor.spuTracks, reproductor.spuTrack)
    /**
     * Limpia el nombre que da VLC: `[etiqueta]` pasa a ` · etiqueta` y se compactan los espacios;
     * si queda vacío se usa "Pista" con el id.
     */
    private fun pistas(descripciones: Array<MediaPlayer.TrackDescription>?, actual: Int) =
        (descripciones ?: emptyArray()).map {
            // A missing name becomes empty. For example, "English  [eng]" becomes "English · eng".
            val formateado = (it.name ?: "")
                .replace(Regex("""\s*\[([^\]]+)\]"""), " · $1")
                .replace(Regex("""\s+"""), " ")
                .trim()
            PistaMotor(
                id = it.id,
                nombre = formateado.ifBlank { "Pista ${it.id}" },
                seleccionada = it.id == actual,
            )
        }
    override fun eligeAudio(id: Int) { reproductor.setAudioTrack(id) }
    override fun eligeSubtitulo(id: Int) { reproductor.setSpuTrack(id) }

    // Ajustes del usuario, guardados para reponerlos cuando VLC empieza a reproducir.
    private var retardoSpuGuardado = 0L
    private var retardoAudioGuardado = 0L
    private var velocidadGuardada = 1.0f

    override var retardoSubtitulosMs: Long
        get() = retardoSpuGuardado
        set(valor) {
            // The value is saved before it is sent, so it is kept even if the player call fails.
            // It is sent to the player multiplied by 1000, so 250 ms becomes 250000.
            retardoSpuGuardado = valor
            runCatching { reproductor.setSpuDelay(valor * 1000) }
        }

    override var retardoAudioMs: Long
        get() = retardoAudioGuardado
        set(valor) {
            retardoAudioGuardado = valor
            runCatching { reproductor.setAudioDelay(valor * 1000) }
        }

    override var velocidad: Float
        get() = velocidadGuardada
        set(valor) {
            // The speed is clamped before it is saved, so 5 becomes 4 and 0.1 becomes 0.25.
            velocidadGuardada = valor.coerceIn(AjusteFino.VELOCIDAD_MIN, AjusteFino.VELOCIDAD_MAX)
            runCatching { reproductor.setRate(velocidadGuardada) }
        }

    private fun reponeAjustesDelUsuario() {
        // Only values that differ from the defaults (0 delay, 1.0 speed) are reapplied.
        if (retardoSpuGuardado != 0L) {
            runCatching { reproductor.setSpuDelay(retardoSpuGuardado * 1000) }
        }
        if (retardoAudioGuardado != 0L) {
            runCatching { reproductor.setAudioDelay(retardoAudioGuardado * 1000) }
        }
        if (velocidadGuardada != 1.0f) {
            runCatching { reproductor.setRate(velocidadGuardada) }
        }
    }

    override fun escucha(alCambiar: (EstadoMotor) -> Unit) = run { this.alCambiar = alCambiar }

    override fun diagnostico(): Diagnostico? {
        return runCatching {
            // A return inside runCatching leaves diagnostico with null when there is no media or
            // no stats.
            val medio = reproductor.media ?: return null
            val stats = medio.stats ?: return null
            Diagnostico(
                stats.displayedPictures,
                stats.lostPictures,
                (stats.inputBitrate * 8000).toInt(),
                (stats.demuxBitrate * 8000).toInt(),
                stats.demuxCorrupted,
                stats.demuxDiscontinuity,
                stats.lostAbuffers,
            )
        }.getOrNull()
    }

    override fun suelta() {
        // Each step has its own runCatching, so one failure does not skip the rest. The player is
        // released before the LibVLC instance it was built on.
        runCatching { reproductor.stop() }
        runCatching { reproductor.detachViews() }
        runCatching { reproductor.release() }
        runCatching { libVlc.release() }
        vista = null
    }

    companion object {
        /** Caché de red en milisegundos. */
        private const val CACHE_RED_MS = 5000

        /** Valor de libVLC para "ninguna" pista de subtítulos. */
        const val SIN_SUBTITULOS = -1
    }
}
