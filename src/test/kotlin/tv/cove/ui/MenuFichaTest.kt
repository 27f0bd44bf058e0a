package tv.cove.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tv.cove.Puesta
import tv.cove.Puesta.Companion.elige
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.filas
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha

/** Job 13: a card's menu (MenuFicha), from a long press on the home screen's cards. */
@RunWith(RobolectricTestRunner::class)
class MenuFichaTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh Puesta.
     */
    private val puesta = Puesta()

    @After
    fun para() = puesta.close()

    @Test
    fun marcarVistoDesdeSeguirViendo() {
        val catalogo = Puesta.conecta(puesta)
        val menu = menu(catalogo, "Risas en el tejado", "Seguir viendo")
        assertEquals(listOf("Reproducir", "Ver ficha", "Quitar de Seguir viendo", "Añadir a favoritos", "Marcar como visto"),
            opciones(menu))

        elige(menu, "Marcar como visto")
        // The server has it as watched, and the row that showed it is loaded again without it.
        espera { ficha("pel-2").vista }
        assertTrue(ficha("pel-2").vista)
        // The row is reloaded after the change, not just edited in place.
        espera { "Seguir viendo: Los guardianes del valle" in filas(catalogo) }
        assertEquals("Seguir viendo: Los guardianes del valle", filas(catalogo)[0])
    }

    @Test
    fun quitarFavoritoYOlvidarProgreso() {
        val catalogo = Puesta.conecta(puesta)
        // The episode in progress: forgetting it takes it out of continue watching.
        val episodio = menu(catalogo, "Los guardianes del valle", "Seguir viendo")
        assertEquals(listOf("Reproducir", "Ver ficha", "Quitar de Seguir viendo", "Añadir a favoritos", "Marcar como visto"),
            opciones(episodio))
        elige(episodio, "Quitar de Seguir viendo")
        // Forgetting progress sets the server's position back to 0.
        espera { ficha("epi-1-2").posicionMs == 0L }
        assertEquals(0L, ficha("epi-1-2").posicionMs)

        elige(menu(catalogo, "El último faro", "Favoritos"), "Quitar de favoritos")
        espera { !ficha("pel-1").favorita }
        assertFalse(ficha("pel-1").favorita)
        // Both rows reload: the film stays alone in continue watching, and the series stays alone
        // in favourites.
        espera { filas(catalogo).take(2) == listOf("Seguir viendo: Risas en el tejado", "Favoritos: Los guardianes del valle") }
        assertEquals(listOf("Seguir viendo: Risas en el tejado", "Favoritos: Los guardianes del valle"), filas(catalogo).take(2))
    }

    @Test
    fun reproducirYVerFicha() {
        val catalogo = Puesta.conecta(puesta)
        elige(menu(catalogo, "Risas en el tejado", "Seguir viendo"), "Reproducir")
        var abierta = Puesta.pedida()!!
        assertEquals(ReproduccionActivity::class.java.name, abierta.component!!.className)
        assertEquals("pel-2", abierta.getStringExtra("ficha"))

        // A series has no "Reproducir" (it plays by episode), and its "Ver ficha" is the series' screen.
        val serie = menu(catalogo, "Los guardianes del valle", "Favoritos")
        assertEquals(listOf("Ver ficha", "Quitar de favoritos", "Marcar como visto"), opciones(serie))
        elige(serie, "Ver ficha")
        abierta = Puesta.pedida()!!
        assertEquals(SerieActivity::class.java.name, abierta.component!!.className)
        assertEquals("ser-1", abierta.getStringExtra("serie"))
    }

    /** Long-presses the card [titulo] of the row [fila] and returns the menu it opens. */
    private fun menu(catalogo: Activity, titulo: String, fila: String): AlertDialog {
        Puesta.pulsaTarjeta(catalogo, titulo, fila = fila, larga = true)
        // The menu is the most recent dialog, the one the long press just opened.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Labels are read through the list's adapter, so options not laid out still count.
     */
    private fun opciones(menu: AlertDialog) = (0 until menu.listView.adapter.count).map { menu.listView.adapter.getItem(it).toString() }

    /** The item as the media server has it now, through the app's own client. */
    private fun ficha(id: String): Ficha = runBlocking { Sesiones.servidor().detalle(Sesiones.actual!!, id) }!!
}
