/*
 * Builds and loads a media3 ExoPlayer for a playback request. crear assembles the player: a
 * renderer factory whose decoder selector also offers HEVC decoders for Dolby Vision, a track
 * selector that prefers Spanish audio and leaves text tracks off, and a data source that sends
 * HTTP through the shared OkHttp client. carga then takes a player from crear, sets the request's
 * URL, seeks to its start offset and prepares it.
 */
package tv.cove.player

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import tv.cove.core.modelo.PeticionReproduccion
import tv.cove.core.red.Http

/**
 * Creación y carga de ExoPlayer (media3).
 */
internal object Reproductor {

    /**
     * Selector de decodificadores que, para Dolby Vision, añade a los propios los
     * decodificadores HEVC como alternativa.
     */
    private val selectorConSalidaDolbyVision = MediaCodecSelector { mimeType, requiereSeguro, requiereTunel ->
        val nativos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiereSeguro, requiereTunel)
        // The MIME check ignores case, and only Dolby Vision gets extra decoders.
        if (mimeType.equals(MimeTypes.VIDEO_DOLBY_VISION, ignoreCase = true)) {
            // Si la consulta HEVC falla, no se añade nada.
            val hermanados =
                runCatching { MediaCodecSelector.DEFAULT.getDecoderInfos(MimeTypes.VIDEO_H265, requiereSeguro, requiereTunel) }
                    .getOrDefault(emptyList())
            // Native Dolby Vision decoders stay ahead of the HEVC ones. For example, one DV
            // decoder plus two HEVC decoders gives a list of three with DV first.
            nativos + hermanados
        } else nativos
    }

    /**
     * @param forzarSoftwareAudio true = se prefieren los renderers de extensión a los
     *  de MediaCodec.
     */
    fun crear(contexto: Context, forzarSoftwareAudio: Boolean = false): ExoPlayer {
        // Decoder fallback lets a decoder that fails to start give way to the next one in the
        // selector's list, including the added HEVC decoders.
        val fabrica = object : DefaultRenderersFactory(contexto) {}
            .setMediaCodecSelector(selectorConSalidaDolbyVision)
            .setExtensionRendererMode(
                if (forzarSoftwareAudio) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON,
            )
            .setEnableDecoderFallback(true)

        val selector = DefaultTrackSelector(contexto).apply {
            // Because the text type is disabled, the text language and role preferences only take
            // effect once text is enabled again.
            parameters = buildUponParameters()
                .setPreferredAudioLanguages("spa", "es")
                // Texto: sin subtítulos por defecto.
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .setPreferredTextLanguages("spa", "es")
                .setSelectUndeterminedTextLanguage(false)
                .setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE)
                .build()
        }

        // Las peticiones HTTP van por el cliente OkHttp compartido.
        val fabricaFuentes = DefaultDataSource.Factory(
            contexto,
            OkHttpDataSource.Factory(Http.cliente),
        )

        // seekBack and seekForward move 10 s back and 30 s forward.
        return ExoPlayer.Builder(contexto, fabrica)
            .setTrackSelector(selector)
            .setMediaSourceFactory(DefaultMediaSourceFactory(fabricaFuentes))
            .setSeekBackIncrementMs(10_000)
            .setSeekForwardIncrementMs(30_000)
            .build()
    }

    fun carga(reproductor: ExoPlayer, peticion: PeticionReproduccion) {
        val item = MediaItem.Builder().setUri(peticion.url).build()
        reproductor.setMediaItem(item)
        // The seek comes before prepare, so loading starts at the requested offset. A zero or
        // negative offset keeps the default start.
        if (peticion.posicionInicialMs > 0) reproductor.seekTo(peticion.posicionInicialMs)
        reproductor.prepare()
    }
}
