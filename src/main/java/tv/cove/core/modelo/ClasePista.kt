package tv.cove.core.modelo

/** Clase de una pista: vídeo, audio o subtítulo. */
enum class ClasePista { VIDEO, AUDIO, SUBTITULO }
