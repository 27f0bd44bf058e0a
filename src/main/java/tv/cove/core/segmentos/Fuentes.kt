package tv.cove.core.segmentos

import android.content.Context
import java.text.Normalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import okhttp3.HttpUrl
import okhttp3.Request
import tv.cove.core.modelo.Capitulo
import tv.cove.core.modelo.DatosSegmentos
import tv.cove.core.modelo.Segmento
import tv.cove.core.modelo.TipoSegmento
import tv.cove.core.red.Http

/**
 * Los orígenes de los saltos, en el orden en que los pide [Segmentos]: los capítulos que trae el
 * servidor y tres servicios de fuera (TheIntroDB, IntroDB y AniSkip).
 *
 * Cada fuente devuelve sus tramos en crudo, sin sanear (eso lo hace [Segmentos.sanea] con la
 * duración a la vista), y una lista vacía ante cualquier fallo: un servicio caído, lento o que no
 * conoce el capítulo nunca para la cascada.
 *
 * Las direcciones base son ajustes, para poder apuntarlas a otro sitio.
 */
object Fuentes {

    /** TheIntroDB: por id de TMDB (o de IMDb), temporada y episodio. */
    var baseTheIntroDb = "https://api.theintrodb.org/v3"

    /** IntroDB (introdb.app): por id de IMDb, temporada y episodio. Solo series. */
    var baseIntroDbApp = "https://api.introdb.app"

    /** AniSkip: por id de MyAnimeList y número de episodio. */
    var baseAniSkip = "https://api.aniskip.com/v2"

    /** Relaciones entre ids de anime: de TVDB, TMDB o IMDb (y temporada) a MyAnimeList, para AniSkip. */
    var baseRelacionesAnime = "https://arm.haglund.dev/api/v2"

    /** Preferencias donde se recuerda el id de MyAnimeList de cada serie y temporada. */
    private const val FICHERO_ANIME = "segmentos_anime"

    // Nombres de capítulo, ya en minúsculas y sin tildes, en español e inglés.
    private val NOMBRE_INTRO = Regex("\\b(intro\\w*|opening|apertura|cabecera)\\b")
    private val NOMBRE_RESUMEN = Regex("\\b(recap|previously|resumen|anteriormente)\\b")
    private val NOMBRE_CREDITOS = Regex("\\b(credits?|creditos|ending)\\b")

    /** Tipos de AniSkip que se piden y lo que es cada uno. */
    private val TIPOS_ANISKIP = mapOf(
        "op" to TipoSegmento.INTRO,
        "mixed-op" to TipoSegmento.INTRO,
        "recap" to TipoSegmento.RESUMEN,
        "ed" to TipoSegmento.CREDITOS,
        "mixed-ed" to TipoSegmento.CREDITOS,
    )

    /**
     * Los tramos que dicen los nombres de los capítulos: cada capítulo con nombre de intro, resumen
     * o créditos va desde su inicio hasta el inicio del siguiente. El último no tiene fin conocido
     * (aquí no llega la duración), así que no da tramo.
     */
    fun capitulos(capitulos: List<Capitulo>): List<Segmento> =
        capitulos.sortedBy { it.inicioMs }.zipWithNext().mapNotNull { (capitulo, siguiente) ->
            tipoDeNombre(capitulo.nombre)?.let { Segmento(it, capitulo.inicioMs, siguiente.inicioMs) }
        }

