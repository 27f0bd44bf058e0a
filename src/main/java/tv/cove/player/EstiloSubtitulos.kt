package tv.cove.player

import android.content.Context
import android.content.SharedPreferences

/**
 * El estilo de los subtítulos: tamaño, color, borde, margen y fondo.
 *
 * Se aplica como opciones de renderizado de VLC (--freetype-* y --sub-margin),
 * y se guarda en las preferencias compartidas.
 */
data class EstiloSubtitulos(
    val tamano: Tamano = Tamano.NORMAL,
    val color: Color = Color.BLANCO,
    val borde: Borde = Borde.MEDIO,
    val margen: Int = 40,
    val fondo: Boolean = false
) {
    /**
     * valorVlc shrinks as the label grows, from 20 for Pequeño to 10 for Muy grande; keep that
     * order when adding sizes.
     */
    enum class Tamano(val valorVlc: Int, val etiqueta: String) {
        PEQUENO(20, "Pequeño"),
        NORMAL(16, "Normal"),
        GRANDE(13, "Grande"),
        ENORME(10, "Muy grande")
    }

    enum class Color(val rgb: Int, val etiqueta: String) {
        BLANCO(0xFFFFFF, "Blanco"),
        AMARILLO(0xFFFF00, "Amarillo"),
        GRIS(0xCCCCCC, "Gris suave")
    }

    enum class Borde(val grosor: Int, val etiqueta: String) {
        NINGUNO(0, "Sin borde"),
        FINO(2, "Fino"),
        MEDIO(4, "Medio"),
        GRUESO(6, "Grueso")
    }

    /** Las opciones de VLC que aplican este estilo. */
    fun aOpciones(): List<String> = buildList {
        add("--freetype-rel-fontsize=${tamano.valorVlc}")
        // The colour goes out in decimal, so 0xFFFF00 is written as 16776960.
        add("--freetype-color=${color.rgb}")
        add("--sub-margin=$margen")
        if (borde.grosor > 0) {
            add("--freetype-outline-thickness=${borde.grosor}")
            add("--freetype-outline-color=0")      // negro
        } else {
            // With no border, the outline is hidden through its opacity rather than by passing a
            // thickness of 0.
            add("--freetype-outline-opacity=0")    // ninguno: sin contorno
        }
        // Una caja de fondo por debajo del texto, para leer bien sobre imagen
        // clara. Por defecto, ninguna (solo el borde).
        add(if (fondo) "--freetype-background-opacity=170" else "--freetype-background-opacity=0")
        add("--freetype-background-color=0")
    }

    companion object {
        private const val FICHERO = "subtitulos"

        fun de(contexto: Context): EstiloSubtitulos {
            /** Lee un enum por su nombre; si no existe o no lo hay, el por defecto. */
            fun <T : Enum<T>> lee(
                p: SharedPreferences,
                clave: String,
                valores: Array<T>,
                porDefecto: T
            ): T {
                // Values are stored by enum constant name, so renaming a constant makes saved
                // settings fall back to the default.
                val nombre = p.getString(clave, null) ?: return porDefecto
                return valores.firstOrNull { it.name == nombre } ?: porDefecto
            }

            val p = contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
            // These fallbacks repeat the constructor defaults and must stay in step with them.
            return EstiloSubtitulos(
                tamano = lee(p, "tamano", Tamano.values(), Tamano.NORMAL),
                color = lee(p, "color", Color.values(), Color.BLANCO),
                borde = lee(p, "borde", Borde.values(), Borde.MEDIO),
                margen = p.getInt("margen", 40),
                fondo = p.getBoolean("fondo", false)
            )
        }

        fun guarda(contexto: Context, estilo: EstiloSubtitulos) {
            // apply() writes in the background, so a read right after this call may still see the
            // earlier style.
            contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).edit()
                .putString("tamano", estilo.tamano.name)
                .putString("color", estilo.color.name)
                .putString("borde", estilo.borde.name)
                .putInt("margen", estilo.margen)
                .putBoolean("fondo", estilo.fondo)
                .apply()
        }
    }
}
