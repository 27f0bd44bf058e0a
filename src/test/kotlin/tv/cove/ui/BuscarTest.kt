package tv.cove.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.cove.Puesta
import tv.cove.Puesta.Companion.escribe
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.textos
import tv.cove.Puesta.Companion.vista

/** Job 9: search (BuscarActivity), from the home screen's search bar and from a library. */
@RunWith(RobolectricTestRunner::class)
class BuscarTest {
    /**
     * Each test gets its own setup, and para closes it after the test.
     */
    private val puesta = Puesta()

    // Where each hit lives is remembered for the whole run: each test starts without it.
    @Before
    fun olvida() = BuscarActivity.bibliotecas.clear()

    @After
    fun para() = puesta.close()

    @Test
    fun resultadosConLaBibliotecaDeCadaUno() {
        val catalogo = Puesta.conecta(puesta)
        pulsa(catalogo, R.id.pistaBuscar)
        val buscar = sigue(catalogo)!!

        // "del" matches one film and one series from different libraries, so there are two shelves
        // and each card names its library.
        busca(buscar, "del")
        // One shelf per kind, and on each card the library it comes from.
        val esperadas = listOf(
            listOf("PELÍCULAS · 1 RESULTADO", "La sombra del puerto", "2022", "Películas"),
            listOf("SERIES · 1 RESULTADO", "Los guardianes del valle", "2020", "Series"),
        )
        // Results arrive after the search call returns, so the wait keeps the assert from reading
        // a half-filled list.
        espera { estanterias(buscar) == esperadas }
        assertEquals(esperadas, estanterias(buscar))

        // A hit opens its own screen: a series, the series'.
        Puesta.pulsaTarjeta(buscar, "Los guardianes del valle", lista = R.id.resultados)
        val abierta = Puesta.pedida()!!
        assertEquals(SerieActivity::class.java.name, abierta.component!!.className)
        assertEquals("ser-1", abierta.getStringExtra("serie"))
    }

    @Test
    fun pocasLetrasONadaQueEncontrar() {
        val catalogo = Puesta.conecta(puesta)
        pulsa(catalogo, R.id.pistaBuscar)
        val buscar = sigue(catalogo)!!
        // One letter is under the two-letter minimum the message states, and the result list stays
        // hidden.
        busca(buscar, "d")
        assertEquals("Escribe al menos dos letras", vista<TextView>(buscar, R.id.mensaje).text.toString())
        assertFalse(vista<View>(buscar, R.id.resultados).isShown)

        busca(buscar, "zzz")
        espera { vista<TextView>(buscar, R.id.mensaje).text.toString() == "No se ha encontrado nada" }
        assertEquals("No se ha encontrado nada", vista<TextView>(buscar, R.id.mensaje).text.toString())
        assertFalse(vista<View>(buscar, R.id.resultados).isShown)

        // With the server out of reach, that is what the screen says.
        puesta.media.para()
        busca(buscar, "del")
        espera { vista<TextView>(buscar, R.id.mensaje).text.toString() == buscar.getString(R.string.error_sin_red) }
        assertEquals(buscar.getString(R.string.error_sin_red), vista<TextView>(buscar, R.id.mensaje).text.toString())
    }

    @Test
    fun dentroDeUnaBiblioteca() {
        val catalogo = Puesta.conecta(puesta)
        Puesta.pulsaTarjeta(catalogo, "Películas", fila = "Bibliotecas")
        val peliculas = sigue(catalogo)!!
        vista<MaterialToolbar>(peliculas, R.id.barra).menu.performIdentifierAction(R.id.accion_buscar, 0)
        val buscar = sigue(peliculas)!!
        assertEquals("Películas", vista<MaterialToolbar>(buscar, R.id.barra).title)

        // Only that library's titles, and no library named on them: they are all of it.
        busca(buscar, "del")
        espera { vista<View>(buscar, R.id.resultados).isShown }
        // The list shows as soon as the first shelf is bound, so the extra 500 ms lets any other
        // shelf appear before the exact contents are checked.
        espera(500)
        assertEquals(listOf(listOf("PELÍCULAS · 1 RESULTADO", "La sombra del puerto", "2022")), estanterias(buscar))
    }

    /** The texts of each shelf of results, moving down the list as the remote does. */
    private fun estanterias(buscar: Activity): List<List<String>> {
        val resultados = vista<RecyclerView>(buscar, R.id.resultados)
        return (0 until resultados.adapter!!.itemCount).map { i ->
            if (resultados.findViewHolderForAdapterPosition(i) == null) resultados.scrollToPosition(i)
            espera { resultados.findViewHolderForAdapterPosition(i) != null }
            textos(resultados.findViewHolderForAdapterPosition(i)!!.itemView)
        }.also {
            // Scrolling back to the top leaves the list where the test found it for the steps that
            // follow.
            resultados.scrollToPosition(0)
            espera { resultados.findViewHolderForAdapterPosition(0) != null }
        }
    }

    /** Types [texto] in the search field and lets the typing pause go by. */
    private fun busca(buscar: Activity, texto: String) {
        escribe(buscar, R.id.campo, texto)
        // The 300 ms lets the pause after typing run out, so the search has started when the
        // caller checks.
        Puesta.pasa(300)
    }
}
