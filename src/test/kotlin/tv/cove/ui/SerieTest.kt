package tv.cove.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.vista

/** Job 11: a series, opened from a card of the catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class SerieTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Puesta, closed by para
     * after the test.
     */
    private val puesta = Puesta()

    @After
    fun para() = puesta.close()

    /** From the catalogue of [usuario] to the series "Los guardianes del valle", once its episodes show. */
    private fun serie(usuario: String = "ana", clave: String = "clave1", fila: String? = null): Activity {
        val catalogo = Puesta.conecta(puesta, usuario, clave)
        espera { Puesta.textos(catalogo).isNotEmpty() }
        Puesta.pulsaTarjeta(catalogo, "Los guardianes del valle", fila)
        val serie = Puesta.sigue(catalogo)!!
        assertEquals(SerieActivity::class.java, serie.javaClass)
        // Waits until loading is hidden and the summary line ending in "temporadas" shows, so the
        // pills and episodes read next are the loaded ones.
        espera { !vista<View>(serie, R.id.progreso).isShown && Puesta.textos(serie).any { it.endsWith("temporadas") } }
        return serie
    }

    /** The season pills, by their text, and which of them is the chosen one. */
    private fun pastillas(serie: Activity): Map<String, Boolean> {
        val grupo = vista<ViewGroup>(serie, R.id.temporadas)
        // A child that is not a TextView fails the cast. Map equality ignores order, so callers
        // check which pills exist and which is activated, not their order.
        return (0 until grupo.childCount).map(grupo::getChildAt).associate { (it as TextView).text.toString() to it.isActivated }
    }

    private fun boton(serie: Activity) = vista<TextView>(serie, R.id.botonVer)

    /** The episode cards' titles, read with the list moved down to their row and back up, as the remote does. */
    private fun episodios(serie: Activity): List<String> {
        val lista = vista<RecyclerView>(serie, R.id.episodios)
        // Scrolling a full height down lets the rows below the fold be bound, so their titles show
        // up among the texts. The return scroll leaves the list at its top for later reads and
        // clicks.
        lista.scrollBy(0, lista.height)
        espera(300)
        // The whole text must match "<number>. <title>", as in "2. El puente roto"; the summary
        // line and pills do not.
        val titulos = Puesta.textos(serie).filter { Regex("""\d+\. .*""").matches(it) }
        lista.scrollBy(0, -lista.height)
        espera(300)
        return titulos
    }

    @Test
    fun serieDesdeElCatalogo() {
        val serie = serie(fila = "Favoritos")
        val textos = Puesta.textos(serie)
        // The separators are two spaces, a middle dot and two spaces; the match is exact.
        assertTrue(textos.toString(), "2020  ·  2 temporadas  ·  ★ 8.1  ·  12" in textos)
        assertTrue(textos.toString(), "En favoritos" in textos)
        // Season 1 holds the next to watch, so it opens with its episodes.
        assertEquals(mapOf("Temporada 1" to true, "Temporada 2" to false), pastillas(serie))
        assertEquals(listOf("1. La llegada", "2. El puente roto", "3. Nieve temprana"), episodios(serie))
        // ana saw episode 1 and left episode 2 halfway: the main button goes on with episode 2.
        assertEquals("Seguir T1 E2", boton(serie).text.toString())

        boton(serie).performClick()
        val repro = Puesta.pedida()!!
        assertEquals(ReproduccionActivity::class.java.name, repro.component!!.className)
        // The ficha carries season and episode, as in "epi-1-2" for T1 E2.
        assertEquals("epi-1-2", repro.getStringExtra("ficha"))
    }

    @Test
    fun otraTemporadaYUnEpisodio() {
        val serie = serie(fila = "Favoritos")
        val grupo = vista<ViewGroup>(serie, R.id.temporadas)
        (0 until grupo.childCount).map(grupo::getChildAt).first { (it as TextView).text == "Temporada 2" }.performClick()
        // The list refills after the pill click; reading it at once could still give season 1's
        // titles.
        espera { "1. El regreso" in episodios(serie) }
        assertEquals(listOf("1. El regreso", "2. Lo que guarda el río", "3. El último invierno"), episodios(serie))
        assertEquals(mapOf("Temporada 1" to false, "Temporada 2" to true), pastillas(serie))

        // An episode's card opens its detail, and from there it plays.
        Puesta.pulsaTarjeta(serie, "1. El regreso", lista = R.id.episodios)
        val episodio = Puesta.sigue(serie)!!
        assertEquals(DetalleActivity::class.java, episodio.javaClass)
        espera { vista<TextView>(episodio, R.id.tituloCompacto).text == "El regreso" }
        assertEquals("Los guardianes del valle · Temporada 2", vista<TextView>(episodio, R.id.antetitulo).text.toString())
        // Season and episode are padded to two digits: T02E01 is season 2, episode 1.
        assertTrue(vista<TextView>(episodio, R.id.datos).text.startsWith("T02E01"))
        Puesta.pulsa(episodio, R.id.botonVer)
        val repro = Puesta.pedida()!!
        assertEquals(ReproduccionActivity::class.java.name, repro.component!!.className)
        assertEquals("epi-2-1", repro.getStringExtra("ficha"))
    }

    @Test
    fun sinNadaVistoEmpiezaPorElPrimero() {
        // luis has seen nothing: the series is found further down, in its genre's row.
        val serie = serie("luis", "clave2")
        assertEquals(mapOf("Temporada 1" to true, "Temporada 2" to false), pastillas(serie))
        assertEquals("Ver T1 E1", boton(serie).text.toString())
        boton(serie).performClick()
        assertEquals("epi-1-1", Puesta.pedida()!!.getStringExtra("ficha"))
    }
}
