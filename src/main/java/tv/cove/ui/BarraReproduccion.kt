package tv.cove.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import kotlin.ranges.coerceIn

/** Barra de progreso de reproducción con un punto dibujado a mano. */
class BarraReproduccion @JvmOverloads constructor(
    contexto: Context, atributos: AttributeSet? = null,
    estilo: Int = android.R.attr.seekBarStyle,
) : AppCompatSeekBar(contexto, atributos, estilo) {

    private val density = resources.displayMetrics.density
    private val grosor = 4 * density
    private val radioReposo = 6.5f * density
    private val radioActivo = 10f * density
    private val holgura = 4 * density
    /** Grosor del anillo que rodea el punto. */
    private val grosorAnillo = 2 * density
    private val pincel = Paint(Paint.ANTI_ALIAS_FLAG)
    /** Anillo oscuro semitransparente alrededor del punto. */
    private val cerco = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = grosorAnillo
        color = 0x8C000000.toInt()
    }
    private val blanco = ContextCompat.getColor(contexto, R.color.texto)
    private val acento = ContextCompat.getColor(contexto, R.color.acento)

    private val radio get() = if (isFocused || isPressed) radioActivo else radioReposo

    init {
        // El dibujo propio sustituye al punto del sistema; el relleno deja
        // sitio al círculo activo y a su anillo.
        thumb = null
        // Horizontal padding fits the active circle plus its ring, so a thumb at 0% or 100% is not
        // clipped at the edges; the extra 0.5 rounds instead of truncating.
        val lado = (radioActivo + grosorAnillo + 0.5f).toInt()
        // Vertical padding leaves the track grosor tall in the middle with room for the active
        // radius and holgura on each side, e.g. at density 2: 20 + 8 - 4 = 24 px.
        val vertical = (radioActivo + holgura - grosor / 2f).toInt()
        setPadding(lado, vertical, lado, vertical)
    }

    override fun onDraw(lienzo: Canvas) {
        super.onDraw(lienzo)
        val util = width - paddingStart - paddingEnd
        if (util <= 0) return
        // A max of zero or less would divide badly, so the dot stays at the start.
        val fraccion = if (max > 0) progress / max.toFloat() else 0f
        val cx = paddingStart + util * fraccion.coerceIn(0f, 1f)
        val cy = height / 2f
        // Acento con foco o pulsada; blanco en reposo.
        pincel.color = if (isFocused || isPressed) acento else blanco
        lienzo.drawCircle(cx, cy, radio, pincel)
        // The ring's stroke is centred on its path, so pushing the radius out by half the stroke
        // makes its inner edge touch the filled circle.
        lienzo.drawCircle(cx, cy, radio + grosorAnillo / 2f, cerco)
    }

    override fun onFocusChanged(tiene: Boolean, direccion: Int, anterior: Rect?) {
        super.onFocusChanged(tiene, direccion, anterior)
        invalidate()
    }

    /**
     * Pressed state changes arrive here; redrawing updates the dot's size and colour.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    // Paso original de las flechas; se multiplica al mantener la tecla y se
    // restaura al soltarla.
    private var pasoBase = 0

    override fun onKeyDown(codigo: Int, evento: KeyEvent): Boolean {
        when (codigo) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // The base step is saved only on the first press, before it has been multiplied,
                // so later repeats never compound the step.
                if (evento.repeatCount == 0) pasoBase = keyProgressIncrement
                // A zero step is left alone, because multiplying it still gives nothing.
                if (pasoBase > 0) keyProgressIncrement = pasoBase * multiplicador(evento.repeatCount)
            }
        }
        return super.onKeyDown(codigo, evento)
    }

    override fun onKeyUp(codigo: Int, evento: KeyEvent): Boolean {
        if (pasoBase > 0 && (codigo == KeyEvent.KEYCODE_DPAD_LEFT ||
                codigo == KeyEvent.KEYCODE_DPAD_RIGHT)
        ) keyProgressIncrement = pasoBase
        return super.onKeyUp(codigo, evento)
    }

    /** Pulsación larga -> x2, x5 y x10, pero controlada por tramos. */
    private fun multiplicador(repeticiones: Int) = when {
        // Repeats 0-2 keep the step, 3-7 double it, 8-15 make it five times, and 16 or more make
        // it ten times.
        repeticiones < 3 -> 1
        repeticiones < 8 -> 2
        repeticiones < 16 -> 5
        else -> 10
    }
}
