package tv.cove.core

import android.content.Context
import kotlin.math.roundToInt
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoImagen

/**
 * URLs de imagen para el servidor de medios.
 *
 * La API de imágenes del servidor pide el ancho en píxeles reales, mientras
 * que las vistas se miden en dp. Este objeto convierte dp a px con la
 * densidad de la pantalla y redondea a pasos de 40 px.
 */
object Imagenes {

    private const val MINIMO = 120
    /**
     * Also the lower bound for the full-screen backdrop width in fondoGrande.
     */
    private const val MAXIMO = 720
    private const val PASO = 40

    /** Carátula en un ancho dado en dp. */
    fun caratula(contexto: Context, sesion: Sesion, imagenId: String, anchoDp: Int): String =
        Sesiones.servidor().urlImagen(sesion, imagenId, TipoImagen.POSTER, anchoPedido(contexto, anchoDp))

    /** Imagen de fondo en un ancho concreto y redondeado en umbrales de 40 px. */
    fun fondo(contexto: Context, sesion: Sesion, imagenId: String, anchoDp: Int): String =
        Sesiones.servidor().urlImagen(sesion, imagenId, TipoImagen.FONDO, anchoPedido(contexto, anchoDp))

    /** Imagen de fondo al ancho de la pantalla. */
    fun fondoGrande(contexto: Context, sesion: Sesion, imagenId: String): String =
        Sesiones.servidor().urlImagen(
            sesion, imagenId, TipoImagen.FONDO,
            contexto.resources.displayMetrics.widthPixels.coerceIn(MAXIMO, 2560),
        )

    /** Logotipo a un tercio del ancho de pantalla. */
    fun logo(contexto: Context, sesion: Sesion, imagenId: String): String =
        Sesiones.servidor().urlImagen(
            sesion, imagenId, TipoImagen.LOGO,
            (contexto.resources.displayMetrics.widthPixels / 3).coerceIn(240, 900),
        )

    /** Carátula al ancho de la pantalla. */
    fun aPantallaCompleta(contexto: Context, sesion: Sesion, imagenId: String): String =
        Sesiones.servidor().urlImagen(
            sesion, imagenId, TipoImagen.POSTER,
            contexto.resources.displayMetrics.widthPixels.coerceIn(MINIMO, 2560),
        )

    /**
     * Convierte el tamaño en dp a píxeles de pantalla, lo redondea hacia
     * arriba a múltiplos de [PASO] y lo acota entre [MINIMO] y [MAXIMO].
     */
    private fun anchoPedido(contexto: Context, anchoDp: Int): Int {
        val densidad = contexto.resources.displayMetrics.density
        // Rounds to the nearest whole pixel first, for example 100 dp at density 1.5 gives 150 px.
        val px = (anchoDp * densidad).roundToInt()
        // Ceiling division to the next multiple of 40, so the image is never narrower than the
        // view and nearby sizes share one width. For example, 150 dp at density 2.0 gives 300 px,
        // (300 + 39) / 40 = 8, so 320 px.
        val redondeado = ((px + PASO - 1) / PASO) * PASO
        // The clamp runs after rounding; both limits are multiples of 40, so the result stays a
        // multiple of PASO.
        return redondeado.coerceIn(MINIMO, MAXIMO)
    }
}
