package tv.cove.ui

import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

object Foco {

    /** La última pulsación fue una autorepetición del mando. */
    var mandoEnRafaga = false
        private set

    fun anotaPulsacion(evento: KeyEvent) {
        // Only a repeated ACTION_DOWN counts; any key up or first press ends the burst.
        mandoEnRafaga = evento.action == KeyEvent.ACTION_DOWN && evento.repeatCount > 0
    }

    private const val ZOOM = 1.08f
    private const val DURACION_MS = 180L

    /** Elevación de la carátula enfocada. */
    private const val ELEVACION = 22f

    /**
     * Must be called before cells attach, since only attached cells get the focus listener.
     */
    fun enLista(lista: RecyclerView, zoom: Float = ZOOM) {
        // Sin esto, la carátula escalada se recorta contra la fila.
        lista.clipChildren = false
        lista.clipToPadding = false
        (lista.parent as? ViewGroup)?.clipChildren = false
        lista.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(vista: android.view.View) {
                aplica(vista, zoom)
            }
            // Al soltarse, la vista vuelve a su tamaño y altura.
            override fun onChildViewDetachedFromWindow(vista: android.view.View) {
                // Cancelling first stops a running animation from scaling a recycled view again
                // after it is reset.
                vista.animate().cancel()
                vista.scaleX = 1f
                vista.scaleY = 1f
                vista.translationZ = 0f
            }
        })
    }

    /**
     * Se traga la flecha arriba/abajo cuando no hay destino o cuando el
     * destino no queda en esa dirección.
     */
    fun tragaSiNoHayDestino(actividad: android.app.Activity, evento: KeyEvent): Boolean {
        if (evento.action != KeyEvent.ACTION_DOWN) return false
        val dir = when (evento.keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            else -> return false
        }
        val foco = actividad.currentFocus ?: return false
        val siguiente = foco.focusSearch(dir)
        // No target at all swallows the key, so focus never escapes the screen.
        if (siguiente == null) return true
        val deDonde = centroY(foco)
        val aDonde = centroY(siguiente)
        // A target that is not strictly below (or above) the current centre is treated as
        // unreachable and the key is swallowed, stopping sideways jumps on up/down.
        val alcanza = if (dir == View.FOCUS_DOWN) aDonde > deDonde else aDonde < deDonde
        return !alcanza
    }

    private fun centroY(vista: View): Int {
        val xy = IntArray(2)
        vista.getLocationOnScreen(xy)
        return xy[1] + vista.height / 2
    }

    /** Posición de la celda enfocada dentro de la lista, o null si el foco
     *  está fuera de ella. */
    fun posicionEnfocada(lista: RecyclerView): Int? {
        val celda = lista.findFocus()
            ?.let { lista.findContainingViewHolder(it) } ?: return null
        val p = celda.bindingAdapterPosition
        return p.takeIf { it != RecyclerView.NO_POSITION }
    }

    /** Devuelve el foco a la posición dada, ajustada al tamaño actual de la lista. */
    fun devuelveFoco(lista: RecyclerView, posicion: Int) {
        // Last valid index; an empty or missing adapter gives -1 and nothing happens.
        val ultima = (lista.adapter?.itemCount ?: 0) - 1
        if (ultima < 0) return
        // Out-of-range positions are clamped, e.g. 12 on a 5-item list goes to 4.
        val destino = posicion.coerceIn(0, ultima)
        val vivo = lista.findViewHolderForAdapterPosition(destino)?.itemView
        if (vivo != null) {
            vivo.requestFocus()
        } else {
            // La celda no está montada: se desplaza hasta ella y se enfoca
            // en el siguiente paso.
            lista.scrollToPosition(destino)
            // After the scroll the cell may still not exist; then the request is silently dropped.
            lista.post { lista.findViewHolderForAdapterPosition(destino)?.itemView?.requestFocus() }
        }
    }

    /**
     * Zoom y elevación animados al enfocar; la sombra toma el color de acento.
     */
    fun aplica(vista: View, zoom: Float = ZOOM) {
        // Shadow colours exist only from API 28; earlier devices keep the default shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            vista.outlineSpotShadowColor = ContextCompat.getColor(vista.context, R.color.acento)
            vista.outlineAmbientShadowColor = ContextCompat.getColor(vista.context, R.color.acento)
        }
        // Replaces any focus listener already on the view.
        vista.setOnFocusChangeListener { v, tieneFoco ->
            v.animate()
                .scaleX(if (tieneFoco) zoom else 1f)
                .scaleY(if (tieneFoco) zoom else 1f)
                .translationZ(if (tieneFoco) ELEVACION else 0f)
                .setDuration(DURACION_MS)
                .setInterpolator(PathInterpolator(0.2f, 0f, 0.2f, 1f))
                .start()
        }
    }

}
