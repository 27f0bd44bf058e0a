package tv.cove.player

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.util.Log

/**
 * Passthrough de audio: averigua qué formatos codificados acepta el aparato tal cual,
 * para mandarlos en bruto en vez de descodificarlos aquí.
 */
internal object Passthrough {

    private const val ETIQUETA = "Cove/Passthrough"

    /** Lo que el equipo acepta en bruto, por nombre y por código de AudioFormat. */
    data class Admitidos(val nombres: Set<String>, val codigos: IntArray) {
        /**
         * Empty means nothing goes through raw and audio is decoded locally.
         */
        val hayAlguno: Boolean get() = codigos.isNotEmpty()

        // La igualdad se decide solo por los nombres.
        override fun equals(other: Any?): Boolean = other is Admitidos && nombres == other.nombres

        override fun hashCode(): Int = nombres.hashCode()
    }

    // Formatos que se prueban, en este orden. E-AC-3-JOC solo existe desde API 29.
    private val FORMATOS: List<Pair<String, Int>> = buildList {
        add("ac3" to AudioFormat.ENCODING_AC3)
        add("eac3" to AudioFormat.ENCODING_E_AC3)
        add("dts" to AudioFormat.ENCODING_DTS)
        add("dtshd" to AudioFormat.ENCODING_DTS_HD)
        add("truehd" to AudioFormat.ENCODING_DOLBY_TRUEHD)
        // ENCODING_E_AC3_JOC only exists from API 29, so older devices never probe it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add("eac3joc" to AudioFormat.ENCODING_E_AC3_JOC)
        }
    }

    // Salidas cuyos encodings se miran por debajo de API 29 (tipos 9/10/19).
    private val SALIDAS_DIGITALES = setOf(
        AudioDeviceInfo.TYPE_HDMI,
        AudioDeviceInfo.TYPE_HDMI_ARC,
        AudioDeviceInfo.TYPE_AUX_LINE,
    )

    /**
     * Kept until olvida() is called, so a change of output device goes unseen until then.
     */
    private var cache: Admitidos? = null

    /**
     * Los formatos que el aparato acepta (cacheado). Desde API 29 se pregunta a
     * `AudioTrack.isDirectPlaybackSupported`; por debajo se miran los encodings de
     * las salidas digitales.
     */
    fun admitidos(contexto: Context): Admitidos {
        // A cached empty result is returned too: a device with no passthrough is not asked again.
        cache?.let { return it }
        val nombres = mutableSetOf<String>()
        val codigos = mutableListOf<Int>()
        // Names and codes are added together, so both keep the FORMATOS order and the same length.
        for ((nombre, codigo) in FORMATOS) {
            if (aceptaElAparato(contexto, codigo)) {
                nombres += nombre
                codigos += codigo
            }
        }
        return Admitidos(nombres, codigos.toIntArray()).also {
            cache = it
            Log.i(ETIQUETA, if (it.hayAlguno) "el equipo acepta: ${nombres.joinToString()}" else "sin passthrough: se descodifica aquí")
        }
    }

    /** Descarta la caché: la siguiente consulta vuelve a preguntar al aparato. */
    fun olvida() { cache = null }

    /**
     * Any exception from the audio APIs counts as not supported rather than failing the whole
     * query.
     */
    private fun aceptaElAparato(contexto: Context, codificacion: Int): Boolean = runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val audioFormat = AudioFormat.Builder()
                .setEncoding(codificacion)
                .setSampleRate(48_000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_5POINT1)
                .build()
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
            AudioTrack.isDirectPlaybackSupported(audioFormat, attrs)
        } else {
            (contexto.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                .getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                .any { it.type in SALIDAS_DIGITALES && codificacion in it.encodings }
        }
    }.getOrDefault(false)
}
