package tv.cove.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.filas
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.sigue
import tv.cove.Puesta.Companion.vista
import tv.cove.stubs.ServidorMediaFalso
import tv.cove.core.Sesiones
import tv.cove.core.modelo.TipoFicha

/** Job 7: the home screen (CatalogoActivity) and its blocks. */
@RunWith(RobolectricTestRunner::class)
class InicioTest {
    /**
     * Nullable because each test builds its own Puesta inside entra, with the catalogue it needs.
     */
    private var puesta: Puesta? = null

    @After
    fun para() {
        // Null when a test fails before entra has run, so there is nothing to close.
        puesta?.close()
    }

    /** Signs in against a media stand-in with [datos] and waits for the home screen's blocks. */
    private fun entra(datos: File = ServidorMediaFalso.catalogoPorDefecto()): Activity =
        Puesta.conecta(Puesta(datos = datos).also { puesta = it }).also { catalogo ->
            espera { vista<RecyclerView>(catalogo, R.id.secciones).childCount > 0 }
        }

    @Test
    fun portadaConSusBloques() {
        val catalogo = entra()

        // Hero: the featured films and series (5 + 1), one slide each, the first one on show.
        val puntos = vista<ViewGroup>(catalogo, R.id.puntosHeroe)
        // 5 films and 1 series give 6 dots, one per slide.
        assertEquals(6, puntos.childCount)
        assertTrue(puntos.getChildAt(0).isActivated)
        val primera = vista<TextView>(catalogo, R.id.sinopsisHeroe).text.toString()
        // The focus starts on "Ver": the slide stays while it is there…
        assertTrue(vista<View>(catalogo, R.id.heroeVer).isFocused)
        // 9 s go by with the focus still on "Ver", and the synopsis must not change.
        Puesta.pasa(9_000)
        assertEquals(primera, vista<TextView>(catalogo, R.id.sinopsisHeroe).text.toString())
        // …and once the remote moves down to the rows, the carousel moves on by itself.
        var foco = vista<View>(catalogo, R.id.heroeVer)
        // (Down from a hero button, as the remote's arrow moves the focus.)
        while (foco.id == R.id.heroeVer || foco.id == R.id.heroeInfo) foco = foco.focusSearch(View.FOCUS_DOWN)!!.also { it.requestFocus() }
        // The same 9 s, now with the focus off the hero, must move the carousel to the second dot.
        Puesta.pasa(9_000)
        assertTrue(puntos.getChildAt(1).isActivated)
        val segunda = vista<TextView>(catalogo, R.id.sinopsisHeroe).text.toString()
        assertNotEquals(primera, segunda)
        // "Ver" opens the title on show.
        pulsa(catalogo, R.id.heroeVer)
        val abierta = Puesta.pedida()!!
        // A film opens with the "ficha" extra and a series with "serie", so one of the two is
        // always there.
        val id = abierta.getStringExtra("ficha") ?: abierta.getStringExtra("serie")!!
        // The synopsis on show is checked against what the server holds for the opened id, not
        // against anything the screen itself kept.
        val ficha = runBlocking { Sesiones.servidor().detalle(Sesiones.actual!!, id) }!!
        assertEquals(segunda, ficha.sinopsis)
        assertEquals(if (ficha.tipo == TipoFicha.SERIE) SerieActivity::class.java.name
            else DetalleActivity::class.java.name, abierta.component!!.className)

        // Then continue watching, favourites, the library shortcuts and one row per category (of titles rated
        // 6.5 or more: "Estrellas de papel", 6.2, is in none); the empty categories do not show.
        assertEquals(listOf(
            "Seguir viendo: Risas en el tejado, Los guardianes del valle",
            "Favoritos: Los guardianes del valle, El último faro",
            "Bibliotecas: Películas, Series",
            "Acción y aventura: Frontera de acero",
            "Comedia: Risas en el tejado",
            "Drama: El último faro, Los guardianes del valle",
            "Suspense y crimen: La sombra del puerto, El último faro, Los guardianes del valle",
            "Familia e infantil: Risas en el tejado",
        ), filas(catalogo))
        // A single block has no quality to tell: its rows carry no badge.
        assertFalse((fila(catalogo, "Drama").parent as View).findViewById<View>(R.id.insignia).isShown)
        // The row's frame does not cut off a zoomed cover.
        assertFalse((fila(catalogo, "Drama").parent as ViewGroup).clipChildren)

        // Scrolled out of the window, the hero stops turning, and the search bar moves away…
        val activo = (0 until puntos.childCount).first { puntos.getChildAt(it).isActivated }
        val secciones = vista<RecyclerView>(catalogo, R.id.secciones)
        val barra = vista<View>(catalogo, R.id.barraBuscar)
        // 100_000 px overshoots any list length: the scroll stops at the end, well past the hero.
        secciones.scrollBy(0, 100_000)
        // The hero has to be off the window before the 9 s start; otherwise the dot could still
        // advance.
        espera { !puntos.isAttachedToWindow }
        Puesta.pasa(9_000)
        // After 9 s off the window, the dot that was active is still the active one.
        assertTrue(puntos.getChildAt(activo).isActivated)
        assertEquals(0f, barra.alpha)
        // …until the list is back at the top.
        secciones.scrollBy(0, -100_000)
        // Back at the top, the bar must be fully visible again within 300 ms.
        Puesta.pasa(300)
        assertEquals(1f, barra.alpha)
    }

