/*
 * Stand-in for the three outside skip-segment services (TheIntroDB, IntroDB at introdb.app and AniSkip), plus the
 * anime id relations service AniSkip's MyAnimeList ids come from: a small working replacement, for the tests and
 * the start command, since the real ones cannot be reached here. Each service listens on its own port on 127.0.0.1
 * only, under the same routes and with the same answers as the real one, built from stubs/datos/segmentos.json
 * (segments by service, id, season and episode); what the file does not hold is "not found" (404), as the real
 * services answer. The relations service, like the real one, answers an empty list for an unknown id.
 *
 *   theintrodb  GET /v3/media?tmdb_id=|imdb_id=[&season=&episode=]      base http://127.0.0.1:P/v3
 *   introdb     GET /segments?imdb_id=&season=&episode=                  base http://127.0.0.1:P
 *   aniskip     GET /v2/skip-times/{mal}/{episode}?types[]=&episodeLength= base http://127.0.0.1:P/v2
 *   relaciones  GET /api/v2/{thetvdb|themoviedb|imdb}?id=                base http://127.0.0.1:P/api/v2
 *
 * main: ports from the system properties cove.stubs.puerto.theintrodb (8301), cove.stubs.puerto.introdb (8302),
 * cove.stubs.puerto.aniskip (8303) and cove.stubs.puerto.relaciones (8304); it prints each base address.
 */
package tv.cove.stubs

import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

class SegmentosFalsos(datos: File = datosPorDefecto()) {

    /** Un tramo guardado: [tipo] en el vocabulario del servicio; null = desde el principio / hasta el final. */
    private data class Tramo(val tipo: String, val inicioMs: Long?, val finMs: Long?)

    private val contenido: JsonObject = Json.parseToJsonElement(datos.readText()).jsonObject
    private val servidores = LinkedHashMap<String, MockWebServer>()
    private val recibidas = CopyOnWriteArrayList<String>()

    /** Las peticiones recibidas, en orden, como "servicio /ruta?consulta". */
    val peticiones: List<String> get() = recibidas.toList()

    /**
     * Arranca los cuatro servicios en 127.0.0.1 ([puertos] por nombre de servicio; los que falten, uno libre) y
     * devuelve la dirección base de cada uno, tal como la toman los ajustes de tv.cove.core.segmentos.Fuentes:
     * "theintrodb" → baseTheIntroDb, "introdb" → baseIntroDbApp, "aniskip" → baseAniSkip,
     * "relaciones" → baseRelacionesAnime.
     */
    fun arranca(puertos: Map<String, Int> = emptyMap()): Map<String, String> =
        SERVICIOS.associateWith { servicio ->
            val w = escucha(puertos[servicio] ?: 0) { request ->
                recibidas += "$servicio ${request.path}"
                val url = request.requestUrl ?: return@escucha fallo(400, "bad request")
                if (request.method != "GET") return@escucha fallo(405, "method not allowed")
                runCatching { atiende(servicio, url) }.getOrElse { fallo(500, it.toString()) }
            }
            servidores[servicio] = w
            w.direccion + RAIZ.getValue(servicio)
        }

    fun para() {
        servidores.values.forEach { runCatching { it.shutdown() } }
        servidores.clear()
    }

    private fun atiende(servicio: String, url: HttpUrl): MockResponse {
        val ruta = url.encodedPath.removePrefix(RAIZ.getValue(servicio))
        return when (servicio) {
            "theintrodb" -> if (ruta == "/media") theIntroDb(url) else fallo(404, "not found")
            "introdb" -> if (ruta == "/segments") introDb(url) else fallo(404, "not found")
            "aniskip" -> Regex("/skip-times/([^/]+)/([^/]+)").matchEntire(ruta)
                ?.let { aniSkip(it.groupValues[1], it.groupValues[2], url) } ?: fallo(404, "not found")
            else -> Regex("/(thetvdb|themoviedb|imdb)").matchEntire(ruta)
                ?.let { relaciones(it.groupValues[1], url) } ?: fallo(404, "not found")
        }
    }

    /* ---------- TheIntroDB ---------- */

    private fun theIntroDb(url: HttpUrl): MockResponse {
        val tmdb = url.queryParameter("tmdb_id")
        val imdb = url.queryParameter("imdb_id")
        if (tmdb == null && imdb == null) return fallo(400, "tmdb_id or imdb_id is required")
        val temporada = url.queryParameter("season")?.toIntOrNull()
        val episodio = url.queryParameter("episode")?.toIntOrNull()
        if ((temporada == null) != (episodio == null)) return fallo(400, "season and episode go together")
        val entrada = entradas("theintrodb").firstOrNull { e ->
            (tmdb != null && e.s("tmdb_id") == tmdb || tmdb == null && e.s("imdb_id") == imdb) &&
                e.i("season") == temporada && e.i("episode") == episodio
        } ?: return fallo(404, "no accepted data for this media")
        val tramos = tramos(entrada)
        return json(buildJsonObject {
            put("tmdb_id", entrada.s("tmdb_id")?.toLongOrNull())
            put("type", if (temporada == null) "movie" else "tv")
            if (temporada != null) {
                put("season", temporada)
                put("episode", episodio)
            }
            for (tipo in listOf("intro", "recap", "credits", "preview")) {
                val suyos = tramos.filter { it.tipo == tipo }
                if (suyos.isEmpty()) continue
                put(tipo, buildJsonArray {
                    suyos.forEach { t -> add(buildJsonObject { put("start_ms", t.inicioMs); put("end_ms", t.finMs) }) }
                })
            }
        })
    }

    /* ---------- IntroDB ---------- */

