package tv.cove.ui

import kotlinx.coroutines.delay
import tv.cove.player.MotorVideo

/** Espera a que el motor destape las pistas y aplica el idioma/subtítulo elegido. */
private suspend fun aplicaLoElegido(video: MotorVideo, audio: Int, subtitulo: Int) {
    // Hasta 5 s a que el motor destape las pistas; entonces el idioma elegido se aplica.
    repeat(10) {
        delay(500)
        // Non-empty audio tracks signal that tracks are ready; a negative index means keep the
        // engine's default.
        if (video.pistasAudio().isNotEmpty()) {
            if (audio >= 0) video.eligeAudio(audio)
            if (subtitulo >= 0) video.eligeSubtitulo(subtitulo)
            // If tracks never appear within the ten tries, nothing is applied and no error is
            // raised.
            return
        }
    }
}
