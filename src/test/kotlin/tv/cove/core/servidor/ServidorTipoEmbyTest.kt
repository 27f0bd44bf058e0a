package tv.cove.core.servidor

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import tv.cove.core.modelo.ClasePista
import tv.cove.core.modelo.ErrorServidor
import tv.cove.core.modelo.EstadoReproduccion
import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoServidor
import tv.cove.stubs.ServidorMediaFalso

/** The media server layer: the real client against the Emby/Jellyfin stand-in. */
class ServidorTipoEmbyTest {

    private val falsos = mutableListOf<ServidorMediaFalso>()

    @After
    fun para() = falsos.forEach { it.para() }

    private fun cliente(tipo: String, tipoCliente: TipoServidor): ServidorMedia {
        val falso = ServidorMediaFalso(tipo = tipo).also { falsos += it }
        val url = falso.arranca()
        return Servidores.crear(Servidor(url, "casa", url, tipoCliente), "Prueba", "aparato-1", "0.9.2")
    }

    private fun entra(tipo: String = "Emby", tipoCliente: TipoServidor = TipoServidor.EMBY): Pair<ServidorMedia, Sesion> {
        val c = cliente(tipo, tipoCliente)
        return c to runBlocking { c.autenticar("ana", "clave1") }
    }

    @Test
    fun compruebaElServidorYDiceSuFamilia() = runBlocking {
        assertEquals(TipoServidor.EMBY, cliente("Emby", TipoServidor.EMBY).comprobar().tipo)
        // The client is built as EMBY but comprobar returns JELLYFIN, so the family comes from the
        // server's answer and not from the Servidor passed to crear.
        val jellyfin = cliente("Jellyfin", TipoServidor.EMBY).comprobar()
        assertEquals(TipoServidor.JELLYFIN, jellyfin.tipo)
        assertEquals("Servidor de casa", jellyfin.nombre)
    }

    @Test
    fun unaClaveMalaSeRechazaYLaBuenaAbreSesion() = runBlocking {
        val c = cliente("Emby", TipoServidor.EMBY)
        try {
            c.autenticar("ana", "mala")
            fail("la clave mala no debe entrar")
        } catch (e: ErrorServidor) {
            // A rejected password surfaces as an ErrorServidor carrying code 401.
            assertEquals(401, e.codigo)
        }
        val sesion = c.autenticar("ana", "clave1")
        assertEquals("usr-ana", sesion.usuarioId)
        assertTrue(sesion.token.isNotBlank())
    }

    @Test
    fun bibliotecasYContenidoConFiltroYSegundaPagina() = runBlocking {
        for ((tipo, tipoCliente) in listOf("Emby" to TipoServidor.EMBY, "Jellyfin" to TipoServidor.JELLYFIN)) {
            val (c, sesion) = entra(tipo, tipoCliente)
            assertEquals(listOf("bib-peliculas", "bib-series"), c.bibliotecas(sesion).map { it.id })
            // The library holds 5 films, so limite = 3 gives 3 cards, and desde = 3 on the next
            // call gives the remaining 2; the set check below confirms the two pages share no id.
            val primera = c.contenido(sesion, "bib-peliculas", setOf(TipoFicha.PELICULA), limite = 3)
            assertEquals(5, primera.total)
            assertEquals(3, primera.fichas.size)
            val segunda = c.contenido(sesion, "bib-peliculas", setOf(TipoFicha.PELICULA), desde = 3, limite = 3)
            assertEquals(2, segunda.fichas.size)
            assertTrue((primera.fichas + segunda.fichas).map { it.id }.toSet().size == 5)
            // The filters narrow within the library, by studio here and by genre just after.
            val netflix = c.contenido(sesion, "bib-peliculas", setOf(TipoFicha.PELICULA), filtros = Filtros(estudios = setOf("Netflix")))
            assertEquals(setOf("pel-1", "pel-4"), netflix.fichas.map { it.id }.toSet())
            val comedia = c.contenido(sesion, "bib-peliculas", setOf(TipoFicha.PELICULA), filtros = Filtros(generos = setOf("Comedia")))
            assertEquals(listOf("pel-2"), comedia.fichas.map { it.id })
        }
    }

