package tv.cove.core.servidor

/**
 * Lo que el dispositivo puede reproducir de forma NATIVA, es decir, sin
 * pedirle al servidor que reencodee.
 */
data class Capacidades(
    /** Códecs de vídeo soportados: "h264", "hevc", "av1", "vp9"... */
    val codecsVideo: Set<String>,
    /** Códecs de audio soportados: "aac", "ac3", "eac3", "dts", "truehd"... */
    val codecsAudio: Set<String>,
    /** Contenedores soportados: "mp4", "mkv", "ts"... */
    val contenedores: Set<String>,
    /** Resolución máxima de vídeo en píxeles de altura (1080, 2160). */
    val resolucionMaxima: Int = 1080,
    /** ¿Soporta vídeo de 10 bits (HDR/HLG)? */
    val soportaDiezBits: Boolean = false,
    /** Perfiles Dolby Vision soportados. Vacío = ninguno. */
    val perfilesDolbyVision: Set<Int> = emptySet(),
    /** Nº MÁXIMO de canales de audio que el dispositivo aguanta. */
    val canalesMaximos: Int = 2,
    /** Si el audio Dolby/DTS se envía sin decodificar (passthrough). */
    val passthroughAudio: Boolean = false,
)
