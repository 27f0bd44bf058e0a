package tv.cove.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import tv.cove.Puesta
import tv.cove.Puesta.Companion.elige
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.pulsaTexto
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.vista
import tv.cove.player.EstiloSubtitulos

/** Job 15: the subtitle style (AjustesSubtitulosActivity), from the player's subtitle panel. */
@RunWith(RobolectricTestRunner::class)
class AjustesSubtitulosTest {
    private val puesta = Puesta()

    /** On a device an activity's context has a display (the player reads its refresh rate); here only when asked. */
    @Before
    fun conPantalla() {
        // Robolectric reads this property when it creates activities. It is cleared in @After so
        // it does not carry over to other tests in the same JVM.
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @After
    fun para() {
        puesta.close()
        System.clearProperty("robolectric.createActivityContexts")
    }

    @Test
    fun elEstiloElegidoSeGuarda() {
        // Home screen → a film's menu → play → subtitles → style.
        val catalogo = Puesta.conecta(puesta)
        // A long press opens the card's menu, and "Reproducir" starts the player.
        Puesta.pulsaTarjeta(catalogo, "Risas en el tejado", fila = "Seguir viendo", larga = true)
        elige(ShadowDialog.getLatestDialog(), "Reproducir")
        val reproduccion = sigue(catalogo)!!
        // The player is up once its mode text is filled, and only then is the subtitle panel
        // opened.
        espera { vista<TextView>(reproduccion, R.id.textoModo).text.isNotBlank() }
        var ajustes = estilo(reproduccion)
        // The defaults, one per row in screen order.
        assertEquals(listOf("Normal", "Blanco", "Medio", "No", "40"), elegidas(ajustes))

        listOf("Grande", "Amarillo", "Sin borde", "Sí", "70").forEach { pulsaTexto(ajustes, it) }
        assertEquals(listOf("Grande", "Amarillo", "Sin borde", "Sí", "70"), elegidas(ajustes))
        // Finished and opened again: the choice must have been saved, not only held by the
        // activity.
        ajustes.finish()

        // Kept: the screen opened again shows it, and it is the style the player gives the next video.
        ajustes = estilo(reproduccion)
        assertEquals(listOf("Grande", "Amarillo", "Sin borde", "Sí", "70"), elegidas(ajustes))
        val guardado = EstiloSubtitulos.de(RuntimeEnvironment.getApplication())
        assertEquals(EstiloSubtitulos(EstiloSubtitulos.Tamano.GRANDE, EstiloSubtitulos.Color.AMARILLO,
            EstiloSubtitulos.Borde.NINGUNO, 70, true), guardado)
        // aOpciones turns the style into player options. Only some are checked: "Sin borde" gives
        // outline opacity 0, and margin 70 gives --sub-margin=70.
        assertTrue(guardado.aOpciones().containsAll(listOf("--freetype-rel-fontsize=13", "--freetype-color=16776960",
            "--sub-margin=70", "--freetype-outline-opacity=0", "--freetype-background-opacity=170")))
    }

    /** From the player: the subtitle button, then the panel's style line. */
    private fun estilo(reproduccion: Activity): Activity {
        pulsa(reproduccion, R.id.botonSubtitulos)
        pulsaTexto(reproduccion, "Estilo de los subtítulos")
        return sigue(reproduccion)!!
    }

    /** The option marked in each row (the one button at full opacity). */
    private fun elegidas(ajustes: Activity): List<String> {
        fun botones(v: View): List<Button> = when (v) {
            is Button -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { botones(v.getChildAt(it)) }
            else -> emptyList()
        }
        // The marked option is the button at alpha exactly 1; the rest are dimmed.
        return botones(ajustes.window.decorView).filter { it.alpha == 1f }.map { it.text.toString() }
    }
}