    private fun introDb(url: HttpUrl): MockResponse {
        val imdb = url.queryParameter("imdb_id") ?: return fallo(400, "imdb_id is required")
        val temporada = url.queryParameter("season")?.toIntOrNull() ?: return fallo(400, "season is required")
        val episodio = url.queryParameter("episode")?.toIntOrNull() ?: return fallo(400, "episode is required")
        val entrada = entradas("introdb").firstOrNull {
            it.s("imdb_id") == imdb && it.i("season") == temporada && it.i("episode") == episodio
        } ?: return fallo(404, "no segments found")
        val tramos = tramos(entrada)
        return json(buildJsonObject {
            put("imdb_id", imdb)
            put("season", temporada)
            put("episode", episodio)
            for (tipo in listOf("intro", "recap", "outro")) {
                val suyos = tramos.filter { it.tipo == tipo }
                val t = suyos.firstOrNull()
                put(tipo, if (t == null) JsonNull else buildJsonObject {
                    put("start_ms", t.inicioMs)
                    put("end_ms", t.finMs)
                    put("start_sec", t.inicioMs?.let { it / 1000.0 })
                    put("end_sec", t.finMs?.let { it / 1000.0 })
                    put("confidence", 1.0)
                    put("submission_count", suyos.size)
                })
            }
        })
    }

    /* ---------- AniSkip ---------- */

    private fun aniSkip(mal: String, episodio: String, url: HttpUrl): MockResponse {
        val tipos = (url.queryParameterValues("types[]") + url.queryParameterValues("types")).filterNotNull().toSet()
        if (tipos.isEmpty()) return aniSkipError(400, "types is required")
        // Only the presence of episodeLength is checked and its value never narrows the results,
        // whereas real AniSkip uses it to choose submissions of a matching length, with 0 meaning
        // any length.
        url.queryParameter("episodeLength")?.toDoubleOrNull() ?: return aniSkipError(400, "episodeLength is required")
        val entrada = entradas("aniskip").firstOrNull { it.s("myanimelist") == mal && it.s("episode") == episodio }
        val tramos = entrada?.let(::tramos).orEmpty().filter { it.tipo in tipos && it.inicioMs != null && it.finMs != null }
        if (entrada == null || tramos.isEmpty()) return aniSkipError(404, "No skip times found")
        val duracion = entrada.s("episodeLength")?.toDoubleOrNull() ?: 0.0
        return json(buildJsonObject {
            put("found", true)
            put("results", buildJsonArray {
                tramos.forEach { t ->
                    add(buildJsonObject {
                        put("interval", buildJsonObject {
                            put("startTime", t.inicioMs!! / 1000.0)
                            put("endTime", t.finMs!! / 1000.0)
                        })
                        put("skipType", t.tipo)
                        // The skipId is a name-based UUID of mal/episode/type, so a segment gets
                        // the same id on every call here, while real AniSkip gives each submission
                        // its own id.
                        put("skipId", UUID.nameUUIDFromBytes("$mal/$episodio/${t.tipo}".toByteArray()).toString())
                        put("episodeLength", duracion)
                    })
                }
            })
            put("message", "Successfully found skip times")
            put("statusCode", 200)
        })
    }

    private fun aniSkipError(codigo: Int, mensaje: String) = json(buildJsonObject {
        put("found", false)
        put("results", JsonArray(emptyList()))
        put("message", mensaje)
        put("statusCode", codigo)
    }, codigo)

    /* ---------- relaciones de ids de anime ---------- */

    private fun relaciones(fuente: String, url: HttpUrl): MockResponse {
        val id = url.queryParameter("id") ?: return fallo(400, "id is required")
        return json(JsonArray(entradas("relaciones").filter { it.s(fuente) == id }))
    }

    /* ---------- común ---------- */

    private fun entradas(servicio: String): List<JsonObject> =
        (contenido[servicio] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

    private fun tramos(entrada: JsonObject): List<Tramo> =
        entrada["segmentos"]?.jsonArray.orEmpty().map { it.jsonObject }.map {
            Tramo(it.s("tipo")!!, (it["inicioMs"] as? JsonPrimitive)?.longOrNull, (it["finMs"] as? JsonPrimitive)?.longOrNull)
        }

    private fun fallo(codigo: Int, mensaje: String) = json(buildJsonObject { put("error", mensaje) }, codigo)

    private fun JsonObject.s(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.i(k: String): Int? = s(k)?.toIntOrNull()

    companion object {
        /** Los servicios, con el puerto por omisión de main. */
        val SERVICIOS = listOf("theintrodb", "introdb", "aniskip", "relaciones")
        private val PUERTOS = mapOf("theintrodb" to 8301, "introdb" to 8302, "aniskip" to 8303, "relaciones" to 8304)

        /** La ruta base de cada servicio dentro de su servidor, como en el real. */
        private val RAIZ = mapOf("theintrodb" to "/v3", "introdb" to "", "aniskip" to "/v2", "relaciones" to "/api/v2")

        /** stubs/datos/segmentos.json buscado desde el directorio de trabajo hacia arriba. */
        fun datosPorDefecto(): File = datos("segmentos.json")

        /** Arranca los cuatro en los puertos `cove.stubs.puerto.<servicio>` (8301-8304) y se queda escuchando. */
        @JvmStatic
        fun main(args: Array<String>) {
            val puertos = SERVICIOS.associateWith {
                System.getProperty("cove.stubs.puerto.$it")?.toIntOrNull() ?: PUERTOS.getValue(it)
            }
            SegmentosFalsos().arranca(puertos).forEach { (servicio, base) -> println("$servicio falso en $base") }
            Thread.currentThread().join()
        }
    }
}
