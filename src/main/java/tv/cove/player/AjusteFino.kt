package tv.cove.player

/**
 * Referencia de movimiento para los ajustes finos: a qué ritmo suben y bajan el retardo y la
 * velocidad, y hasta qué límite. Cada movimiento es de un **paso**.
 */
object AjusteFino {
    /** Paso del retardo de audio y de subtítulos: 50 ms. */
    const val PASO_MS = 50L

    /** Tope a cada lado del retardo (±5 s). */
    const val TOPE_MS = 5_000L

    /**
     * Mueve el retardo un paso: [haciaDelante] suma, si no resta. El resultado queda acotado
     * a ±5 s.
     */
    fun pasoRetardo(actual: Long, haciaDelante: Boolean): Long {
        // Keeps the sign of the step, so a false haciaDelante moves the delay backwards by 50 ms.
        val subida = if (haciaDelante) PASO_MS else -PASO_MS
        // Clamping happens after the step, so 4980 forward becomes 5000, not 5030.
        return (actual + subida).coerceIn(-TOPE_MS, TOPE_MS)
    }

    /** Paso de la velocidad: 0,05 (1,05, 1,10, 1,15…). */
    const val PASO_VELOCIDAD = 0.05f

    /** Límites de la velocidad: de 0,25× a 4×. */
    const val VELOCIDAD_MIN = 0.25f
    const val VELOCIDAD_MAX = 4f

    /**
     * Siguiente escalón de velocidad. El redondeo a centésimas evita que se acumule el error del
     * float; después se acota a los límites.
     */
    fun pasoVelocidad(actual: Float, haciaDelante: Boolean): Float {
        // Adds or subtracts one step before rounding; for example 1.0 + 0.05 may come out as
        // 1.0500001.
        val sinRedondear = actual + if (haciaDelante) PASO_VELOCIDAD else -PASO_VELOCIDAD
        // Rounding to hundredths turns 1.0500001 into 1.05. The limits are applied last, so 0.25
        // backwards stays at 0.25.
        return (Math.round(sinRedondear * 100f) / 100f).coerceIn(VELOCIDAD_MIN, VELOCIDAD_MAX)
    }

    /**
     * La etiqueta del retardo con su unidad: «+150 ms», «+1,4 s»; sin desfase, el texto
     * [sinDesfase]. Los decimales van con coma.
     */
    fun formateaRetardo(ms: Long, sinDesfase: String): String = when {
        ms == 0L -> sinDesfase
        // Below one second the delay is shown in whole ms with its sign, for example -150 gives
        // «-150 ms».
        kotlin.math.abs(ms) < 1_000 -> "%+d ms".format(ms)
        else -> "%+.1f s".format(ms / 1_000.0).replace('.', ',')
    }

    /** La etiqueta de la velocidad: los enteros se quedan en entero («2»), el resto con coma. */
    fun formateaVelocidad(v: Float): String {
        // Whole speeds drop their decimals, so 2.0 gives «2».
        if (v == v.toInt().toFloat()) return "%d".format(v.toInt())
        // Se recortan los ceros finales, para que «1,20» se lea 1,2.
        return "%.2f".format(v).trimEnd('0').trimEnd('.').replace('.', ',')
    }

    /** El valor actual de cada ajuste. */
    fun valorDe(m: MotorVideo, cual: Ajuste): Double = when (cual) {
        Ajuste.SUBTITULOS -> m.retardoSubtitulosMs.toDouble()
        Ajuste.AUDIO -> m.retardoAudioMs.toDouble()
        Ajuste.VELOCIDAD -> m.velocidad.toDouble()
    }

    /** Aplica un paso al ajuste y devuelve el valor ya movido. */
    fun mueve(m: MotorVideo, cual: Ajuste, haciaDelante: Boolean): Double = when (cual) {
        // The new value is written back to the engine before it is returned, so the caller gets
        // the value already applied.
        Ajuste.SUBTITULOS -> pasoRetardo(m.retardoSubtitulosMs, haciaDelante).also { m.retardoSubtitulosMs = it }.toDouble()
        Ajuste.AUDIO -> pasoRetardo(m.retardoAudioMs, haciaDelante).also { m.retardoAudioMs = it }.toDouble()
        Ajuste.VELOCIDAD -> pasoVelocidad(m.velocidad, haciaDelante).also { m.velocidad = it }.toDouble()
    }

    /** Vuelve el ajuste a su valor neutro: retardo 0 y velocidad 1×. */
    fun reinicia(m: MotorVideo, cual: Ajuste) {
        when (cual) {
            Ajuste.SUBTITULOS -> m.retardoSubtitulosMs = 0L
            Ajuste.AUDIO -> m.retardoAudioMs = 0L
            Ajuste.VELOCIDAD -> m.velocidad = 1f
        }
    }
}
