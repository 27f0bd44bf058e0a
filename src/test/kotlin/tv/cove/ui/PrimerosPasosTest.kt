package tv.cove.ui

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.cove.Puesta

@RunWith(RobolectricTestRunner::class)
class PrimerosPasosTest {
    private val puesta = Puesta()

    @After
    fun para() = puesta.close()

    @Test
    fun delAlta() {
        val catalogo = Puesta.conecta(puesta)
        assertEquals("CatalogoActivity", catalogo.javaClass.simpleName)
        Puesta.espera(4000)
        println(Puesta.textos(catalogo))
        assertTrue(Puesta.textos(catalogo).isNotEmpty())
    }
}
