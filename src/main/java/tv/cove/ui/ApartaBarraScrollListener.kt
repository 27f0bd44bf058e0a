package tv.cove.ui

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/** Oculta la barra de búsqueda al bajar más allá de [umbral] y la devuelve al volver arriba. */
private class ApartaBarraScrollListener(
    private val umbral: Int,
    private val escondida: Ref.BooleanRef,
    private val activity: CatalogoActivity,
) : RecyclerView.OnScrollListener() {

    /**
     * canScrollVertically(-1) is false at the very top, so the bar always returns there even if
     * the offset reading lags; the offset must also exceed umbral.
     */
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        val debeIrse = rv.canScrollVertically(-1) && rv.computeVerticalScrollOffset() > umbral
        // Only animate on a state change; repeated scroll events would otherwise restart the
        // animation.
        if (debeIrse == escondida.element) return
        escondida.element = debeIrse
        activity.v.barraBuscar.animate()
            .translationY(if (debeIrse) -activity.v.barraBuscar.height * 1.4f else 0f)
            .alpha(if (debeIrse) 0f else 1f)
            .setDuration(280)
            .start()
    }
}
