/*
 * Checks the Room cache behind Catalogo's home rows with Robolectric. fila paints the saved copy
 * first and paints the fresh list only when its ids differ. guardaFila, leeGuardada and
 * filasGuardadas keep rows apart by server, and limpia purges old entries. The @Before step
 * empties rows and fichas, so no test sees another test's data.
 */
package tv.cove.core.local

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoServidor

/** Home rows (job 7): what the Room cache paints first, what a refresh saves, and the purge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatalogoTest {

    private val contexto = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks BaseLocal.de for the DAO again.
     */
    private val dao get() = BaseLocal.de(contexto).cache()

    private fun catalogo(url: String): Catalogo {
        val sesion = Sesion(Servidor(url, "Casa", url, TipoServidor.EMBY), "u1", "ana", "tk")
        // Never reached: none of the paths below asks the server.
        return Catalogo(contexto, Sesiones.crearServidor(contexto, url, TipoServidor.EMBY), sesion)
    }

    private fun fichas(vararg ids: String, titulo: String = "T") = ids.map { Ficha(it, "$titulo $it", TipoFicha.PELICULA) }

    private val uno = catalogo("http://127.0.0.1:1")

    /** Las llamadas a alPintar de una fila: (ids, desde caché). */
    private fun pinta(c: Catalogo, pedir: suspend () -> List<Ficha>): List<Pair<List<String>, Boolean>> = runBlocking {
        val pintadas = mutableListOf<Pair<List<String>, Boolean>>()
        // Each alPintar call is recorded as its ids plus whether it came from the cache, so the
        // tests can compare whole paint sequences.
        c.fila("seguir", "Seguir viendo", pedir) { f, cache -> pintadas += f.map { it.id } to cache }
        pintadas
    }

    @Before
    fun vacia() = runBlocking {
        // Not borraTodo: the given CacheDao_Impl empties only fichas there.
        dao.limpiaFilas(Long.MAX_VALUE)
        // The rows are cleared first; the fichas they point to are cleared next.
        dao.limpiaFichas(Long.MAX_VALUE)
    }

    @Test
    fun laFilaPintaLaCacheYSoloRepintaSiCambianLosIds() {
        // With an empty cache there is a single paint, and it is fresh.
        assertEquals(listOf(listOf("1", "2") to false), pinta(uno) { fichas("1", "2") })
        // Mismos ids con otros datos: no se repinta, pero se guarda.
        assertEquals(listOf(listOf("1", "2") to true), pinta(uno) { fichas("1", "2", titulo = "Nuevo") })
        assertEquals("Nuevo 1", runBlocking { uno.leeGuardada("seguir") }.first().titulo)
        // The cached 1,2 are painted first, then the fresh 2,3 because the ids changed.
        assertEquals(listOf(listOf("1", "2") to true, listOf("2", "3") to false), pinta(uno) { fichas("2", "3") })
        assertEquals(listOf("2", "3"), runBlocking { uno.leeGuardada("seguir") }.map { it.id })
    }

    @Test
    fun unFalloOUnaRespuestaVaciaDejanLaCopiaGuardada() {
        pinta(uno) { fichas("1") }
        // A fetch that throws leaves only the cached paint, and fila does not pass the exception
        // on.
        assertEquals(listOf(listOf("1") to true), pinta(uno) { error("sin red") })
        assertEquals(listOf(listOf("1") to true), pinta(uno) { emptyList() })
        // Saving an empty list keeps the previous copy and does not wipe it.
        runBlocking { uno.guardaFila("seguir", "Seguir viendo", emptyList()) }
        assertEquals(listOf("1"), runBlocking { uno.leeGuardada("seguir") }.map { it.id })
    }

    @Test
    fun cadaServidorVeSoloSusFilasYSusFichas() = runBlocking {
        val otro = catalogo("http://127.0.0.1:10")
        uno.guardaFila("a", "Fila A", fichas("7", titulo = "Uno"))
        // Both servers hold a ficha with id 7, and each keeps its own title.
        otro.guardaFila("b", "Fila B", fichas("7", titulo = "Otro"))
        assertEquals(listOf("Fila A" to listOf("Uno 7")), uno.filasGuardadas().map { (t, f) -> t to f.map { it.titulo } })
        assertEquals("Otro 7", otro.leeGuardada("b").single().titulo)
    }

    @Test
    fun laFilaConservaSuOrdenYSaltaLasFichasQueFaltan() = runBlocking {
        uno.guardaFila("a", "Fila A", fichas("1", "2"))
        // A raw row lists "2,borrada,,1": the unknown id and the empty id are skipped, and the
        // saved order is kept.
        dao.guardaFila(FilaGuardada("http://127.0.0.1:1|a", "Fila A", "2,borrada,,1", System.currentTimeMillis()))
        assertEquals(listOf("2", "1"), uno.leeGuardada("a").map { it.id })
    }

    @Test
    fun limpiaPurgaLoQueLlevaUnMesSinVerseYLasFilasVaciasDesaparecen() = runBlocking {
        val servidor = "http://127.0.0.1:1"
        // 31 days ago in milliseconds, which is older than the month the purge keeps.
        val haceUnMes = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000
        uno.guardaFila("nueva", "Nueva", fichas("1"))
        dao.guardaFichas(listOf(Ficha("2", "Vieja", TipoFicha.PELICULA).aGuardada(servidor).copy(guardada = haceUnMes)))
        dao.guardaFila(FilaGuardada("$servidor|vieja", "Vieja", "2", haceUnMes))
        // This row is fresh but points only at ficha 2, which the purge removes, so it ends up
        // empty and goes too.
        dao.guardaFila(FilaGuardada("$servidor|huerfana", "Huérfana", "2", System.currentTimeMillis()))
        uno.limpia()
        assertEquals(emptyList<Ficha>(), uno.leeGuardada("vieja"))
        assertEquals(listOf("Nueva"), uno.filasGuardadas().map { it.first })
    }
}