    @Test
    fun bloquesPorCalidadConSusBibliotecas() {
        // Renamed libraries carry a quality in their names, which splits the home screen into one
        // block per quality.
        val catalogo = entra(Puesta.catalogo(nombres = mapOf("bib-peliculas" to "Películas 4K", "bib-series" to "Series HD")))

        // One block per quality, highest first, each headed and with its rows drawn from its own libraries.
        assertEquals(listOf(
            "Seguir viendo: Risas en el tejado, Los guardianes del valle",
            "Favoritos: Los guardianes del valle, El último faro",
            "Bibliotecas: Películas 4K, Series HD",
            "En 4K",
            "Acción y aventura [En 4K]: Frontera de acero",
            "Comedia [En 4K]: Risas en el tejado",
            "Drama [En 4K]: El último faro",
            "Suspense y crimen [En 4K]: La sombra del puerto, El último faro",
            "Familia e infantil [En 4K]: Risas en el tejado",
            "En HD",
            "Drama [En HD]: Los guardianes del valle",
            "Suspense y crimen [En HD]: Los guardianes del valle",
        ), filas(catalogo))
    }

    @Test
    fun unaFilaTraeMasAlLlegarAlFinal() {
        // 70 more dramas: the row starts with 20 and takes 20 more each time its end is reached, until none is left.
        val catalogo = entra(Puesta.catalogo(peliculas = 70, genero = "Drama"))
        val vistas = mutableListOf<List<String>>()
        repeat(5) {
            val drama = fila(catalogo, "Drama")
            // Each pass looks the row up again, because the row's view may be a different one
            // after loading more.
            vistas += (drama.adapter as AdaptadorCaratulas).ids
            drama.scrollToPosition(drama.adapter!!.itemCount - 1)
            // Waits for the row to grow past the size just recorded.
            espera { fila(catalogo, "Drama").adapter!!.itemCount > vistas.last().size }
        }
        // 2 default titles plus 70 gives 72. Pages of 20 give 20, 40, 60, then the last 12. The
        // two final 72s show that reaching the end adds nothing once none is left.
        assertEquals(listOf(20, 40, 60, 72, 72), vistas.map { it.size })
        // The default titles come first, then the added ones in order.
        assertEquals(listOf("pel-1", "ser-1") + (1..70).map { "mas-$it" }, vistas.last())
    }

    @Test
    fun alVolverSeRehaceSeguirViendo() {
        val catalogo = entra()
        assertEquals("Seguir viendo: Risas en el tejado, Los guardianes del valle", filas(catalogo)[0])

        // Off to search; meanwhile the film is watched to the end on another device.
        pulsa(catalogo, R.id.pistaBuscar)
        val buscar = sigue(catalogo)!!
        val instrumentos = InstrumentationRegistry.getInstrumentation()
        // The home screen is paused and stopped by hand, as when search covers it on a device.
        // This is what makes the return below go through restart, start and resume.
        instrumentos.callActivityOnPause(catalogo)
        instrumentos.callActivityOnStop(catalogo)
        // Marked watched straight on the server, so only a reload on return can change the row.
        runBlocking { Sesiones.servidor().marcaVisto(Sesiones.actual!!, "pel-2", true) }

        // Back on the home screen, continue watching no longer offers it.
        buscar.finish()
        instrumentos.callActivityOnRestart(catalogo)
        instrumentos.callActivityOnStart(catalogo)
        instrumentos.callActivityOnResume(catalogo)
        espera { fila(catalogo, "Seguir viendo").childCount == 1 }
        assertEquals("Seguir viendo: Los guardianes del valle", filas(catalogo)[0])
    }

    /** The row of cards headed [titulo], brought into view and filled. */
    private fun fila(catalogo: Activity, titulo: String): RecyclerView {
        val secciones = vista<RecyclerView>(catalogo, R.id.secciones)
        for (i in 0 until secciones.adapter!!.itemCount) {
            // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
            // the list is scrolled to it first.
            if (secciones.findViewHolderForAdapterPosition(i) == null) secciones.scrollToPosition(i)
            espera { secciones.findViewHolderForAdapterPosition(i) != null }
            val v = secciones.findViewHolderForAdapterPosition(i)!!.itemView
            // Items without a section title, and rows with another title, are skipped.
            if (v.findViewById<TextView>(R.id.tituloSeccion)?.text?.toString() != titulo) continue
            val fila = v.findViewById<RecyclerView>(R.id.fila)
            // Waits until the row has both data and laid-out cards.
            espera { (fila.adapter?.itemCount ?: 0) > 0 && fila.childCount > 0 }
            return fila
        }
        // Reached only when no heading matches titulo.
        throw AssertionError("No row \"$titulo\"")
    }
}