    @Test
    fun elDetalleTraeSusFuentesYPistas() = runBlocking {
        val (c, sesion) = entra()
        val ficha = c.detalle(sesion, "pel-3")!!
        assertEquals(2, ficha.fuentes.size)
        val cuatroK = ficha.fuentes.first { it.id == "fue-pel-3-4k" }
        assertEquals(2160, cuatroK.video?.altura)
        assertTrue(cuatroK.audios.isNotEmpty())
        assertTrue(cuatroK.pistas.any { it.clase == ClasePista.SUBTITULO })
        assertTrue(ficha.reparto.isNotEmpty())
        // An unknown id gives null instead of an exception.
        assertNull(c.detalle(sesion, "no-existe"))
    }

    @Test
    fun temporadasYEpisodiosDeUnaSerie() = runBlocking {
        val (c, sesion) = entra()
        val temporadas = c.temporadas(sesion, "ser-1")
        assertEquals(listOf("tem-1", "tem-2"), temporadas.map { it.id })
        // Episodes are asked for by series and season, and each one carries its season number and
        // series id.
        val episodios = c.episodios(sesion, "ser-1", "tem-2")
        assertEquals(listOf(1, 2, 3), episodios.map { it.episodio })
        assertTrue(episodios.all { it.temporada == 2 && it.serieId == "ser-1" })
        assertEquals("epi-1-2", c.siguientePorVer(sesion, "ser-1")?.id)
    }

    @Test
    fun marcaVistoYFavoritoYOlvidaElProgreso() = runBlocking {
        val (c, sesion) = entra()
        // Both marks return true on success and show up in the next detalle; unmarking the
        // favourite clears it again.
        assertTrue(c.marcaVisto(sesion, "pel-3", true))
        assertTrue(c.marcaFavorito(sesion, "pel-3", true))
        val marcada = c.detalle(sesion, "pel-3")!!
        assertTrue(marcada.vista && marcada.favorita)
        assertTrue(c.marcaFavorito(sesion, "pel-3", false))
        assertFalse(c.detalle(sesion, "pel-3")!!.favorita)

        // Before olvidaProgreso the resume list holds a film and an episode; forgetting pel-2
        // removes only that entry.
        assertEquals(setOf("pel-2", "epi-1-2"), c.continuarViendo(sesion).map { it.id }.toSet())
        assertTrue(c.olvidaProgreso(sesion, "pel-2"))
        assertEquals(listOf("epi-1-2"), c.continuarViendo(sesion).map { it.id })
    }

    @Test
    fun laUrlDeReproduccionYLosAvisosLlegan() = runBlocking {
        val falso = ServidorMediaFalso(tipo = "Emby").also { falsos += it }
        val url = falso.arranca()
        val c = Servidores.crear(Servidor(url, "casa", url, TipoServidor.EMBY), "Prueba", "aparato-1", "0.9.2")
        val sesion = c.autenticar("ana", "clave1")
        val ficha = c.detalle(sesion, "pel-1")!!
        val todo = Capacidades(setOf("h264", "hevc"), setOf("aac", "ac3", "eac3"), setOf("mkv", "mp4"), 2160, true)
        val directa = c.preparaReproduccion(sesion, ficha, todo, 60_000)
        assertTrue(directa.directo)
        assertTrue(directa.url.startsWith("$url/emby/Videos/pel-1/stream"))
        val poco = Capacidades(setOf("vp9"), setOf("opus"), setOf("webm"))
        assertFalse(c.preparaReproduccion(sesion, ficha, poco).directo)

        // The reports reuse the fuenteId and sesionReproduccionId from the prepared playback, with
        // positions in milliseconds.
        val estado = EstadoReproduccion("pel-1", directa.fuenteId, directa.sesionReproduccionId, 60_000)
        assertTrue(c.avisaInicio(sesion, estado))
        assertTrue(c.avisaProgreso(sesion, estado.copy(posicionMs = 120_000)))
        assertTrue(c.avisaParada(sesion, estado.copy(posicionMs = 150_000)))
        assertEquals(listOf("start", "progress", "stop"), falso.avisos.map { it.tipo })
        assertEquals(150_000L, c.detalle(sesion, "pel-1")!!.posicionMs)
    }
}