    private fun tipoDeNombre(nombre: String?): TipoSegmento? {
        if (nombre.isNullOrBlank()) return null
        val limpio = Normalizer.normalize(nombre, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .lowercase()
        // "Opening credits" es la intro: se mira antes que los créditos.
        return when {
            NOMBRE_INTRO.containsMatchIn(limpio) -> TipoSegmento.INTRO
            NOMBRE_RESUMEN.containsMatchIn(limpio) -> TipoSegmento.RESUMEN
            NOMBRE_CREDITOS.containsMatchIn(limpio) -> TipoSegmento.CREDITOS
            else -> null
        }
    }

    /**
     * TheIntroDB: `GET /media?tmdb_id=…&season=…&episode=…` (o `imdb_id` sin TMDB). Sin temporada ni
     * episodio se pregunta como película. Cada tipo trae una lista de `{start_ms, end_ms}`: un inicio
     * nulo es "desde el principio"; un fin nulo es "hasta el final", que aquí no se conoce, y se
     * descarta.
     */
    suspend fun theIntroDb(datos: DatosSegmentos, temporada: Int?, episodio: Int?): List<Segmento> =
        withContext(Dispatchers.IO) {
            // Con solo uno de los dos no se sabe si es serie o película.
            if ((temporada == null) != (episodio == null)) return@withContext emptyList()
            val id = datos.tmdb?.let { "tmdb_id" to it } ?: datos.imdb?.let { "imdb_id" to it }
                ?: return@withContext emptyList()
            val parametros = buildMap {
                put(id.first, id.second)
                if (temporada != null) {
                    put("season", "$temporada")
                    put("episode", "$episodio")
                }
            }
            val respuesta = pideJson { Http.url(baseTheIntroDb, "media", parametros = parametros) } as? JsonObject
                ?: return@withContext emptyList()
            listOf("intro" to TipoSegmento.INTRO, "recap" to TipoSegmento.RESUMEN, "credits" to TipoSegmento.CREDITOS)
                .flatMap { (campo, tipo) ->
                    (respuesta[campo] as? JsonArray).orEmpty().mapNotNull { tramo(tipo, it as? JsonObject) }
                }
                .sortedBy { it.inicioMs }
        }

    /**
     * IntroDB: `GET /segments?imdb_id=…&season=…&episode=…`. Trae `intro`, `recap` y `outro`, cada uno
     * un objeto (o nulo) con `start_ms`/`end_ms` y también `start_sec`/`end_sec`.
     */
    suspend fun introDbApp(datos: DatosSegmentos, temporada: Int?, episodio: Int?): List<Segmento> =
        withContext(Dispatchers.IO) {
            val imdb = datos.imdb ?: return@withContext emptyList()
            if (temporada == null || episodio == null) return@withContext emptyList()
            val parametros = mapOf("imdb_id" to imdb, "season" to "$temporada", "episode" to "$episodio")
            val respuesta = pideJson { Http.url(baseIntroDbApp, "segments", parametros = parametros) } as? JsonObject
                ?: return@withContext emptyList()
            listOf("intro" to TipoSegmento.INTRO, "recap" to TipoSegmento.RESUMEN, "outro" to TipoSegmento.CREDITOS)
                .flatMap { (campo, tipo) ->
                    // Se admite también una lista, por si el servicio devuelve varios del mismo tipo.
                    when (val valor = respuesta[campo]) {
                        is JsonObject -> listOf(valor)
                        is JsonArray -> valor.mapNotNull { it as? JsonObject }
                        else -> emptyList()
                    }.mapNotNull { tramo(tipo, it) }
                }
                .sortedBy { it.inicioMs }
        }

    /**
     * AniSkip: `GET /skip-times/{idMal}/{episodio}?types[]=…&episodeLength=0` (0: sin filtrar por
     * duración). Solo conoce ids de MyAnimeList, así que antes se traduce el id de la serie y su
     * temporada (ver [malDe]). Cada resultado trae `interval.startTime`/`endTime` en segundos.
     */
    suspend fun aniSkip(contexto: Context, datos: DatosSegmentos, temporada: Int?, episodio: Int?): List<Segmento> =
        withContext(Dispatchers.IO) {
            if (episodio == null) return@withContext emptyList()
            val mal = malDe(contexto, datos, temporada) ?: return@withContext emptyList()
            val respuesta = pideJson {
                Http.url(baseAniSkip, "skip-times", "$mal", "$episodio").newBuilder().apply {
                    TIPOS_ANISKIP.keys.forEach { addQueryParameter("types[]", it) }
                    addQueryParameter("episodeLength", "0")
                }.build()
            } as? JsonObject ?: return@withContext emptyList()
            (respuesta["results"] as? JsonArray).orEmpty().mapNotNull { r ->
                val o = r as? JsonObject ?: return@mapNotNull null
                val tipo = TIPOS_ANISKIP[(o["skipType"] as? JsonPrimitive)?.content] ?: return@mapNotNull null
                val intervalo = o["interval"] as? JsonObject ?: return@mapNotNull null
                val inicio = intervalo.segundos("startTime") ?: return@mapNotNull null
                val fin = intervalo.segundos("endTime") ?: return@mapNotNull null
                Segmento(tipo, inicio, fin)
            }.sortedBy { it.inicioMs }
        }

    /**
     * El id de MyAnimeList de la serie en esa temporada, por el servicio de relaciones
     * (`GET /thetvdb?id=…`, `/themoviedb?id=…` o `/imdb?id=…`: una lista de relaciones, cada una con
     * `myanimelist` y, las de TVDB y TMDB, su temporada en `thetvdb-season`/`themoviedb-season`).
     *
     * La respuesta, también la de "no es anime", se recuerda en preferencias para no preguntar cada
     * vez; un fallo de red no se recuerda.
     */
    private fun malDe(contexto: Context, datos: DatosSegmentos, temporada: Int?): Long? {
        val (fuente, id) = datos.tvdb?.let { "thetvdb" to it } ?: datos.tmdb?.let { "themoviedb" to it }
            ?: datos.imdb?.let { "imdb" to it } ?: return null
        val prefs = contexto.getSharedPreferences(FICHERO_ANIME, Context.MODE_PRIVATE)
        val clave = "$fuente|$id|${temporada ?: 0}"
        if (prefs.contains(clave)) return prefs.getLong(clave, 0L).takeIf { it > 0 }

        val relaciones = when (val r = pideJson { Http.url(baseRelacionesAnime, fuente, parametros = mapOf("id" to id)) }) {
            is JsonArray -> r.mapNotNull { it as? JsonObject }
            is JsonNull -> emptyList()
            else -> return null
        }
        val campoTemporada = "$fuente-season"
        // La relación de esa temporada; si solo hay una y no dice temporada, vale para la primera.
        val elegida = relaciones.firstOrNull { temporada != null && it.entero(campoTemporada) == temporada.toLong() }
            ?: relaciones.singleOrNull()?.takeIf { it.entero(campoTemporada) == null && (temporada ?: 1) <= 1 }
        val mal = elegida?.entero("myanimelist")
        prefs.edit().putLong(clave, mal ?: 0L).apply()
        return mal
    }

    /**
     * Un tramo `{start_ms, end_ms}` (o `{start_sec, end_sec}`). Un inicio nulo en intro o resumen es el
     * principio; sin fin no hay tramo.
     */
    private fun tramo(tipo: TipoSegmento, o: JsonObject?): Segmento? {
        if (o == null) return null
        val inicio = o.entero("start_ms") ?: o.segundos("start_sec")
            ?: if (tipo == TipoSegmento.CREDITOS) return null else 0L
        val fin = o.entero("end_ms") ?: o.segundos("end_sec") ?: return null
        return Segmento(tipo, inicio, fin)
    }

    /** GET de JSON con el cliente compartido; null ante cualquier fallo o respuesta que no sea 2xx. */
    private fun pideJson(url: () -> HttpUrl): JsonElement? = runCatching {
        val peticion = Request.Builder().url(url()).header("Accept", "application/json").build()
        Http.cliente.newCall(peticion).execute().use { respuesta ->
            val texto = respuesta.body?.string().orEmpty()
            if (!respuesta.isSuccessful || texto.isBlank()) null else Http.json.parseToJsonElement(texto)
        }
    }.getOrNull()

    private fun JsonObject.entero(campo: String): Long? =
        (this[campo] as? JsonPrimitive)?.let { it.longOrNull ?: it.doubleOrNull?.toLong() }

    private fun JsonObject.segundos(campo: String): Long? =
        (this[campo] as? JsonPrimitive)?.doubleOrNull?.let { Math.round(it * 1000) }
}
