package tv.cove.player

/** Ajustes finos que mueve [AjusteFino]. */
enum class Ajuste { SUBTITULOS, AUDIO, VELOCIDAD }
