package tv.cove.ui

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tv.cove.Puesta
import tv.cove.Puesta.Companion.dialogo
import tv.cove.Puesta.Companion.elige
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.vista
import tv.cove.stubs.ServidorMediaFalso

/** Job 8: a library's grid (BibliotecaActivity), reached from the home screen's shortcuts. */
@RunWith(RobolectricTestRunner::class)
class BibliotecaTest {
    private var puesta: Puesta? = null

    @After
    fun para() {
        puesta?.close()
    }

    /**
     * The default catalogue's five films, newest added first.
     */
    private val peliculasPorAnadido = listOf("Estrellas de papel", "Frontera de acero", "El último faro", "La sombra del puerto", "Risas en el tejado")

    @Test
    fun bibliotecaDesdeSuAcceso() {
        val peliculas = biblioteca(catalogo(), "Películas")
        val barra = vista<MaterialToolbar>(peliculas, R.id.barra)
        assertEquals("Películas", barra.title)
        // "5 títulos": the boxset is neither counted nor shown.
        assertEquals("5 títulos", barra.subtitle)
        // Only its films (not the boxset), newest added first, the default order.
        assertEquals(peliculasPorAnadido, titulos(peliculas))
        assertEquals(listOf("Añadido", "Todos los géneros"), selectores(peliculas))

        // A card opens its title.
        Puesta.pulsaTexto(peliculas, "Frontera de acero")
        val abierta = Puesta.pedida()!!
        assertEquals(DetalleActivity::class.java.name, abierta.component!!.className)
        // The card asks for DetalleActivity with the item's id in the "ficha" extra.
        assertEquals("pel-3", abierta.getStringExtra("ficha"))
    }

    @Test
    fun masPaginasAlLlegarAlFinal() {
        // 75 films: a first page of 60, the rest once the end of the grid comes near.
        val peliculas = biblioteca(catalogo(Puesta.catalogo(peliculas = 70)), "Películas")
        val rejilla = vista<RecyclerView>(peliculas, R.id.rejilla)
        assertEquals(60, rejilla.adapter!!.itemCount)
        assertEquals("75 títulos", vista<MaterialToolbar>(peliculas, R.id.barra).subtitle)

        rejilla.scrollBy(0, 100_000)
        cargada(peliculas)
        assertEquals(peliculasPorAnadido + (1..70).map { "Película $it" }, titulos(peliculas))
        // All there: the end asks for nothing more.
        rejilla.scrollBy(0, 100_000)
        // With all 75 in, a further scroll must load nothing. The 1_000 ms wait gives a stray
        // request time to show.
        espera(1_000)
        assertEquals(75, rejilla.adapter!!.itemCount)
    }

    @Test
    fun ordenYGeneroSeRecuerdanPorBiblioteca() {
        val catalogo = catalogo()
        val peliculas = biblioteca(catalogo, "Películas")
        pulsa(peliculas, R.id.selOrden)
        elige(dialogo("Ordenar por")!!, "Nombre")
        cargada(peliculas)
        // Name order skips the leading articles: Estrellas, Frontera, Risas, sombra, último.
        assertEquals(listOf("Estrellas de papel", "Frontera de acero", "Risas en el tejado", "La sombra del puerto", "El último faro"),
            titulos(peliculas))
        pulsa(peliculas, R.id.selCategoria)
        elige(dialogo("Género")!!, "Suspense y crimen")
        cargada(peliculas)
        assertEquals(listOf("La sombra del puerto", "El último faro"), titulos(peliculas))
        assertEquals(listOf("Nombre", "Suspense y crimen"), selectores(peliculas))
        peliculas.finish()

        // Opened again, the library keeps both…
        val otraVez = biblioteca(catalogo, "Películas")
        assertEquals(listOf("Nombre", "Suspense y crimen"), selectores(otraVez))
        assertEquals(listOf("La sombra del puerto", "El último faro"), titulos(otraVez))
        otraVez.finish()
        // …and another library has its own.
        val series = biblioteca(catalogo, "Series")
        assertEquals(listOf("Añadido", "Todos los géneros"), selectores(series))
        assertEquals(listOf("Los guardianes del valle"), titulos(series))
        series.finish()

        // Order and genre changed at once, the first page still on its way: only the last query's cards show.
        val rapida = biblioteca(catalogo, "Películas")
        pulsa(rapida, R.id.selOrden)
        val orden = dialogo("Ordenar por")!!
        pulsa(rapida, R.id.selCategoria)
        val genero = dialogo("Género")!!
        // Both dialogs are open before either choice, and aguarda = false waits for no page. Cards
        // from the earlier query must be dropped, and 5 means the last query (all genres) won.
        elige(orden, "Valoración", aguarda = false)
        elige(genero, "Todos los géneros", aguarda = false)
        cargada(rapida)
        espera(500)
        assertEquals(5, titulos(rapida).size)
    }

