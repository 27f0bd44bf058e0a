package tv.cove.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import androidx.appcompat.widget.AppCompatImageView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

/**
 * Botón redondo con animación de foco: crece y se eleva con resortes al ganar el foco,
 * se encoge al pulsarlo y pinta un barrido encima.
 */
class AccionCircular @JvmOverloads constructor(
    contexto: Context, atributos: AttributeSet? = null, estiloPorDefecto: Int = 0,
) : AppCompatImageView(contexto, atributos, estiloPorDefecto) {

    private val barrido = Barrido(this)
    private val escalaX: SpringAnimation = Resortes.de(this, DynamicAnimation.SCALE_X)
    private val escalaY: SpringAnimation = Resortes.de(this, DynamicAnimation.SCALE_Y)
    private val altura: SpringAnimation = Resortes.de(this, DynamicAnimation.TRANSLATION_Z)
    /** Cuánto se eleva al tener el foco. */
    private val subida = 6f * resources.displayMetrics.density

    private fun escala(objetivo: Float) {
        escalaX.animateToFinalPosition(objetivo)
        escalaY.animateToFinalPosition(objetivo)
    }

    override fun onFocusChanged(gana: Boolean, direccion: Int, anterior: Rect?) {
        super.onFocusChanged(gana, direccion, anterior)
        escala(if (gana) 1.12f else 1f)
        altura.animateToFinalPosition(if (gana) subida else 0f)
        if (gana) barrido.lanza() else barrido.corta()
    }

    /** Se encoge al pulsar y vuelve a su tamaño al soltar. */
    override fun setPressed(pulsado: Boolean) {
        // The change is measured before super updates isPressed. Repeated calls with the same
        // state then start no animation.
        val cambia = pulsado != isPressed
        super.setPressed(pulsado)
        if (!cambia) return
        // Releasing while focused returns to the focused size of 1.12, not to 1.
        escala(if (pulsado) 0.94f else if (isFocused) 1.12f else 1f)
    }

    /** Vibración breve al activarse. */
    override fun performClick(): Boolean {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        return super.performClick()
    }

    override fun onDraw(lienzo: Canvas) {
        super.onDraw(lienzo)
        barrido.pinta(lienzo)
    }
}
