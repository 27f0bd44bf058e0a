package tv.cove.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import com.google.android.material.button.MaterialButton
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

class Boton @JvmOverloads constructor(
    contexto: Context,
    atributos: AttributeSet? = null,
    estiloPorDefecto: Int = com.google.android.material.R.attr.materialButtonStyle,
) : MaterialButton(contexto, atributos, estiloPorDefecto) {

    private val barrido = Barrido(this)
    private val altura: SpringAnimation = Resortes.de(this, DynamicAnimation.TRANSLATION_Z)
    private val encogeX: SpringAnimation = Resortes.de(this, DynamicAnimation.SCALE_X, 1500f)
    private val encogeY: SpringAnimation = Resortes.de(this, DynamicAnimation.SCALE_Y, 1500f)
    private val subida: Float = 10f * resources.displayMetrics.density

    private val expandible: Boolean

    // Estado del expansor
    private var abierto = false
    private var colapsable = false
    private var apertura: SpringAnimation? = null
    private var etiqueta: CharSequence = ""
    private var anchoCerrado = 0
    private var anchoAbierto = 0
    private var listo = false
    private var cambioInterno = false   // por si setText se llama desde dentro
    private var separacionIcono = 0
    private var relleno = 0
    private var desvanecido: ValueAnimator? = null  // el fundido en curso, cancelable
    private var desvaneciendo = false             // para setTextColor: el cambio viene del fundido
    private var colorBase: Int = currentTextColor // el tinte sobre el que se calcula el fundido

    init {
        val a = contexto.obtainStyledAttributes(atributos, R.styleable.Boton, estiloPorDefecto, 0)
        expandible = a.getBoolean(R.styleable.Boton_expandible, false)
        a.recycle()
    }

    /** Propiedad del ancho del botón para el muelle de apertura. */
    private val ANCHO = object : FloatPropertyCompat<Boton>("ancho") {
        // With no layout params the width reads as 0, and setValue then does nothing.
        override fun getValue(v: Boton): Float = v.layoutParams?.width?.toFloat() ?: 0f
        override fun setValue(v: Boton, valor: Float) {
            v.layoutParams?.let { it.width = valor.toInt(); v.requestLayout() }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!listo && expandible) {
            val alto = layoutParams?.height ?: 0
            // Without a fixed height there is no square to rest at, so the button is marked ready
            // and left unexpanded.
            if (alto <= 0) { listo = true; return }
            etiqueta = text ?: ""
            // The closed width equals the height, so the resting button is a square holding only
            // the icon.
            anchoCerrado = alto            // reposo = cuadrado
            separacionIcono = iconPadding
            relleno = paddingStart
            // solo en el televisor se abre y se cierra con el foco
            colapsable = esTelevisor()
            listo = true
            calculaAnchoAbierto()
            // arrancar CERRADO, sin movimiento de entrada
            cambioInterno = true; setText(""); cambioInterno = false
            cierraRellenos()
            layoutParams.width = anchoCerrado
            requestLayout()
            if (!esTelevisor()) {
                // fuera del televisor: icono arriba y la etiqueta debajo, siempre visible
                cambioInterno = true; setText(etiqueta); cambioInterno = false
                contentDescription = etiqueta
                iconGravity = MaterialButton.ICON_GRAVITY_TOP
                val d = resources.displayMetrics.density
                iconSize = (18 * d).toInt()
                iconPadding = (3 * d).toInt()
                setPaddingRelative((10 * d).toInt(), (7 * d).toInt(), (10 * d).toInt(), (7 * d).toInt())
                setTextSize(10.5f)
                setLineSpacing(0f, 1.0f)
                maxLines = 2
                // Off a television the button sizes itself around icon and two-line label.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = (66 * d).toInt()
                requestLayout()
            }
        }
    }

    /** Indica si el dispositivo es un televisor. */
    private fun esTelevisor(): Boolean =
        (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK) ==
            android.content.res.Configuration.UI_MODE_TYPE_TELEVISION

    /** Quita el hueco del icono y los rellenos laterales. */
    private fun cierraRellenos() {
        iconPadding = 0
        setPaddingRelative(0, paddingTop, 0, paddingBottom)
    }

    private fun abreRellenos() {
        iconPadding = separacionIcono
        setPaddingRelative(relleno, paddingTop, relleno, paddingBottom)
    }

    private fun abre(si: Boolean) {
        // Does nothing before setup, off a television, with no measured open width, or when
        // already in the requested state.
        if (!listo || !colapsable || anchoAbierto <= 0 || si == abierto) return
        abierto = si
        // On closing, the text is cleared before the width shrinks so the label is not clipped
        // while narrowing; the paddings stay until the spring ends.
        if (si) abreRellenos() else { cambioInterno = true; setText(""); cambioInterno = false }
        apertura?.cancel()
        // un fundido viejo a medias dejaría el tinte a medias
        desvanecido?.cancel()
        // al terminar se aplica lo que pide el estado final, no el del arranque
        apertura = Resortes.de(this, ANCHO, 1500f, 1f).apply {
            // The listener reads abierto when the spring ends, so after a quick open-then-close
            // the closing state wins and the label is not shown.
            addEndListener { _, _, _, _ -> if (abierto) ponEtiqueta() else cierraRellenos() }
        }
        apertura!!.animateToFinalPosition(if (si) anchoAbierto.toFloat() else anchoCerrado.toFloat())
    }

    override fun setText(texto: CharSequence?, tipo: BufferType) {
        // From outside, a new label only updates etiqueta and the target width; a closed button
        // keeps showing no text.
        if (!cambioInterno && listo && colapsable && anchoCerrado > 0) {
            etiqueta = texto ?: ""
            calculaAnchoAbierto()       // el letrero nuevo da otro ancho objetivo
            if (!abierto) { super.setText("", tipo); return }  // cerrado se queda mudo
        }
        super.setText(texto, tipo)
    }

    // Guarda el color pedido desde fuera; los cambios del fundido no lo pisan.
    override fun setTextColor(color: Int) {
        if (!desvaneciendo) colorBase = color
        super.setTextColor(color)
    }

    /** Mide el ancho natural con el letrero COMPLETO y el padding abierto. */
    private fun calculaAnchoAbierto() {
        val alto = anchoCerrado
        if (alto <= 0) return
        val previo = text
        val estabaCerrado = !abierto
        cambioInterno = true
        // Measuring must use the open icon gap and side padding, or anchoAbierto would come out
        // too narrow; the closed paddings are restored afterwards.
        if (estabaCerrado) abreRellenos()   // icono -> hueco real
        super.setText(etiqueta, BufferType.NORMAL)
        measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(alto, MeasureSpec.EXACTLY),
        )
        // The open width is never narrower than the height, so a very short label still opens to
        // at least the closed square.
        anchoAbierto = measuredWidth.coerceAtLeast(alto)
        // Restores the text the button showed before, so measuring never leaves the full label
        // visible on a closed button.
        super.setText(previo, BufferType.NORMAL)
        if (estabaCerrado) cierraRellenos()
        cambioInterno = false
    }

    /** Pone la etiqueta y la hace aparecer con un fundido de opacidad. */
    private fun ponEtiqueta() {
        cambioInterno = true
        setText(etiqueta)
        cambioInterno = false
        desvanecido?.cancel()       // uno solo: el que se lanza es el último
        desvanecido = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 80
            addUpdateListener {
                val t = it.animatedValue as Float
                // desvaneciendo is raised around the call so the setTextColor override does not
                // store the faded colour as the new colorBase.
                desvaneciendo = true
                // Keeps the RGB of colorBase and replaces only the alpha byte: t = 0.5 gives alpha
                // 127, so the label fades in from transparent over 80 ms.
                setTextColor((colorBase and 0xFFFFFF) or (((t * 255).toInt()) shl 24))
                desvaneciendo = false
            }
        }
        desvanecido!!.start()
    }

    override fun onFocusChanged(gana: Boolean, direccion: Int, anterior: Rect?) {
        super.onFocusChanged(gana, direccion, anterior)
        // el botón se levanta con el foco y baja al perderlo
        altura.animateToFinalPosition(if (gana) subida else 0f)
        abre(gana)
        if (gana) barrido.lanza() else barrido.corta()
    }

    // al pulsar encoge un poco y al soltar vuelve a su tamaño
    override fun setPressed(pulsado: Boolean) {
        // Only a real change of pressed state restarts the scale springs, so repeated calls with
        // the same value do nothing.
        val cambia = pulsado != isPressed
        super.setPressed(pulsado)
        if (!cambia) return
        val objetivo = if (pulsado) 0.97f else 1f
        encogeX.animateToFinalPosition(objetivo)
        encogeY.animateToFinalPosition(objetivo)
    }

    override fun performClick(): Boolean {
        performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
        return super.performClick()
    }

    override fun onDraw(lienzo: Canvas) {
        super.onDraw(lienzo)
        barrido.pinta(lienzo)
    }

    /** Pinta en el fondo el progreso (0..1); sin progreso vuelve a la superficie normal. */
    fun marcaProgreso(fraccion: Float?) {
        // Null, zero or negative progress restores the plain surface background.
        if (fraccion == null || fraccion <= 0f) {
            setBackgroundResource(R.drawable.superficie_principal)
            return
        }
        val fondo = ContextCompat.getDrawable(context, R.drawable.superficie_continuar)
            // If the drawable is not a LayerDrawable the background is left unchanged.
            as? LayerDrawable ?: return
        // Drawable levels run 0..10000, so a fraction of 0.35 sets level 3500; values above 1 are
        // capped at 10000.
        fondo.findDrawableByLayerId(R.id.relleno)?.level = (fraccion.coerceAtMost(1f) * 10000).toInt()
        background = fondo
    }

}
