package tv.cove.ui

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Fábrica de muelles (resortes físicos) para las vistas.
 *
 * Dos "personalidades":
 *  - [SIN_REBOTE] (1.0): llegada firme, sin pasarse.
 *  - [CON_REBOTE] (0.6): pequeño rebote.
 */
object Resortes {
    /** Sin rebote: llegada firme. */
    const val SIN_REBOTE = 1f
    /** Rebote suave (por defecto). */
    const val CON_REBOTE = 0.6f

    /**
     * Crea un muelle para una propiedad de una vista (alpha, translationX, scaleX...).
     *
     * @param rigidez qué tan "fuerte" tira el muelle hacia el valor final (200 por defecto).
     * @param amortiguacion cuánto rebota: usa [SIN_REBOTE] o [CON_REBOTE].
     */
    fun de(
        vista: View,
        propiedad: DynamicAnimation.ViewProperty,
        rigidez: Float = SpringForce.STIFFNESS_LOW,
        amortiguacion: Float = CON_REBOTE,
    ): SpringAnimation = SpringAnimation(vista, propiedad).apply {
        // Damping ratio 1.0 is critically damped and never overshoots; 0.6 is underdamped and
        // overshoots slightly before settling.
        spring = SpringForce().apply {
            // Higher stiffness reaches the target faster; the default is the library's low
            // stiffness constant.
            stiffness = rigidez
            this.dampingRatio = amortiguacion
        }
    }

    /** Igual pero sobre un objeto propio que guarda el valor. */
    fun <T> de(
        objeto: T,
        propiedad: FloatPropertyCompat<T>,
        rigidez: Float = SpringForce.STIFFNESS_LOW,
        amortiguacion: Float = CON_REBOTE,
    ): SpringAnimation = SpringAnimation(objeto, propiedad).apply {
        // Same configuration as the view variant, so both overloads animate identically for equal
        // parameters.
        spring = SpringForce().apply {
            stiffness = rigidez
            this.dampingRatio = amortiguacion
        }
    }
}
