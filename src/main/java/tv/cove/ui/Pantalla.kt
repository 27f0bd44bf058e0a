package tv.cove.ui

import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Ajustes de layout para móvil/tablet en vertical y para TV.
 */
object Pantalla {

    fun esTelevisor(vista: View): Boolean =
        (vista.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION

    /**
     * Sinopsis expandible: recorta a [lineasCerrada] y muestra "Ver más" solo
     * si realmente hay texto oculto.
     */
    fun sinopsis(
        texto: TextView,
        verMas: TextView,
        lineasCerrada: Int = 3,
        lineasAbierta: Int = 40,
    ) {
        // Posting waits until the text has been laid out. Before that, layout is null, which
        // counts as not truncated and hides the toggle.
        texto.post {
            // With maxLines, any ellipsis falls on the last visible line, so only that line is
            // checked.
            val recortada = texto.layout?.let { it.lineCount > 0 &&
                it.getEllipsisCount(it.lineCount - 1) > 0 } ?: false
            verMas.visibility = if (recortada) View.VISIBLE else View.GONE
            verMas.setText(R.string.detalle_ver_mas)
        }
        verMas.setOnClickListener {
            // Open or closed is read from maxLines itself. Any value above lineasCerrada counts as
            // open, so there is no separate flag to keep in step.
            val abierta = texto.maxLines > lineasCerrada
            texto.maxLines = if (abierta) lineasCerrada else lineasAbierta
            verMas.setText(if (abierta) R.string.detalle_ver_mas else R.string.detalle_ver_menos)
        }
    }

    /**
     * En vertical (fuera de la TV), ancla la carátula y sus velos arriba con una
     * altura 16:9 respecto al ancho de pantalla.
     *
     * [bloqueAltoPx] es el alto del bloque de texto que cuelga bajo la imagen; la raíz
     * queda fijada a imagen + ese bloque.
     */
    fun heroeEnVertical(raiz: View, fondo: View, velos: List<View?>, bloqueAltoPx: Int) {
        val r = raiz.resources
        if (esTelevisor(raiz)) return
        val conf = r.configuration
        // A square screen also counts as not portrait and is left unchanged.
        if (conf.screenWidthDp >= conf.screenHeightDp) return // solo en vertical
        val anchoPx = r.displayMetrics.widthPixels
        // Integer math truncates. For example, 1080 px wide gives 1080 * 9 / 16 = 607 px.
        val altoImagen = anchoPx * 9 / 16

        (fondo.layoutParams as FrameLayout.LayoutParams).also {
            it.height = altoImagen
            it.gravity = Gravity.TOP
        }.also { fondo.layoutParams = it }
        velos.filterNotNull().forEach { velo ->
            (velo.layoutParams as FrameLayout.LayoutParams).also {
                it.height = altoImagen
                it.gravity = Gravity.TOP
            }.also { velo.layoutParams = it }
        }
        raiz.layoutParams = raiz.layoutParams.apply {
            height = altoImagen + bloqueAltoPx
        }
        raiz.requestLayout()
    }

    /**
     * En el televisor, limita el ancho de la vista a [anchoDp] y la centra
     * horizontalmente.
     */
    fun columna(vista: View?, anchoDp: Int = 560) {
        vista ?: return
        if (!esTelevisor(vista)) return
        val lp = vista.layoutParams ?: return
        // For example, 560 dp at density 2.0 gives 1120 px, truncated toward zero.
        lp.width = (anchoDp * vista.resources.displayMetrics.density).toInt()
        if (lp is LinearLayout.LayoutParams) lp.gravity = Gravity.CENTER_HORIZONTAL
        else if (lp is FrameLayout.LayoutParams) lp.gravity = Gravity.CENTER_HORIZONTAL
        vista.layoutParams = lp
    }
}
