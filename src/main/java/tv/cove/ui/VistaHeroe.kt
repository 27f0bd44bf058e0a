package tv.cove.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import coil.load
import kotlin.math.min
import tv.cove.core.Imagenes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha
import tv.cove.ui.databinding.BloqueHeroeBinding

/**
 * El bloque destacado: un carrusel de fichas con imagen de fondo, título o logo, datos y
 * sinopsis.
 *
 * Pasa solo cada [CADA_MS]; se para mientras uno de sus dos botones tiene el foco.
 */
class VistaHeroe(
    private val c: BloqueHeroeBinding,
    private val alTocar: (Ficha) -> Unit,
    /**
     * Avisa cuando el héroe está cableado con una lista nueva de fichas.
     */
    private val alMontar: (BloqueHeroeBinding) -> Unit = {},
) : RecyclerView.ViewHolder(c.root) {

    companion object {
        /** Nueve segundos por diapositiva. */
        private const val CADA_MS = 9_000L
    }

    private var actual = 0
    private var parado = false // el usuario tiene el botón cogido → se queda la película
    private var fichas: List<Ficha> = emptyList()
    private val mano = Handler(Looper.getMainLooper())
    private val pasar = object : Runnable {
        override fun run() {
            // With one film or none the slide never changes, but the runnable still posts itself
            // again so the cycle stays alive.
            if (fichas.size > 1 && !parado) ponDiapositiva((actual + 1) % fichas.size)
            // The runnable always posts itself again, so it only stops when pinta removes it with
            // removeCallbacks, or while the block is out of the window.
            mano.postDelayed(this, CADA_MS)
        }
    }

    init {
        // Reciclado o con la pantalla cerrada, el bloque sale de la ventana: el carrusel se para
        // (y suelta la vista) hasta que vuelva.
        c.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(vista: View) {
                mano.removeCallbacks(pasar)
                mano.postDelayed(pasar, CADA_MS)
            }
            override fun onViewDetachedFromWindow(vista: View) = mano.removeCallbacks(pasar)
        })
    }

    fun pinta(bloque: Bloque.Heroe) {
        // Alto del cartel: una fracción del alto de la pantalla (mayor si el ancho llega a
        // 600 dp), con tope en 2× el alto base.
        val altoPantallaPx = c.root.resources.displayMetrics.heightPixels
        val ancho = c.root.resources.configuration.screenWidthDp
        val frac = if (ancho >= 600) 0.84f else 0.55f
        // On a 1080 px tall narrow screen the fraction gives 594 px, unless twice heroe_alto is
        // smaller, in which case that cap applies.
        val altoHeroe = min((altoPantallaPx * frac).toInt(), c.root.resources.getDimensionPixelSize(R.dimen.heroe_alto) * 2)

        // Sin películas a destacar, el bloque no ocupa sitio (como ya hacen las filas vacías).
        if (bloque.fichas.isEmpty()) {
            c.root.visibility = View.GONE
            // As in the rows, height 0 together with GONE keeps a recycled holder from reserving
            // space.
            c.root.layoutParams = c.root.layoutParams?.apply { height = 0 }
            return
        }
        c.root.visibility = View.VISIBLE
        c.root.layoutParams = c.root.layoutParams?.apply { height = altoHeroe }

        // El velo lateral solo se muestra en pantallas anchas (600 dp o más).
        c.veloLateral.visibility = if (ancho >= 600) View.VISIBLE else View.GONE

        // La misma lista (mismas películas) es el mismo carrusel: no repintar, o se reiniciaría.
        if (bloque.fichas.map { it.id } == fichas.map { it.id }) return
        // Only the ids are compared, so a list with the same films but changed details keeps the
        // old data until the ids differ.
        fichas = bloque.fichas
        // A new list always starts at the first slide; the old index could be beyond the end of
        // the new list.
        actual = 0

        c.puntosHeroe.removeAllViews()
        if (fichas.size > 1) {
            // Puntos: el de la activa es una PASTILLA (más ancha), el resto, pequeños.
            // Medidas en dp pasadas a píxeles reales (dp × densidad).
            val densidad = c.root.resources.displayMetrics.density
            for (i in fichas.indices) {
                val punto = View(c.root.context).apply {
                    background = ContextCompat.getDrawable(context, R.drawable.punto_heroe)
                    // At density 2 the active dot is 32 px wide and the others 8 px, each 6 px
                    // tall with a 10 px gap.
                    val ancho = ((if (i == 0) 16 else 4) * densidad).toInt() // dp → px reales
                    val alto = (3 * densidad).toInt()
                    layoutParams = LinearLayout.LayoutParams(ancho, alto).apply {
                        marginStart = if (i == 0) 0 else (5 * densidad).toInt()
                    }
                    isActivated = i == 0 // al empezar, manda el punto marcado
                }
                c.puntosHeroe.addView(punto)
            }
        }

        // Si se enfoca cualquiera de los dos botones, paro el carrusel (no me lo cambies
        // mientras voy a darle).
        val vigila = View.OnFocusChangeListener { _, _ ->
            parado = c.heroeVer.hasFocus() || c.heroeInfo.hasFocus()
        }
        // Both buttons share one listener that checks both of them, so moving focus between them
        // leaves the carousel stopped.
        c.heroeVer.onFocusChangeListener = vigila
        c.heroeInfo.onFocusChangeListener = vigila

        // Los fundidos del cartel se colocan en vertical desde aquí. Ver [Pantalla.heroeEnVertical].
        Pantalla.heroeEnVertical(
            c.root, c.fondoHeroe,
            listOf(c.veloAbajoHeroe, c.veloArribaHeroe, c.veloLateral),
            c.root.resources.getDimensionPixelSize(R.dimen.heroe_bloque_alto),
        )

        // Deslizar a los lados para saltar de una película a otra.
        permiteDeslizar(c)

        alMontar(c)

        ponDiapositiva(0)
        // Removing any pending run first keeps one timer per holder, so repeated binds do not make
        // the slides advance faster.
        mano.removeCallbacks(pasar)
        mano.postDelayed(pasar, CADA_MS)
    }

    /**
     * Deslizar a los lados para saltar de una película a otra del carrusel.
     *
     * Un [android.view.GestureDetector] distingue un deslizamiento a los lados de uno hacia
     * arriba/abajo; al levantar el dedo se lanza además [View.performClick] sobre el bloque.
     */
    private fun permiteDeslizar(c: BloqueHeroeBinding) {
        // Twice the paging touch slop marks the line between a tap and a swipe; shorter movements
        // are left for the click.
        val margen = android.view.ViewConfiguration.get(c.root.context).scaledPagingTouchSlop * 2
        // Todo el bloque reacciona al gesto.
        val gestos = android.view.GestureDetector(c.root.context, object : android.view.GestureDetector.SimpleOnGestureListener() {
            // Returning true on down is required, or the detector drops the rest of the gesture
            // and onFling never arrives.
            override fun onDown(e: android.view.MotionEvent): Boolean = true
            override fun onFling(inicio: android.view.MotionEvent?, fin: android.view.MotionEvent,
                                 velocidadX: Float, velocidadY: Float): Boolean {
                if (inicio == null) return false
                val dx = fin.x - inicio.x
                if (kotlin.math.abs(dx) < margen) return false      // muy pegado → deja que sea el click
                if (kotlin.math.abs(dx) < kotlin.math.abs(fin.y - inicio.y)) return false // verticalmente
                if (fichas.size < 2) return false
                // After a swipe the carousel stays stopped; only a later focus change on the
                // buttons resets this flag.
                parado = true                                        // tengo el dedo encima: quieto
                // Moving back from slide 0 in a list of 5 gives (0 - 1 + 5) % 5 = 4; adding the
                // size keeps the result from going negative.
                ponDiapositiva((actual + if (dx < 0) 1 else -1 + fichas.size) % fichas.size)
                return true
            }
        })
        c.root.setOnTouchListener { vista, evento ->
            val consumido = gestos.onTouchEvent(evento)
            // performClick runs on every lift, even after a swipe, so the bloque's click handling
            // also sees the gesture.
            if (evento.actionMasked == android.view.MotionEvent.ACTION_UP) vista.performClick()
            consumido
        }
    }

    private fun ponDiapositiva(n: Int) {
        val f = fichas.getOrNull(n) ?: return
        // With no session nothing is drawn and the index does not move, so the dots and the text
        // stay as they were.
        val sesion = Sesiones.actual ?: return
        actual = n
        val anchoDp = c.root.resources.configuration.screenWidthDp
        // Fondo: la imagen de fondo o, si no hay, la principal.
        (f.imagenFondoId ?: f.imagenPrincipalId)?.let { c.fondoHeroe.load(Imagenes.fondoGrande(c.root.context, sesion, it)) }
        // El TÍTULO: el logo del servidor si existe; si no, el texto a palo seco de siempre.
        val logo = f.logoId
        if (logo != null) {
            c.logoPeli.visibility = View.VISIBLE
            c.tituloHeroe.visibility = View.GONE
            c.logoPeli.load(Imagenes.logo(c.root.context, sesion, logo))
        } else {
            c.logoPeli.visibility = View.GONE
            c.tituloHeroe.visibility = View.VISIBLE
            c.tituloHeroe.text = f.titulo
        }

        // Los datos: puntaje · año · duración · clasificación · género(s), en una sola línea.
        c.datosHeroe.text = listOfNotNull(
            f.valoracion?.takeIf { it > 0 }?.let { "★ %.1f".format(java.util.Locale.getDefault(), it) },
            f.anio?.toString(),
            f.duracionMs?.let { (it / 60000).let { m -> if (m >= 60) "${m / 60} h ${m % 60}" else "$m" } + " min" },
            f.clasificacion,
            f.generos.take(2).joinToString(" · ").ifBlank { null },
        ).joinToString("  ·  ")
        // Sinopsis: oculta si no hay.
        c.sinopsisHeroe.text = f.sinopsis.orEmpty()
        // Blank text also hides the synopsis, even though the text itself is still set.
        c.sinopsisHeroe.visibility = if (f.sinopsis.isNullOrBlank()) View.GONE else View.VISIBLE

        // Los DOS botones abren la ficha.
        c.heroeVer.setOnClickListener { alTocar(f) }
        c.heroeInfo.setOnClickListener { alTocar(f) }

        // Puntos: la activa estirada (pastilla) y marcada como activa; medidas en dp→px,
        // igual que al crear.
        val densidad = c.root.resources.displayMetrics.density
        for (i in 0 until c.puntosHeroe.childCount) {
            val p = c.puntosHeroe.getChildAt(i)
            p.isActivated = i == n                 // el selector pinta el activo
            p.layoutParams.apply {
                width = ((if (i == n) 16 else 4) * densidad).toInt()
                // The params are set again after changing the width so the new size is applied
                // along with requestLayout.
                p.layoutParams = this
            }
            p.requestLayout()
        }
    }
}
