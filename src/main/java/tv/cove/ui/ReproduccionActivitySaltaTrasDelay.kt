package tv.cove.ui

import kotlinx.coroutines.delay

/** Tras una pausa corta salta a [valor], suelta el arrastre y reinicia la cuenta atrás. */
private suspend fun ReproduccionActivity.saltaTrasDelay(valor: Int) {
    // The 400 ms pause happens before the jump; only then is dragging released and the countdown
    // restarted.
    delay(400)
    saltaA(valor)
    arrastrando = false
    reiniciaCuentaAtras()
}
