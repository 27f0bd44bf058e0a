/*
 * Checks the pure rules that build the home screen. BloquesPortada.de groups film and series
 * libraries into quality blocks read from their names and sets specialised libraries apart.
 * Categoria.de maps genre strings to categories, and Plataforma.presentes picks the platforms that
 * match studio names. The helper b builds a Biblioteca that is a film library unless told
 * otherwise.
 */
package tv.cove.core.modelo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.cove.core.modelo.TipoBiblioteca.MUSICA
import tv.cove.core.modelo.TipoBiblioteca.PELICULAS
import tv.cove.core.modelo.TipoBiblioteca.SERIES

/** Home (job 7): quality blocks, categories per genre; platforms offered to narrow discovery. */
class PortadaTest {

    private fun b(id: String, nombre: String, tipo: TipoBiblioteca = PELICULAS) = Biblioteca(id, nombre, tipo)

    @Test
    fun sinPeliculasNiSeriesNoHayBloques() {
        // A music library never forms a block, whatever quality its name shows, so a list of only
        // music gives no blocks.
        assertEquals(emptyList<BloquePortada>(), BloquesPortada.de(listOf(b("m", "Música 4K", MUSICA))))
    }

    @Test
    fun variasCalidadesDanUnBloquePorCalidadDeMayorAMenorYLoSinMarcaVaAlMasAlto() {
        // The lambda turns each quality name into the block's label. Blocks run from 4K down to
        // HD; a name with two qualities goes to the higher one, and an unmarked name joins the
        // highest block. The music library and Anime are not placed in any block.
        val bloques = BloquesPortada.de(
            listOf(
                b("hd", "Películas 720p"),
                b("fhd", "Series FHD", SERIES),
                b("doble", "Cine 4K 1080p"),
                b("sin", "Películas"),
                b("anime", "Anime 4K", SERIES),
                b("musica", "Conciertos 1080p", MUSICA),
                b("uhd", "UHD"),
            ),
        ) { "Bloque $it" }
        assertEquals(
            listOf(
                BloquePortada("Bloque 4K", listOf("doble", "uhd", "sin")),
                BloquePortada("Bloque Full HD", listOf("fhd")),
                BloquePortada("Bloque HD", listOf("hd")),
            ),
            bloques,
        )
    }

    @Test
    fun unaSolaCalidadOningunaDaUnBloqueSinRotuloQueLoAbarcaTodoSiNoSeAparto() {
        val todas = BloquesPortada.de(listOf(b("a", "Películas 4K"), b("b", "Series", SERIES)))
        // With only one quality present, a single unlabelled block holds everything, and
        // abarcaTodo is true.
        assertEquals(listOf(BloquePortada(null, listOf("a", "b"), abarcaTodo = true)), todas)

        val conApartada = BloquesPortada.de(listOf(b("a", "Películas"), b("d", "Documentales")))
        // When a library is set apart, as Documentales is here, the single block has abarcaTodo
        // false.
        assertEquals(listOf(BloquePortada(null, listOf("a"), abarcaTodo = false)), conApartada)
    }

    @Test
    fun siTodasSonEspecializadasNoSeApartaNinguna() {
        val bloques = BloquesPortada.de(listOf(b("a", "Anime", SERIES), b("k", "Infantil 4K"), b("v", "Cine V.O.S.E.")))
        // When every library is specialised, setting them all apart would leave nothing, so all
        // stay in and abarcaTodo is true.
        assertEquals(listOf(BloquePortada(null, listOf("a", "k", "v"), abarcaTodo = true)), bloques)
    }

    @Test
    fun unTituloCaeEnCadaCategoriaConLaQueCompartaGeneroEnOrdenDeDeclaracion() {
        // Names are trimmed and matched without case. "comedy" and "Comedia" give COMEDIA once,
        // and the output follows the category order, not the input order.
        assertEquals(
            listOf(Categoria.COMEDIA, Categoria.CIENCIA, Categoria.FAMILIA),
            Categoria.de(listOf("Animation", "  CIENCIA FICCIÓN ", "comedy", "Comedia")),
        )
        assertTrue(Categoria.de(listOf("Noticias")).isEmpty())
        // An empty genre list gives no categories.
        assertTrue(Categoria.de(emptyList()).isEmpty())
    }

    @Test
    fun lasPlataformasPresentesSeReconocenPorCualquieraDeSusEstudios() {
        // Any studio of a platform matches, after trimming and without case, and unknown studios
        // are ignored. The output is not in input order.
        assertEquals(
            listOf(Plataforma.HBO, Plataforma.CRUNCHY),
            Plataforma.presentes(listOf(" funimation ", "Desconocido", "home box office")),
        )
        assertTrue(Plataforma.presentes(listOf("Desconocido")).isEmpty())
        // Sin lista del servidor no se acota: se ofrecen todas.
        assertEquals(Plataforma.entries, Plataforma.presentes(emptyList()))
    }
}