    @Test
    fun hojaDeFiltros() {
        val catalogo = catalogo()
        val peliculas = biblioteca(catalogo, "Películas")
        vista<MaterialToolbar>(peliculas, R.id.barra).menu.performIdentifierAction(R.id.accion_filtrar, 0)
        espera(100)
        val hoja = dialogo("Aplicar")!!
        // The genres come from the server for this library; the line opens them once they are there.
        espera { hoja.findViewById<View>(R.id.selGenero).performClick(); ShadowDialog.getLatestDialog() !== hoja }
        val generos = ShadowDialog.getLatestDialog()
        elige(generos, "Misterio")
        Puesta.pulsa(generos, DialogInterface.BUTTON_POSITIVE)
        hoja.findViewById<View>(R.id.selEstado).performClick()
        espera(100)
        val estado = ShadowDialog.getLatestDialog()
        elige(estado, "Favoritos")
        Puesta.pulsa(estado, DialogInterface.BUTTON_POSITIVE)
        hoja.findViewById<View>(R.id.selOrden).performClick()
        espera(100)
        elige(ShadowDialog.getLatestDialog(), "Valoración")
        assertEquals("Géneros: 1 género", hoja.findViewById<TextView>(R.id.selGenero).text.toString())
        assertEquals("Estado: 1", hoja.findViewById<TextView>(R.id.selEstado).text.toString())

        hoja.findViewById<View>(R.id.aplicar).performClick()
        cargada(peliculas)
        assertEquals(listOf("El último faro"), titulos(peliculas))
        // Genre and state count as 2 filters; the order is not a filter.
        assertEquals("1 título · 2 filtros", vista<MaterialToolbar>(peliculas, R.id.barra).subtitle)
        // The sheet's order shows on the order chip; the sheet's genres do not show on the genre
        // chip.
        assertEquals(listOf("Valoración", "Todos los géneros"), selectores(peliculas))

        // Clearing brings every film back.
        vista<MaterialToolbar>(peliculas, R.id.barra).menu.performIdentifierAction(R.id.accion_filtrar, 0)
        espera(100)
        dialogo("Limpiar")!!.findViewById<View>(R.id.limpiar).performClick()
        cargada(peliculas)
        // Compared sorted because clearing also changes the order.
        assertEquals(peliculasPorAnadido.sorted(), titulos(peliculas).sorted())
        assertEquals("5 títulos", vista<MaterialToolbar>(peliculas, R.id.barra).subtitle)
        // Clearing sets the order to name, on the chip and for the next visit.
        assertEquals(listOf("Nombre", "Todos los géneros"), selectores(peliculas))
        peliculas.finish()
        // The name order set by clearing is what the next visit opens with.
        assertEquals("Nombre", selectores(biblioteca(catalogo, "Películas"))[0])
    }

    private fun catalogo(datos: File = ServidorMediaFalso.catalogoPorDefecto()): Activity =
        Puesta.conecta(Puesta(datos = datos).also { puesta = it })

    /** Opens the library [nombre] from the home screen's shortcuts, with its first page in. */
    private fun biblioteca(catalogo: Activity, nombre: String): Activity {
        Puesta.pulsaTarjeta(catalogo, nombre, fila = "Bibliotecas")
        return sigue(catalogo)!!.also(::cargada)
    }

    /** Waits until the grid's page has arrived. */
    private fun cargada(biblioteca: Activity) {
        // The progress view stops being visible once the page has arrived.
        espera { vista<View>(biblioteca, R.id.progreso).visibility != View.VISIBLE }
    }

    /** The titles of the grid's cards, in order, moving down the grid as the remote does. */
    private fun titulos(biblioteca: Activity): List<String> {
        val rejilla = vista<RecyclerView>(biblioteca, R.id.rejilla)
        return (0 until rejilla.adapter!!.itemCount).map { i ->
            if (rejilla.findViewHolderForAdapterPosition(i) == null) rejilla.scrollToPosition(i)
            espera { rejilla.findViewHolderForAdapterPosition(i) != null }
            rejilla.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.titulo).text.toString()
        }.also {
            rejilla.scrollToPosition(0)
            espera { rejilla.findViewHolderForAdapterPosition(0) != null }
        }
    }

    /** The order and genre chips. */
    private fun selectores(biblioteca: Activity) =
        listOf(vista<TextView>(biblioteca, R.id.selOrden).text.toString(), vista<TextView>(biblioteca, R.id.selCategoria).text.toString())
}
