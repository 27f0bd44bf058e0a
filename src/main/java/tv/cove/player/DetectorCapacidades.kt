/*
 * Builds the Capacidades that describe what this device can decode. It scans the platform's
 * decoders for video codecs, maximum height, ten-bit support and Dolby Vision profiles, and for
 * audio formats. It then adds a fixed set of containers and audio formats, an output channel count
 * and a passthrough flag. detecta walks the decoder list once and collects into local sets. The
 * private helpers read one codec's capabilities and return 0, false or empty when those are
 * missing.
 */
package tv.cove.player

import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build

import tv.cove.core.servidor.Capacidades

/** Detecta los códecs/formatos/resolución que el dispositivo decodifica. */
object DetectorCapacidades {

    /**
     * The Context is needed for the television check and the passthrough check.
     * forzarSoftwareAudio true makes the last argument false whatever passthrough reports.
     */
    fun detecta(contexto: Context, forzarSoftwareAudio: Boolean = false): Capacidades {
        val video = mutableSetOf<String>()
        val audioHw = mutableSetOf<String>()
        var altoMax = 0
        var soportaDiezBits = false
        val perfilesDolbyVision = mutableSetOf<Int>()

        // REGULAR_CODECS limits the list to codecs suitable for regular buffer-to-buffer decoding.
        val lista = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        for (info in lista.codecInfos) {
            // Encoders are skipped, since only decoding is being measured.
            if (info.isEncoder) continue
            for (tipo in info.supportedTypes) {
                val mime = tipo.lowercase()
                // getCapabilitiesForType can throw. A failure leaves caps null, and the helpers
                // then report 0, false or empty.
                val caps = runCatching { info.getCapabilitiesForType(tipo) }.getOrNull()
                // Maps MIME types to the codec names put into Capacidades. The tallest height
                // across the AVC, HEVC, AV1, VP9 and Dolby Vision decoders wins; for example, AVC
                // up to 2160 and HEVC up to 1080 give 2160. MPEG-2 and MPEG-4 do not affect the
                // height.
                when (mime) {
                    "video/avc" -> {
                        video += "h264"; altoMax = maxOf(altoMax, alturaMaxima(caps))
                    }

                    "video/hevc" -> {
                        video += "hevc"; altoMax = maxOf(altoMax, alturaMaxima(caps))
                        // Ten-bit support in any single HEVC, AV1 or VP9 decoder sets the flag for
                        // the whole device.
                        if (decodificaDiezBits(caps, mime)) soportaDiezBits = true
                    }

                    "video/av01" -> {
                        video += "av1"; altoMax = maxOf(altoMax, alturaMaxima(caps))
                        if (decodificaDiezBits(caps, mime)) soportaDiezBits = true
                    }

                    "video/x-vnd.on2.vp9" -> {
                        video += "vp9"; altoMax = maxOf(altoMax, alturaMaxima(caps))
                        if (decodificaDiezBits(caps, mime)) soportaDiezBits = true
                    }

                    "video/dolby-vision" -> {
                        // DV llega como decodificador propio: se recogen sus perfiles.
                        perfilesDolbyVision += perfilesDv(caps)
                        // Dolby Vision decoders raise the maximum height but add no name to the
                        // video codec set.
                        altoMax = maxOf(altoMax, alturaMaxima(caps))
                    }

                    "video/mpeg2" -> video += "mpeg2video"
                    "video/mp4v-es" -> video += "mpeg4"
                    "audio/mp4a-latm" -> audioHw += "aac"
                    "audio/ac3" -> audioHw += "ac3"
                    "audio/eac3" -> audioHw += "eac3"
                    "audio/mpeg" -> audioHw += "mp3"
                    "audio/flac" -> audioHw += "flac"
                    "audio/opus" -> audioHw += "opus"
                    "audio/vorbis" -> audioHw += "vorbis"
                }
            }
        }

        // Formatos de audio que se declaran siempre, además de los detectados.
        audioHw += setOf(
            "ac3", "eac3", "dts", "dts-hd", "truehd", "mlp", "mp3", "flac", "alac",
            "pcm_s16le", "pcm_s24le", "aac", "opus", "vorbis",
        )

        // When no height was found the maximum is 1080; the channel count depends on whether the
        // device is a television.
        return Capacidades(
            video,
            audioHw,
            setOf("mkv", "mp4", "webm", "ts", "mov", "avi", "m4v", "mpegts", "flv"),
            altoMax.takeIf { it > 0 } ?: 1080,
            soportaDiezBits,
            perfilesDolbyVision,
            canalesDeSalida(contexto),
            !forzarSoftwareAudio && Passthrough.admitidos(contexto).hayAlguno,
        )
    }

    /**
     * Returns the upper bound of supportedHeights, or 0 when there are no video capabilities or
     * reading them fails.
     */
    private fun alturaMaxima(caps: MediaCodecInfo.CodecCapabilities?): Int {
        val vc = caps?.videoCapabilities ?: return 0
        return runCatching { vc.supportedHeights.upper }.getOrDefault(0)
    }

    private fun decodificaDiezBits(caps: MediaCodecInfo.CodecCapabilities?, mime: String): Boolean {
        // True if any profile level is a ten-bit profile for that MIME type. The AV1 Main10 check
        // applies only from Android Q onward.
        val perfiles = caps?.profileLevels ?: return false
        return perfiles.any { pl ->
            when (mime) {
                "video/av01" -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        pl.profile == MediaCodecInfo.CodecProfileLevel.AV1ProfileMain10

                "video/hevc" ->
                    pl.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10 ||
                            pl.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10 ||
                            pl.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus

                "video/x-vnd.on2.vp9" ->
                    pl.profile == MediaCodecInfo.CodecProfileLevel.VP9Profile2 ||
                            pl.profile == MediaCodecInfo.CodecProfileLevel.VP9Profile2HDR

                else -> false
            }
        }
    }

    /** Perfiles Dolby Vision que declara el decodificador. */
    private fun perfilesDv(caps: MediaCodecInfo.CodecCapabilities?): Set<Int> =
        caps?.profileLevels.orEmpty().mapTo(mutableSetOf()) { it.profile }

    /**
     * The leanback feature marks the device as a television.
     */
    private fun esTelevisor(contexto: Context): Boolean =
        contexto.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /** 8 canales en televisor, 2 en el resto. */
    private fun canalesDeSalida(contexto: Context): Int = if (esTelevisor(contexto)) 8 else 2
}
