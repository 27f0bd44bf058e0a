package tv.cove.core.servidor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Library filter sheet (job 8): the count shown in the bar. */
class FiltrosTest {

    @Test
    fun estudiosYNotaNoCuentanComoFiltro() {
        // Studios and minimum rating neither count nor set hayAlguno.
        val f = Filtros(estudios = setOf("Netflix"), notaMinima = 6.5)
        assertFalse(f.hayAlguno)
        assertEquals(0, f.cuantos)
    }

    @Test
    fun cuentaCadaGeneroCadaMarcaElAnioYLaAltura() {
        val f = Filtros(
            generos = setOf("Drama", "Comedia"), anioDesde = 1990, anioHasta = 2000,
            soloSinVer = true, soloEmpezado = true, soloFavoritos = true, alturaMinima = 1500,
        )
        assertTrue(f.hayAlguno)
        // Two genres, the year range once, three marks and the height.
        assertEquals(7, f.cuantos)
        // The height alone is enough to count as a filter.
        assertTrue(Filtros(alturaMinima = 1500).hayAlguno)
    }
}
