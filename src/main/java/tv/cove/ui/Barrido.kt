/*
 * Draws a translucent diagonal light band that sweeps once across a host view each time it is
 * launched. lanza runs a 620 ms animator from 0 to 1, stores the fraction in avance and
 * invalidates the view on every frame. The host view must call pinta from its own drawing for
 * anything to appear. A negative avance means no band is drawn, and corta forces that state.
 */
package tv.cove.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.view.View

/** Brillo que recorre la vista de un lado a otro. */
internal class Barrido(private val vista: View) {
    private val pincel = Paint(Paint.ANTI_ALIAS_FLAG)
    private var animacion: ValueAnimator? = null
    /** De 0 a 1 mientras dura la animación; negativo = apagado. */
    private var avance = -1f
    private val recorte = Path()

    fun lanza() {
        // Cancelling a running sweep fires its end listener first, so each launch restarts cleanly
        // from 0.
        animacion?.cancel()
        val a = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 620
            addUpdateListener {
                avance = it.animatedValue as Float
                vista.invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(fin: Animator) {
                    avance = -1f
                    vista.invalidate()
                }
            })
        }
        animacion = a
        a.start()
    }

    fun corta() {
        animacion?.cancel()
        avance = -1f
    }

    fun pinta(lienzo: Canvas) {
        if (avance < 0f) return
        val ancho = vista.width.toFloat()
        val alto = vista.height.toFloat()
        if (ancho <= 0f || alto <= 0f) return
        // Recorta a esquinas redondeadas.
        recorte.reset()
        val r = 6f * vista.resources.displayMetrics.density
        recorte.addRoundRect(0f, 0f, ancho, alto, r, r, Path.Direction.CW)
        // Save and restore keep the rounded clip from affecting whatever the host draws after
        // this.
        lienzo.save()
        lienzo.clipPath(recorte)
        // Franja clara inclinada que cruza de un borde al otro.
        val centro = -ancho * 0.7f + avance * (ancho * 2.1f)
        val anchoFranja = ancho * 0.55f
        // The gradient runs from top-left to bottom-right of the band, which tilts the stripe, and
        // it is rebuilt every frame because its position changes.
        pincel.shader = LinearGradient(centro, 0f, centro + anchoFranja, alto,
            intArrayOf(0x00FFFFFF, 0x4DFFFFFF, 0x00FFFFFF),
            floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
        lienzo.drawRect(0f, 0f, ancho, alto, pincel)
        lienzo.restore()
    }
}
