package tv.cove.core.modelo

/** Fuente reproducible de un ítem. */
data class FuenteMedia(
    val id: String,
    val contenedor: String?,             // mkv, mp4…
    val tamanoBytes: Long? = null,
    val bitrate: Int? = null,
    val soportaDirecto: Boolean = true,  // false ⇒ hace falta transcodificar
    val pistas: List<Pista> = emptyList(),   // pistas de vídeo, audio y subtítulos
) {
    /**
     * Only the first video track counts; null when the source has none. These getters rescan
     * pistas on every access.
     */
    val video: Pista? get() = pistas.firstOrNull { it.clase == ClasePista.VIDEO }
    /**
     * Keeps the order of pistas; empty list if none match.
     */
    val audios: List<Pista> get() = pistas.filter { it.clase == ClasePista.AUDIO }
    val subtitulos: List<Pista> get() = pistas.filter { it.clase == ClasePista.SUBTITULO }
}
