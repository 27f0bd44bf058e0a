package tv.cove.core.servidor

/** Cómo se ordenan los resultados del navegador. */
enum class Orden {
    /**
     * Ordinals follow declaration order, so inserting an entry shifts every later ordinal.
     */
    NOMBRE,
    FECHA_ANADIDO,
    FECHA_ESTRENO,
    VALORACION,
    ALEATORIO,
}
