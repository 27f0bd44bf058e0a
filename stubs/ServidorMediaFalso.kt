/*
 * Stand-in for an Emby / Jellyfin media server: a small working replacement, for the tests and the
 * start command, since a real one cannot be had here. It serves the catalogue in stubs/datos/catalogo.json
 * over the real REST routes (Emby under /emby/..., Jellyfin with no prefix; both forms always work),
 * keeps each user's state (watched, favourite, resume point) in memory, records the playback reports and
 * sends remote orders through the websocket. Listens on 127.0.0.1 only.
 *
 * Remote orders: the session id is the deviceId the client connected the websocket with
 * (/embywebsocket?api_key=TOKEN&deviceId=ID); the token is accepted as well.
 */
package tv.cove.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Answers Emby and Jellyfin REST calls from a JSON catalogue. Each request is split into path
 * segments, matched in order against the route table, and checked for a token that
 * AuthenticateByName issued before it reaches a handler. The handler builds the JSON from
 * catalogue entries plus per-user marks. Unlike a real server, which keeps this in its database,
 * tokens, watched, favourite and resume state, and playback reports live only in this object's
 * memory, seeded from each user's UserData in the catalogue.
 */
class ServidorMediaFalso(
    datos: File = catalogoPorDefecto(),
    /** "Emby" o "Jellyfin"; null = el campo Servidor.Tipo del catálogo. */
    tipo: String? = null,
) {
    /** Un aviso de reproducción recibido: [tipo] es "start", "progress" o "stop". */
    data class Aviso(
        val tipo: String,
        val usuarioId: String,
        val itemId: String?,
        val mediaSourceId: String?,
        val playSessionId: String?,
        val positionTicks: Long?,
        val isPaused: Boolean,
        val playMethod: String?,
        val cuerpo: JsonObject,
    )

    /** Estado de un usuario sobre una ficha. */
    private class Marca(
        var posicion: Long = 0,
        var visto: Boolean = false,
        var favorito: Boolean = false,
        var veces: Int = 0,
        var ultima: String? = null,
    )

    /** Un websocket abierto; su id de sesión es [dispositivo]. */
    private inner class Canal(val token: String?, val dispositivo: String, val usuarioId: String?) : WebSocketListener() {
        @Volatile var ws: WebSocket? = null
        override fun onOpen(webSocket: WebSocket, response: Response) { ws = webSocket; canales.add(this) }
        override fun onMessage(webSocket: WebSocket, text: String) {} // KeepAlive, SessionsStart…: nada que hacer
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { canales.remove(this); webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { canales.remove(this) }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { canales.remove(this) }
    }

    /** Una petición ya troceada: segmentos sin el prefijo emby, consulta con claves en minúsculas. */
    private class Peticion(
        val metodo: String,
        val partes: List<String>,
        val consulta: Map<String, String>,
        val cabeceras: okhttp3.Headers,
        val cuerpo: String,
    ) {
        fun q(nombre: String): String? = consulta[nombre.lowercase()]?.takeIf { it.isNotEmpty() }
        fun lista(nombre: String, separador: Char = ','): List<String> =
            q(nombre)?.split(separador)?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
    }

    private class Ruta(val metodos: Set<String>, val patron: List<String>, val publica: Boolean, val accion: (Peticion, List<String>, String) -> MockResponse)

    private val catalogo = Json.parseToJsonElement(datos.readText()).jsonObject
    private val servidor = catalogo["Servidor"]!!.jsonObject
    val tipo: String = tipo ?: servidor.s("Tipo") ?: "Emby"
    private val servidorId = servidor.s("Id")!!
    private val usuarios = catalogo["Usuarios"]!!.jsonArray.map { it.jsonObject }
    private val bibliotecas = catalogo["Bibliotecas"]!!.jsonArray.map { it.jsonObject }
    private val secciones = catalogo["Secciones"]?.jsonArray?.map { it.jsonObject }.orEmpty()
    private val fichas: Map<String, JsonObject> = LinkedHashMap<String, JsonObject>().apply {
        catalogo["Fichas"]!!.jsonArray.forEach { val f = it.jsonObject; put(f.s("Id")!!, f) }
    }
    private val personas: Set<String> = fichas.values.flatMap { f -> f.objetos("People").mapNotNull { it.s("Id") } }.toSet()

    private val tokens = java.util.concurrent.ConcurrentHashMap<String, String>() // token → usuario
    private val marcas = HashMap<String, HashMap<String, Marca>>() // usuario → ficha → estado
    private val canales = CopyOnWriteArrayList<Canal>()
    private val recibidos = CopyOnWriteArrayList<Aviso>()
    private var web: MockWebServer? = null
    private var base = ""

    /** Los avisos de reproducción recibidos, en orden. */
    val avisos: List<Aviso> get() = recibidos.toList()

    init {
        for (u in usuarios) {
            val suyas = marcas.getOrPut(u.s("Id")!!) { HashMap() }
            u["UserData"]?.jsonObject?.forEach { (id, d) -> suyas[id] = Marca().also { aplica(it, d.jsonObject) } }
        }
    }

    /** Arranca en 127.0.0.1 ([puerto] 0 = uno libre) y devuelve la URL base, p. ej. "http://127.0.0.1:8096". */
    fun arranca(puerto: Int = 0): String {
        val w = escucha(puerto, ::atiende)
        web = w
        base = w.direccion
        return base
    }

    fun para() {
        canales.forEach { runCatching { it.ws?.close(1001, null) } }
        canales.clear()
        runCatching { web?.shutdown() }
        web = null
    }

    /**
     * Lo mismo que POST Sessions/{sesionId}/Playing/{comando}: manda la orden al websocket de esa sesión
     * ([sesionId] = deviceId del websocket, o su token). Devuelve si había alguno conectado.
     */
    fun ordena(sesionId: String, comando: String): Boolean {
        val destinos = canales.filter { it.dispositivo == sesionId || it.token == sesionId }
        val mensaje = buildJsonObject {
            put("MessageType", "Playstate")
            put("Data", buildJsonObject { put("Command", comando) })
        }.toString()
        destinos.forEach { it.ws?.send(mensaje) }
        return destinos.isNotEmpty()
    }

    /* ---------------------------------------------------------------- rutas */

    private val rutas: List<Ruta> = mutableListOf<Ruta>().apply {
        fun r(metodos: String, patrones: String, publica: Boolean = false, accion: (Peticion, List<String>, String) -> MockResponse) =
            patrones.split(' ').forEach { p -> add(Ruta(metodos.split(',').toSet(), p.split('/'), publica, accion)) }

        r("GET", "System/Info/Public", true) { _, _, _ -> json(info()) }
        r("GET", "System/Info") { _, _, _ -> json(info()) }
        r("POST", "Users/AuthenticateByName", true) { p, _, _ -> autentica(p) }
        r("POST", "Sessions/Logout") { p, _, _ -> tokenDe(p)?.let { tokens.remove(it) }; vacia() }
        r("GET", "Users/Me") { _, _, u -> json(usuario(u)) }
        r("GET", "Users/*/Views UserViews") { _, _, _ ->
            json(buildJsonObject { put("Items", JsonArray(bibliotecas.map { vista(it) })); put("TotalRecordCount", bibliotecas.size) })
        }
        r("GET", "Users/*/Items/Resume UserItems/Resume") { p, _, u ->
            val lista = filtra(p, u, true).filter { reproducible(it) && empezada(u, it) }
                .sortedByDescending { instante(marca(u, it).ultima) }
            json(pagina(p, lista, u))
        }
        r("GET", "Users/*/Items/Latest Items/Latest") { p, _, u -> json(JsonArray(ultimas(p, u).map { ficha(it, u) })) }
        r("GET", "Users/*/Items/* Items/*") { _, v, u ->
            val id = v.last()
            fichas[id]?.let { json(ficha(it, u)) } ?: bibliotecas.firstOrNull { it.s("Id") == id }?.let { json(vista(it)) } ?: noEsta()
        }
        r("GET", "Users/*/Items Items") { p, _, u -> json(pagina(p, filtra(p, u, false), u)) }
        r("GET", "Users/*/HomeSections") { _, _, _ ->
            json(buildJsonObject { put("Items", JsonArray(secciones)); put("TotalRecordCount", secciones.size) })
        }
        r("GET", "Users/*") { _, v, u -> if (v[0] == u) json(usuario(u)) else noEsta() }
        r("GET", "Shows/NextUp") { p, _, u -> json(pagina(p, siguientes(p, u), u)) }
        r("GET", "Shows/*/Seasons") { p, v, u ->
            if (fichas[v[0]] == null) noEsta()
            else json(pagina(p, fichas.values.filter { it.s("Type") == "Season" && it.s("SeriesId") == v[0] }.sortedBy { it.i("IndexNumber") }, u))
        }
        r("GET", "Shows/*/Episodes") { p, v, u ->
            val temporada = p.q("SeasonId")
            val numero = p.q("Season")?.toIntOrNull()
            if (fichas[v[0]] == null) noEsta()
            else json(pagina(p, episodios(v[0]).filter {
                (temporada == null || it.s("SeasonId") == temporada) && (numero == null || it.i("ParentIndexNumber") == numero)
            }, u))
        }
        r("GET", "Items/*/Similar") { p, v, u ->
            val f = fichas[v[0]]
            if (f == null) noEsta() else {
                val suyos = f.textos("Genres").map { it.lowercase() }.toSet()
                val familia = if (f.s("Type") in setOf("Movie", "Series")) setOf(f.s("Type")) else setOf("Movie", "Series")
                val lista = fichas.values.filter { it !== f && it.s("Type") in familia }
                    .map { it to it.textos("Genres").count { g -> g.lowercase() in suyos } }
                    .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
                    .take(p.q("Limit")?.toIntOrNull() ?: 12)
                json(buildJsonObject { put("Items", JsonArray(lista.map { ficha(it, u) })); put("TotalRecordCount", lista.size) })
            }
        }
        r("GET", "Items/*/Ancestors") { _, v, u ->
            val f = fichas[v[0]]
            if (f == null) noEsta() else {
                val lista = mutableListOf<JsonObject>()
                var padre = f.s("ParentId")
                while (padre != null) {
                    val p = fichas[padre]
                    if (p != null) { lista += ficha(p, u); padre = p.s("ParentId") } else {
                        bibliotecas.firstOrNull { it.s("Id") == padre }?.let { lista += vista(it) }
                        padre = null
                    }
                }
                json(JsonArray(lista))
            }
        }
        r("GET", "Genres") { p, _, u -> json(nombres(p, filtra(p, u, true).flatMap { it.textos("Genres") }, "Genre")) }
        r("GET", "Studios") { p, _, u -> json(nombres(p, filtra(p, u, true).flatMap { f -> f.objetos("Studios").mapNotNull { it.s("Name") } }, "Studio")) }
        // Every image type, index and tag of a known item, person or library gets the same tiny
        // PNG. A real server serves the stored artwork, or 404 when there is none.
        r("GET", "Items/*/Images/* Items/*/Images/*/*", true) { _, v, _ ->
            if (fichas.containsKey(v[0]) || v[0] in personas || bibliotecas.any { it.s("Id") == v[0] })
                MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(PNG))
            else noEsta()
        }
        r("GET,POST", "Items/*/PlaybackInfo") { p, v, u -> infoReproduccion(p, v[0], u) }
        // The body is one line of text naming the item and source, not media. The Content-Type
        // comes from the extension in the path, or from the source's Container when the path has
        // none; for example, "stream.ts" gives video/mp2t. A real server streams the file's bytes.
        r("GET", "Videos/*/stream*") { p, v, _ ->
            val f = fichas[v[0]]
            val fuente = f?.objetos("MediaSources")?.let { l -> l.firstOrNull { it.s("Id") == p.q("MediaSourceId") } ?: l.firstOrNull() }
            if (fuente == null) noEsta() else {
                val contenedor = v[1].substringAfter('.', fuente.s("Container") ?: "mkv")
                val mime = when (contenedor) { "mkv" -> "video/x-matroska"; "ts" -> "video/mp2t"; else -> "video/$contenedor" }
                MockResponse().setHeader("Content-Type", mime).setBody(Buffer().write("COVE-VIDEO ${v[0]} ${fuente.s("Id")}\n".toByteArray()))
            }
        }
        // This is a fixed playlist with one segment. Its segment path hls/<id>/0.ts matches no
        // route here, so fetching it gives 404, whereas a real server transcodes and serves the
        // segments.
        r("GET", "Videos/*/master.m3u8") { _, v, _ ->
            if (fichas[v[0]] == null) noEsta()
            else MockResponse().setHeader("Content-Type", "application/x-mpegURL")
                .setBody("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nhls/${v[0]}/0.ts\n#EXT-X-ENDLIST\n")
        }
        r("GET", "Playback/BitrateTest") { p, _, _ ->
            val n = (p.q("Size")?.toLongOrNull() ?: 102_400L).coerceIn(0L, TOPE_PRUEBA).toInt()
            MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(ByteArray(n)))
        }
        r("POST", "Sessions/Playing") { p, _, u -> aviso(p, u, "start") }
        r("POST", "Sessions/Playing/Progress") { p, _, u -> aviso(p, u, "progress") }
        r("POST", "Sessions/Playing/Stopped") { p, _, u -> aviso(p, u, "stop") }
        r("POST", "Sessions/Playing/Ping Sessions/Capabilities Sessions/Capabilities/Full") { _, _, _ -> vacia() }
        r("POST,DELETE", "Users/*/PlayedItems/* UserPlayedItems/*") { p, v, u ->
            conFicha(v.last(), u) { f ->
                val visto = p.metodo == "POST"
                (listOf(f) + fichas.values.filter { bajo(it, f.s("Id")!!) }).forEach { h ->
                    val m = marca(u, h)
                    if (visto) { if (!m.visto) m.veces++; m.visto = true; m.posicion = 0; m.ultima = ahora() } else { m.visto = false; m.veces = 0 }
                }
            }
        }
        r("POST,DELETE", "Users/*/FavoriteItems/* UserFavoriteItems/*") { p, v, u -> conFicha(v.last(), u) { marca(u, it).favorito = p.metodo == "POST" } }
        r("POST", "Users/*/Items/*/UserData UserItems/*/UserData") { p, v, u ->
            val cuerpo = objeto(p.cuerpo) ?: return@r MockResponse().setResponseCode(400)
            conFicha(v.last(), u) { aplica(marca(u, it), cuerpo) }
        }
        r("GET", "embywebsocket socket", true) { p, _, _ ->
            val token = tokenDe(p)
            val dispositivo = p.q("deviceId") ?: campoAutorizacion(p, "DeviceId") ?: token ?: UUID.randomUUID().toString()
            MockResponse().withWebSocketUpgrade(Canal(token, dispositivo, token?.let { tokens[it] }))
        }
        // Lists only the websockets open on this stub, with just their ids and user. A real
        // server's session list also carries client, device and now-playing details.
        r("GET", "Sessions") { _, _, _ ->
            json(JsonArray(canales.map { c ->
                buildJsonObject {
                    put("Id", c.dispositivo); put("DeviceId", c.dispositivo); put("UserId", c.usuarioId)
                    put("UserName", usuarios.firstOrNull { it.s("Id") == c.usuarioId }?.s("Name"))
                }
            }))
        }
        r("POST", "Sessions/*/Playing/*") { _, v, _ -> if (ordena(v[0], v[1])) vacia() else noEsta() }
    }

    private fun atiende(request: RecordedRequest): MockResponse = synchronized(this) { resuelve(request) }

    private fun resuelve(request: RecordedRequest): MockResponse {
        return try {
            val url = request.requestUrl ?: return noEsta()
            val partes = url.pathSegments.filter { it.isNotEmpty() }.let {
                if (it.firstOrNull().equals("emby", ignoreCase = true)) it.drop(1) else it
            }
            val consulta = url.queryParameterNames.associate { it.lowercase() to (url.queryParameter(it) ?: "") }
            val p = Peticion(request.method ?: "GET", partes, consulta, request.headers, request.body.readUtf8())
            for (ruta in rutas) {
                val v = encaja(ruta.patron, partes) ?: continue
                if (p.metodo !in ruta.metodos) continue
                val usuario = tokenDe(p)?.let { tokens[it] }
                if (!ruta.publica && usuario == null) return MockResponse().setResponseCode(401).setBody("Access token is invalid or expired.")
                return ruta.accion(p, v, usuario ?: "")
            }
            noEsta()
        } catch (e: Exception) {
            MockResponse().setResponseCode(500).setBody(e.toString())
        }
    }

    /** Devuelve los segmentos variables si [partes] encaja en [patron] ("*" = cualquiera, "x*" = empieza por x). */
    private fun encaja(patron: List<String>, partes: List<String>): List<String>? {
        if (patron.size != partes.size) return null
        val v = mutableListOf<String>()
        for ((pa, pe) in patron.zip(partes)) when {
            pa == "*" -> v += pe
            pa.endsWith("*") -> if (pe.startsWith(pa.dropLast(1), ignoreCase = true)) v += pe else return null
            !pa.equals(pe, ignoreCase = true) -> return null
        }
        return v
    }

    /* ---------------------------------------------------------- autenticación */

    private fun campoAutorizacion(p: Peticion, campo: String): String? {
        val cabecera = p.cabeceras["X-Emby-Authorization"] ?: p.cabeceras["Authorization"] ?: return null
        return Regex("""(\w+)="([^"]*)"""").findAll(cabecera)
            .firstOrNull { it.groupValues[1].equals(campo, ignoreCase = true) }?.groupValues?.get(2)?.takeIf { it.isNotEmpty() }
    }

    private fun tokenDe(p: Peticion): String? =
        p.cabeceras["X-Emby-Token"] ?: p.cabeceras["X-MediaBrowser-Token"] ?: p.q("api_key") ?: p.q("ApiKey") ?: campoAutorizacion(p, "Token")

    private fun autentica(p: Peticion): MockResponse {
        val cuerpo = objeto(p.cuerpo) ?: return MockResponse().setResponseCode(400)
        val nombre = cuerpo.s("Username")
        val clave = cuerpo.s("Pw") ?: cuerpo.s("Password") ?: ""
        val u = usuarios.firstOrNull { it.s("Name").equals(nombre, ignoreCase = true) && it.s("Password") == clave }
            ?: return MockResponse().setResponseCode(401).setBody("Invalid username or password entered.")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u.s("Id")!!
        val dispositivo = campoAutorizacion(p, "DeviceId")
        return json(buildJsonObject {
            put("User", usuario(u.s("Id")!!))
            put("AccessToken", token)
            put("ServerId", servidorId)
            put("SessionInfo", buildJsonObject { put("Id", dispositivo ?: token); put("DeviceId", dispositivo); put("UserId", u.s("Id")) })
        })
    }

    private fun usuario(id: String): JsonObject = buildJsonObject {
        put("Id", id); put("Name", usuarios.first { it.s("Id") == id }.s("Name")); put("ServerId", servidorId); put("HasPassword", true)
    }

    private fun info(): JsonObject = buildJsonObject {
        val jellyfin = tipo.equals("Jellyfin", ignoreCase = true)
        put("ServerName", servidor.s("Name"))
        put("Version", servidor["Versiones"]?.jsonObject?.s(if (jellyfin) "Jellyfin" else "Emby") ?: "1.0.0")
        put("Id", servidorId)
        put("ProductName", if (jellyfin) "Jellyfin Server" else "Emby Server")
        put("LocalAddress", base)
        put("StartupWizardCompleted", true)
    }

    /* ------------------------------------------------------------- consultas */

    private fun esCarpeta(f: JsonObject) = f.s("Type") in setOf("Series", "Season", "BoxSet", "Folder")
    private fun reproducible(f: JsonObject) = f.s("Type") in setOf("Movie", "Episode", "Video")

    /** Padres directos: el ParentId y las colecciones que la contienen. */
    private fun padres(f: JsonObject): List<String> =
        listOfNotNull(f.s("ParentId")) + fichas.values.filter { f.s("Id") in it.textos("Contiene") }.map { it.s("Id")!! }

    /** Si [f] cuelga, a cualquier profundidad, de [id]. */
    private fun bajo(f: JsonObject, id: String): Boolean = padres(f).any { it == id || fichas[it]?.let { p -> bajo(p, id) } == true }

    private fun marca(u: String, f: JsonObject): Marca = marcas.getOrPut(u) { HashMap() }.getOrPut(f.s("Id")!!) { Marca() }

    private fun visto(u: String, f: JsonObject): Boolean =
        if (esCarpeta(f)) hojas(f).let { h -> h.isNotEmpty() && h.all { marca(u, it).visto } } || marca(u, f).visto else marca(u, f).visto

    private fun hojas(f: JsonObject) = fichas.values.filter { reproducible(it) && bajo(it, f.s("Id")!!) }
    private fun empezada(u: String, f: JsonObject) = marca(u, f).posicion > 0 && !marca(u, f).visto
    private fun altura(f: JsonObject): Int? =
        f.objetos("MediaSources").flatMap { it.objetos("MediaStreams") }.filter { it.s("Type") == "Video" }.mapNotNull { it.i("Height") }.maxOrNull()

    /** Las fichas que cumplen los filtros de la consulta, ordenadas (sin paginar). */
    private fun filtra(p: Peticion, u: String, recursivoPorDefecto: Boolean): List<JsonObject> {
        val padre = p.q("ParentId")
        val recursivo = p.q("Recursive")?.toBoolean() ?: recursivoPorDefecto
        val ids = p.lista("Ids").toSet()
        val tipos = p.lista("IncludeItemTypes").map { it.lowercase() }.toSet()
        val fuera = p.lista("ExcludeItemTypes").map { it.lowercase() }.toSet()
        val generos = p.lista("Genres", '|').map { it.lowercase() }.toSet()
        val estudios = p.lista("Studios", '|').map { it.lowercase() }.toSet()
        val anios = p.lista("Years").mapNotNull { it.toIntOrNull() }.toSet()
        val filtros = p.lista("Filters").map { it.lowercase() }.toSet()
        val notaMinima = p.q("MinCommunityRating")?.toDoubleOrNull()
        val alturaMinima = p.q("MinHeight")?.toIntOrNull()
        val termino = p.q("SearchTerm")?.lowercase()
        var lista = fichas.values.filter { f ->
            (padre == null || (if (recursivo) bajo(f, padre) else padre in padres(f))) &&
                (ids.isEmpty() || f.s("Id") in ids) &&
                (tipos.isEmpty() || f.s("Type")?.lowercase() in tipos) &&
                (f.s("Type")?.lowercase() !in fuera) &&
                (generos.isEmpty() || f.textos("Genres").any { it.lowercase() in generos }) &&
                (estudios.isEmpty() || f.objetos("Studios").any { it.s("Name")?.lowercase() in estudios }) &&
                (anios.isEmpty() || f.i("ProductionYear") in anios) &&
                ("isplayed" !in filtros || visto(u, f)) && ("isunplayed" !in filtros || !visto(u, f)) &&
                ("isresumable" !in filtros || empezada(u, f)) && ("isfavorite" !in filtros || marca(u, f).favorito) &&
                (p.q("IsPlayed") == null || visto(u, f) == p.q("IsPlayed")?.toBoolean()) &&
                (p.q("IsFavorite") == null || marca(u, f).favorito == p.q("IsFavorite")?.toBoolean()) &&
                (notaMinima == null || (f.d("CommunityRating") ?: -1.0) >= notaMinima) &&
                (alturaMinima == null || (altura(f) ?: -1) >= alturaMinima) &&
                (termino == null || f.s("Name")?.lowercase()?.contains(termino) == true)
        }
        val claves = p.lista("SortBy").map { it.lowercase() }
        val sentidos = p.lista("SortOrder").map { it.lowercase() }
        if ("random" in claves) return lista.shuffled()
        var orden: Comparator<JsonObject>? = null
        claves.forEachIndexed { n, clave ->
            val c: Comparator<JsonObject> = when (clave) {
                "sortname", "name" -> compareBy<JsonObject> { (it.s("SortName") ?: it.s("Name"))?.lowercase() }
                "datecreated" -> compareBy<JsonObject> { instante(it.s("DateCreated")) }
                "premieredate" -> compareBy<JsonObject> { instante(it.s("PremiereDate")) }
                "productionyear" -> compareBy<JsonObject> { it.i("ProductionYear") }
                "communityrating" -> compareBy<JsonObject> { it.d("CommunityRating") }
                "dateplayed", "datelastplayed" -> compareBy<JsonObject> { instante(marca(u, it).ultima) }
                "parentindexnumber" -> compareBy<JsonObject> { it.i("ParentIndexNumber") }
                "indexnumber" -> compareBy<JsonObject> { it.i("IndexNumber") }
                "runtime" -> compareBy<JsonObject> { it.l("RunTimeTicks") }
                else -> return@forEachIndexed
            }
            val sentido = if ((sentidos.getOrNull(n) ?: sentidos.lastOrNull()) == "descending") c.reversed() else c
            orden = orden?.then(sentido) ?: sentido
        }
        orden?.let { lista = lista.sortedWith(it) }
        return lista
    }

    private fun pagina(p: Peticion, lista: List<JsonObject>, u: String): JsonObject {
        val desde = p.q("StartIndex")?.toIntOrNull() ?: 0
        val limite = p.q("Limit")?.toIntOrNull() ?: Int.MAX_VALUE
        return buildJsonObject {
            put("Items", JsonArray(lista.drop(desde).take(limite).map { ficha(it, u) }))
            put("TotalRecordCount", lista.size)
            put("StartIndex", desde)
        }
    }

    /** Lo último añadido (películas y episodios; los episodios se agrupan en su serie salvo GroupItems=false). */
    private fun ultimas(p: Peticion, u: String): List<JsonObject> {
        val agrupa = p.q("GroupItems")?.toBoolean() ?: true
        return filtra(p, u, true).filter { p.q("IncludeItemTypes") != null || reproducible(it) }
            .sortedByDescending { instante(it.s("DateCreated")) }
            .map { if (agrupa && it.s("Type") == "Episode") fichas[it.s("SeriesId")] ?: it else it }
            .distinct().take(p.q("Limit")?.toIntOrNull() ?: 20)
    }

    private fun episodios(serieId: String) = fichas.values.filter { it.s("Type") == "Episode" && it.s("SeriesId") == serieId }
        .sortedWith(compareBy<JsonObject>({ it.i("ParentIndexNumber") }, { it.i("IndexNumber") }))

    /** Por serie: el primer episodio sin ver tras el último visto (o el primero si no hay ninguno visto). */
    private fun siguientes(p: Peticion, u: String): List<JsonObject> {
        val series = p.q("SeriesId")?.let { listOf(it) } ?: fichas.values.filter { it.s("Type") == "Series" }.map { it.s("Id")!! }
        return series.mapNotNull { s ->
            val eps = episodios(s)
            eps.drop(eps.indexOfLast { marca(u, it).visto } + 1).firstOrNull { !marca(u, it).visto }
        }
    }

    private fun nombres(p: Peticion, todos: List<String>, tipo: String): JsonObject {
        val lista = todos.distinct().sortedBy { it.lowercase() }
        val desde = p.q("StartIndex")?.toIntOrNull() ?: 0
        return buildJsonObject {
            put("Items", buildJsonArray {
                lista.drop(desde).take(p.q("Limit")?.toIntOrNull() ?: Int.MAX_VALUE).forEach { n ->
                    add(buildJsonObject { put("Name", n); put("Id", "${tipo.lowercase()}-" + n.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), "-")); put("Type", tipo) })
                }
            })
            put("TotalRecordCount", lista.size)
        }
    }

    /* ---------------------------------------------------------- reproducción */

    private fun infoReproduccion(p: Peticion, id: String, u: String): MockResponse {
        // The body (the device profile) is only checked to be JSON and is otherwise ignored. Every
        // source is offered with both direct stream and transcoding allowed, whereas a real server
        // decides these from the profile.
        if (p.cuerpo.isNotBlank() && objeto(p.cuerpo) == null) return MockResponse().setResponseCode(400)
        val f = fichas[id] ?: return noEsta()
        val sesion = UUID.randomUUID().toString().replace("-", "")
        val token = tokenDe(p)
        val fuentes = f.objetos("MediaSources").filter { p.q("MediaSourceId") == null || it.s("Id") == p.q("MediaSourceId") }
        return json(buildJsonObject {
            put("MediaSources", JsonArray(fuentes.map { s ->
                val fuenteId = s.s("Id")
                JsonObject(s + mapOf(
                    "SupportsDirectStream" to JsonPrimitive(true),
                    "SupportsTranscoding" to JsonPrimitive(true),
                    "DirectStreamUrl" to JsonPrimitive("/videos/$id/stream.${s.s("Container")}?MediaSourceId=$fuenteId&Static=true&api_key=$token"),
                    "TranscodingUrl" to JsonPrimitive("/videos/$id/master.m3u8?MediaSourceId=$fuenteId&PlaySessionId=$sesion&api_key=$token"),
                    "TranscodingSubProtocol" to JsonPrimitive("hls"),
                    "TranscodingContainer" to JsonPrimitive("ts"),
                ))
            }))
            put("PlaySessionId", sesion)
        })
    }

    private fun aviso(p: Peticion, u: String, tipo: String): MockResponse {
        val c = objeto(p.cuerpo) ?: return MockResponse().setResponseCode(400)
        val posicion = c.l("PositionTicks")
        recibidos += Aviso(tipo, u, c.s("ItemId"), c.s("MediaSourceId"), c.s("PlaySessionId"), posicion,
            c.b("IsPaused") ?: false, c.s("PlayMethod"), c)
        val f = c.s("ItemId")?.let { fichas[it] }
        if (f != null && posicion != null && tipo != "start") {
            val m = marca(u, f)
            m.posicion = posicion
            m.ultima = ahora()
            val duracion = f.l("RunTimeTicks") ?: 0L
            // An item is marked played only on a stop at 90% or more of RunTimeTicks. This share
            // is fixed, where real servers read it from a setting. For example, a 1,000,000-tick
            // film stopped at 900,000 counts as watched and its resume point returns to 0.
            if (tipo == "stop" && duracion > 0 && posicion >= duracion * 0.9) { m.visto = true; m.veces++; m.posicion = 0 }
        }
        return vacia()
    }

    /* -------------------------------------------------------------- JSON */

    private fun aplica(m: Marca, d: JsonObject) {
        d.l("PlaybackPositionTicks")?.let { m.posicion = it }
        d.b("Played")?.let { m.visto = it }
        d.b("IsFavorite")?.let { m.favorito = it }
        d.i("PlayCount")?.let { m.veces = it }
        d.s("LastPlayedDate")?.let { m.ultima = it }
    }

    private fun datosUsuario(u: String, f: JsonObject): JsonObject = buildJsonObject {
        val m = marca(u, f)
        val duracion = f.l("RunTimeTicks") ?: 0L
        put("PlaybackPositionTicks", m.posicion)
        put("PlayCount", m.veces)
        put("IsFavorite", m.favorito)
        put("Played", visto(u, f))
        m.ultima?.let { put("LastPlayedDate", it) }
        if (m.posicion > 0 && duracion > 0) put("PlayedPercentage", m.posicion * 100.0 / duracion)
        if (esCarpeta(f)) put("UnplayedItemCount", hojas(f).count { !marca(u, it).visto })
        put("Key", f.s("Id"))
    }

    private fun conFicha(id: String, u: String, cambio: (JsonObject) -> Unit): MockResponse {
        val f = fichas[id] ?: return noEsta()
        cambio(f)
        return json(datosUsuario(u, f))
    }

    /** La ficha completa tal como la da el servidor: datos del catálogo + UserData del usuario. */
    private fun ficha(f: JsonObject, u: String): JsonObject {
        val salida = LinkedHashMap<String, JsonElement>()
        POR_DEFECTO.forEach { (k, v) -> salida[k] = v }
        f.forEach { (k, v) -> if (k != "Contiene") salida[k] = v }
        salida["ServerId"] = JsonPrimitive(servidorId)
        salida["IsFolder"] = JsonPrimitive(esCarpeta(f))
        salida["UserData"] = datosUsuario(u, f)
        return JsonObject(salida)
    }

    private fun vista(b: JsonObject): JsonObject =
        JsonObject(b + mapOf("Type" to JsonPrimitive("CollectionFolder"), "IsFolder" to JsonPrimitive(true), "ServerId" to JsonPrimitive(servidorId)))

    private fun objeto(texto: String): JsonObject? = runCatching { Json.parseToJsonElement(texto) as? JsonObject }.getOrNull()
    private fun vacia() = MockResponse().setResponseCode(204)
    private fun noEsta() = MockResponse().setResponseCode(404).setBody("Not found")
    private fun ahora() = Instant.now().toString()
    private fun instante(t: String?): Instant? = t?.let { runCatching { Instant.parse(it) }.getOrNull() }

    companion object {
        /** Tope de la prueba de velocidad: 10 MB. */
        private const val TOPE_PRUEBA = 10L * 1024 * 1024

        private val POR_DEFECTO: Map<String, JsonElement> = listOf("Genres", "Studios", "People", "Chapters", "BackdropImageTags", "RemoteTrailers")
            .associateWith<String, JsonElement> { JsonArray(emptyList()) } + mapOf("ImageTags" to JsonObject(emptyMap()), "ProviderIds" to JsonObject(emptyMap()))

        /** Imagen de relleno: un PNG de 2×3 píxeles de un solo color, hecho aquí. */
        private val PNG: ByteArray by lazy {
            val img = BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 2) for (y in 0 until 3) img.setRGB(x, y, 0x2E4A62)
            ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        /** stubs/datos/catalogo.json buscado desde el directorio de trabajo hacia arriba. */
        fun catalogoPorDefecto(): File = datos("catalogo.json")

        /** Arranca en el puerto args[0] o `cove.stubs.puerto.media` (8096) y se queda escuchando. args[1]: Emby o Jellyfin. */
        @JvmStatic
        fun main(args: Array<String>) {
            val puerto = puertoDe(args, "cove.stubs.puerto.media", 8096)
            val servidor = ServidorMediaFalso(tipo = args.getOrNull(1) ?: System.getProperty("cove.stubs.tipo.media"))
            println("Servidor ${servidor.tipo} falso en " + servidor.arranca(puerto))
            Thread.currentThread().join()
        }
    }
}

private fun JsonObject.s(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull
private fun JsonObject.i(k: String): Int? = (this[k] as? JsonPrimitive)?.intOrNull
private fun JsonObject.l(k: String): Long? = (this[k] as? JsonPrimitive)?.longOrNull
private fun JsonObject.d(k: String): Double? = (this[k] as? JsonPrimitive)?.doubleOrNull
private fun JsonObject.b(k: String): Boolean? = (this[k] as? JsonPrimitive)?.booleanOrNull
private fun JsonObject.textos(k: String): List<String> = (this[k] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }.orEmpty()
private fun JsonObject.objetos(k: String): List<JsonObject> = (this[k] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
