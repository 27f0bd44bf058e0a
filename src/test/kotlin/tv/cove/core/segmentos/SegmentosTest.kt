package tv.cove.core.segmentos

import android.app.Application
import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.cove.core.local.BaseLocal
import tv.cove.core.local.SegmentosGuardados
import tv.cove.core.modelo.Capitulo
import tv.cove.core.modelo.DatosSegmentos
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Segmento
import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoSegmento.CREDITOS
import tv.cove.core.modelo.TipoSegmento.INTRO
import tv.cove.core.modelo.TipoSegmento.RESUMEN
import tv.cove.core.modelo.TipoServidor
import tv.cove.stubs.SegmentosFalsos

/** Skip segments (job 20): Segmentos.de through its cascade, against the stand-in of the outside services. */
// The manifest's application class is not in the build; a plain Application is enough here.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SegmentosTest {

    private lateinit var contexto: Context
    private lateinit var falsos: SegmentosFalsos
    private val sesion = Sesion(Servidor("http://127.0.0.1:8096", "Casa", "srv-1", TipoServidor.EMBY), "u1", "ana", "tk")

    /** Los ids de la serie ser-1 de stubs/datos/catalogo.json. */
    private val ids = DatosSegmentos(tmdb = "800201", tvdb = "700201", imdb = "tt8002010")

    @Before
    fun arranca() {
        contexto = RuntimeEnvironment.getApplication()
        falsos = SegmentosFalsos()
        // Points every outside source at the servers started for this test.
        val bases = falsos.arranca()
        Fuentes.baseTheIntroDb = bases.getValue("theintrodb")
        Fuentes.baseIntroDbApp = bases.getValue("introdb")
        Fuentes.baseAniSkip = bases.getValue("aniskip")
        Fuentes.baseRelacionesAnime = bases.getValue("relaciones")
        // Clears cached segments and remembered anime answers, so an earlier test cannot spare a
        // request.
        runBlocking { BaseLocal.de(contexto).cache().limpiaSegmentos(Long.MAX_VALUE) }
        // commit() writes at once, before the test body runs.
        contexto.getSharedPreferences("segmentos_anime", Context.MODE_PRIVATE).edit().clear().commit()
    }

    @After
    fun para() = falsos.para()

    private fun episodio(t: Int, e: Int) =
        Ficha("epi-$t-$e", "T${t}E$e", TipoFicha.EPISODIO, duracionMs = 2_700_000, serieId = "ser-1", temporada = t, episodio = e)

    private fun de(ficha: Ficha, datos: DatosSegmentos) = runBlocking { Segmentos.de(contexto, sesion, ficha, datos) }

    /**
     * The space after the name keeps "introdb" from counting "theintrodb" requests.
     */
    private fun pedidas(servicio: String) = falsos.peticiones.count { it.startsWith("$servicio ") }

    /** Echa atrás [ms] la fecha con que se guardó el capítulo, como si hubiera pasado ese tiempo. */
    private fun envejece(ficha: Ficha, ms: Long) = runBlocking {
        val cache = BaseLocal.de(contexto).cache()
        // Key built the same way as the code's cache; the `!!` fails the test if nothing was
        // saved.
        val guardados = cache.segmentos("${sesion.servidor}|${ficha.id}")!!
        cache.guardaSegmentos(guardados.copy(cuando = guardados.cuando - ms))
    }

    @Test
    fun losCapitulosConNombreGananYCadaUnoAcabaDondeEmpiezaElSiguiente() {
        val espanol = listOf(
            Capitulo("Anteriormente en la serie", 0), Capitulo("Introducción", 30_000), Capitulo("Capítulo 1", 120_000),
            Capitulo("Créditos", 2_580_000), Capitulo("Avance", 2_650_000),
        )
        // A plainly named chapter gives no segment; the credits end where "Avance" starts.
        assertEquals(
            listOf(Segmento(RESUMEN, 0, 30_000), Segmento(INTRO, 30_000, 120_000), Segmento(CREDITOS, 2_580_000, 2_650_000)),
            Fuentes.capitulos(espanol),
        )
        // Out of order and in English; the last chapter has no known end, so its credits give nothing.
        val ingles = listOf(Capitulo("End Credits", 2_600_000), Capitulo("Previously on", 0), Capitulo(null, 50_000), Capitulo("Opening", 20_000))
        // Chapters are sorted by start, and the unnamed one at 50,000 still ends the Opening.
        assertEquals(listOf(Segmento(RESUMEN, 0, 20_000), Segmento(INTRO, 20_000, 50_000)), Fuentes.capitulos(ingles))

        // Through the cascade: the chapters win and no outside service is asked, though TheIntroDB holds T1E1.
        val caps = listOf(Capitulo("Intro", 0), Capitulo("Capítulo 1", 90_000), Capitulo("Créditos", 2_580_000))
        // The credits are the last chapter and have no end, so only the intro comes back.
        assertEquals(listOf(Segmento(INTRO, 0, 90_000)), de(episodio(1, 1), ids.copy(capitulos = caps)))
        assertEquals(emptyList<String>(), falsos.peticiones)
    }

    @Test
    fun sinCapitulosUtilesGanaElPrimerServicioQueResponde() {
        // Chapters with plain names give nothing: TheIntroDB answers T1E1 and IntroDB, which holds it too, is not asked.
        val sinNombre = ids.copy(capitulos = listOf(Capitulo("Capítulo 1", 0), Capitulo("Capítulo 2", 900_000)))
        assertEquals(listOf(Segmento(INTRO, 0, 90_000), Segmento(CREDITOS, 2_580_000, 2_700_000)), de(episodio(1, 1), sinNombre))
        assertEquals(0, pedidas("introdb"))
        // An open-ended credits segment (end null) has no known end and is left out.
        assertEquals(listOf(Segmento(INTRO, 0, 88_000)), de(episodio(1, 2), ids))

        // TheIntroDB does not know T1E3: IntroDB answers, and AniSkip is not asked.
        assertEquals(listOf(Segmento(INTRO, 0, 91_000), Segmento(CREDITOS, 2_581_000, 2_700_000)), de(episodio(1, 3), ids))
        assertEquals(0, pedidas("aniskip") + pedidas("relaciones"))

        // With only the TVDB id, AniSkip answers through the MyAnimeList id of season 2.
        assertEquals(
            listOf(Segmento(RESUMEN, 0, 30_000), Segmento(INTRO, 30_000, 120_000), Segmento(CREDITOS, 2_580_500, 2_700_000)),
            de(episodio(2, 3), DatosSegmentos(tvdb = "700201")),
        )
        // Only AniSkip is asked once; the relations lookup turns the TVDB id into a MyAnimeList
        // id.
        assertEquals(1, pedidas("aniskip"))

        // A film: its credits are the last chapter (no end), so TheIntroDB is asked without season or episode.
        val pelicula = Ficha("pel-1", "El último faro", TipoFicha.PELICULA, duracionMs = 7_200_000)
        val capsPelicula = listOf(Capitulo("Inicio", 0), Capitulo("Capítulo 1", 1_440_000), Capitulo("Créditos", 5_760_000))
        assertEquals(
            listOf(Segmento(CREDITOS, 5_760_000, 7_200_000)),
            de(pelicula, DatosSegmentos(capsPelicula, tmdb = "900101", imdb = "tt9001010")),
        )
    }

    @Test
    fun unAciertoGuardadoSeSirveSinPreguntarHastaLosTreintaDias() {
        val ficha = episodio(1, 1)
        val primero = de(ficha, ids)
        assertEquals(1, pedidas("theintrodb"))
        // At 29 days the hit is still fresh, so no new request.
        envejece(ficha, 29L * 24 * 60 * 60 * 1000)
        assertEquals(primero, de(ficha, ids))
        assertEquals(1, pedidas("theintrodb"))
        // 31 days in total, past the thirty: asked again, same answer.
        envejece(ficha, 2L * 24 * 60 * 60 * 1000)
        assertEquals(primero, de(ficha, ids))
        assertEquals(2, pedidas("theintrodb"))
    }

    @Test
    fun unVacioSeGuardaYSoloSeVuelveAPreguntarPasadoUnDia() {
        val ficha = episodio(3, 1) // no service holds a season 3
        assertEquals(emptyList<Segmento>(), de(ficha, ids))
        val primeras = falsos.peticiones.size
        // The relations say it is not an anime, so AniSkip is never asked.
        assertEquals(listOf(1, 1, 1, 0), listOf("theintrodb", "introdb", "relaciones", "aniskip").map(::pedidas))

        // 23 hours is still within the day, so nothing new is asked.
        envejece(ficha, 23L * 60 * 60 * 1000)
        assertEquals(emptyList<Segmento>(), de(ficha, ids))
        assertEquals(primeras, falsos.peticiones.size)

        // 25 hours in total, past a day.
        envejece(ficha, 2L * 60 * 60 * 1000)
        assertEquals(emptyList<Segmento>(), de(ficha, ids))
        // Asked again; the "not an anime" answer for that season was remembered, so the relations are not.
        assertEquals(listOf(2, 2, 1, 0), listOf("theintrodb", "introdb", "relaciones", "aniskip").map(::pedidas))
    }

    @Test
    fun elSaneadoTiraLoImposibleYLaIntroLejosDeLaMediana() {
        // TheIntroDB's T2E2: an intro ending before it starts and credits past the end are dropped; the recap stays.
        // The source still wins with what is left, so IntroDB (which holds T2E2) is not asked.
        assertEquals(listOf(Segmento(RESUMEN, 10_000, 40_000)), de(episodio(2, 2), ids))
        assertEquals(0, pedidas("introdb"))

        // T2E3 carries a 250 s intro: with no season median yet it passes (under five minutes)...
        val ficha = episodio(2, 3)
        val larga = Segmento(INTRO, 30_000, 280_000)
        val creditos = Segmento(CREDITOS, 2_580_000, 2_700_000)
        assertEquals(listOf(larga, creditos), de(ficha, ids))

        // ...and once the season holds three 90 s intros, it is dropped when asked again.
        runBlocking {
            val cache = BaseLocal.de(contexto).cache()
            // Encoded with the same json and serializer that Segmentos reads with.
            val lista = Segmentos.json.encodeToString(Segmentos.comoLista, listOf(Segmento(INTRO, 0, 90_000)))
            for (id in listOf("otro-1", "otro-2", "otro-3")) {
                // Three other episodes under the same season key make the season median 90 s.
                cache.guardaSegmentos(SegmentosGuardados("${sesion.servidor}|$id", Segmentos.claveTemporada(sesion, ficha), lista, System.currentTimeMillis()))
            }
        }
        // Aged past thirty days so the episode is asked again and checked against the median.
        envejece(ficha, 31L * 24 * 60 * 60 * 1000)
        // 250 s is far from the 90 s median, so the intro is dropped and the credits stay.
        assertEquals(listOf(creditos), de(ficha, ids))
    }
}
