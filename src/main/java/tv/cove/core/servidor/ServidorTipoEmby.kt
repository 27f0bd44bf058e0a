/*
 * Maps the REST API shared by Emby and Jellyfin onto the app's model. Top-level helpers read typed
 * values from JSON objects and translate enums in both directions. The abstract class builds
 * request URLs under the subclass prefix and sends them through Http with a device authorization
 * header. It turns the JSON replies into Ficha, Biblioteca, SeccionInicio and PeticionReproduccion
 * values. Playback must start with preparaReproduccion, because the PlaySessionId and source id it
 * returns are what the avisa calls later report. Times cross the API as 100 ns ticks, so they are
 * multiplied or divided by TICKS_POR_MS on the way out and in.
 */
package tv.cove.core.servidor

import java.io.IOException
import java.util.Calendar

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

import tv.cove.core.modelo.Biblioteca
import tv.cove.core.modelo.Capitulo
import tv.cove.core.modelo.ClasePista
import tv.cove.core.modelo.DatosSegmentos
import tv.cove.core.modelo.ErrorServidor
import tv.cove.core.modelo.EstadoReproduccion
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.FuenteMedia
import tv.cove.core.modelo.Persona
import tv.cove.core.modelo.PeticionReproduccion
import tv.cove.core.modelo.Pista
import tv.cove.core.modelo.SeccionInicio
import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoBiblioteca
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoImagen
import tv.cove.core.modelo.TipoSeccion
import tv.cove.core.modelo.TipoServidor
import tv.cove.core.red.Http

/* =========================================================================
 * Utilidades de mapeo comunes
 * ========================================================================= */

fun JsonObject.texto(clave: String): String? =
    this[clave]?.jsonPrimitive?.contentOrNull.let { it?.takeIf { v -> v.isNotBlank() && v != "null" } }

/**
 * Returns null when the key is missing, is JSON null or is not an integer; jsonPrimitive throws if
 * the value is an object or an array.
 */
fun JsonObject.entero(clave: String): Int? =
    this[clave]?.jsonPrimitive?.intOrNull

/**
 * Used for tick counts and byte sizes, which can exceed Int range; it follows the same null rules
 * as entero.
 */
fun JsonObject.largo(clave: String): Long? =
    this[clave]?.jsonPrimitive?.longOrNull

/**
 * Gives the API item type for each model type. The mapping is not symmetric: CARPETA goes out as
 * Folder, yet both Folder and CollectionFolder come back as CARPETA in aTipoFicha.
 */
private fun aApi(tipo: TipoFicha): String = when (tipo) {
    TipoFicha.PELICULA -> "Movie"
    TipoFicha.SERIE -> "Series"
    TipoFicha.TEMPORADA -> "Season"
    TipoFicha.EPISODIO -> "Episode"
    TipoFicha.COLECCION -> "BoxSet"
    TipoFicha.CARPETA -> "Folder"
    TipoFicha.FOTO -> "Photo"
    TipoFicha.OTRO -> "Video"
}

/**
 * Gives the SortBy value for each Orden; contenido pairs NOMBRE with Ascending and every other
 * order, Random included, with Descending.
 */
private fun aApi(orden: Orden): String = when (orden) {
    Orden.NOMBRE -> "SortName"
    Orden.FECHA_ANADIDO -> "DateCreated"
    Orden.FECHA_ESTRENO -> "PremiereDate"
    Orden.VALORACION -> "CommunityRating"
    Orden.ALEATORIO -> "Random"
}

/**
 * Gives the image type segment of the Items/{id}/Images/{type} path that urlImagen builds.
 */
private fun aApi(tipo: TipoImagen): String = when (tipo) {
    TipoImagen.POSTER -> "Primary"
    TipoImagen.FONDO -> "Backdrop"
    TipoImagen.LOGO -> "Logo"
    TipoImagen.MINIATURA -> "Thumb"
}

/**
 * Returns null when the key is missing or the value is not numeric.
 */
private fun JsonObject.decimal(clave: String): Double? =
    this[clave]?.jsonPrimitive?.doubleOrNull

/**
 * Returns null when the key is missing or the value is not a JSON boolean.
 */
private fun JsonObject.booleano(clave: String): Boolean? =
    this[clave]?.jsonPrimitive?.booleanOrNull

/** Los objetos de un array del JSON; vacío si falta o no es un array. */
private fun JsonObject.lista(clave: String): List<JsonObject> =
    (this[clave] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

/**
 * Reads an array as strings. An element that is an object or array makes jsonPrimitive throw;
 * runCatching turns that into a skipped entry, and JSON nulls are dropped as well.
 */
private fun JsonObject.textos(clave: String): List<String> =
    (this[clave] as? JsonArray)?.mapNotNull { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }.orEmpty()

/** Las APIs cuentan el tiempo en ticks de 100 ns: 10.000 por milisegundo. */
private const val TICKS_POR_MS = 10_000L

/** Campos extra que se piden en los listados. */
private const val CAMPOS = "Overview,Genres,ProviderIds,MediaSources,DateCreated,RemoteTrailers,PrimaryImageAspectRatio"

/**
 * Lists the same four image types that aApi can name; it is sent as EnableImageTypes in every
 * listing.
 */
private const val IMAGENES = "Primary,Backdrop,Logo,Thumb"

/** Tope de bitrate que se declara al servidor para reproducir. */
private const val BITRATE_MAXIMO = 120_000_000

/**
 * Reverses aApi for item types: null or any unknown name becomes OTRO.
 */
private fun aTipoFicha(tipo: String?): TipoFicha = when (tipo) {
    "Movie" -> TipoFicha.PELICULA
    "Series" -> TipoFicha.SERIE
    "Season" -> TipoFicha.TEMPORADA
    "Episode" -> TipoFicha.EPISODIO
    "BoxSet" -> TipoFicha.COLECCION
    "Folder", "CollectionFolder" -> TipoFicha.CARPETA
    "Photo" -> TipoFicha.FOTO
    else -> TipoFicha.OTRO
}

/**
 * Matches case-insensitively. A missing CollectionType counts as mixed, and any other unknown
 * value becomes OTRA.
 */
private fun aTipoBiblioteca(coleccion: String?): TipoBiblioteca = when (coleccion?.lowercase()) {
    "movies" -> TipoBiblioteca.PELICULAS
    "tvshows" -> TipoBiblioteca.SERIES
    "music" -> TipoBiblioteca.MUSICA
    "boxsets" -> TipoBiblioteca.COLECCIONES
    "photos" -> TipoBiblioteca.FOTOS
    null, "mixed" -> TipoBiblioteca.MIXTA
    else -> TipoBiblioteca.OTRA
}

/** La clase de una sección de inicio de Emby; null para las que la app no pinta. */
private fun aTipoSeccion(tipo: String?): TipoSeccion? = when (tipo?.lowercase()) {
    "resume", "resumevideo" -> TipoSeccion.CONTINUAR
    "favorites" -> TipoSeccion.FAVORITOS
    "latestmedia", "latest" -> TipoSeccion.ULTIMOS
    "nextup" -> TipoSeccion.SIGUIENTES
    "library" -> TipoSeccion.BIBLIOTECA
    else -> null
}

/** Si [valor] (que puede ser una lista separada por comas, como "mov,mp4") está entre los [admitidos]. */
private fun encaja(valor: String?, admitidos: Set<String>): Boolean {
    // Both sides are lowercased, so "MKV" matches "mkv".
    val suyos = admitidos.map { it.lowercase() }
    // Example: valor "mov, mp4" with admitidos {"mp4"} splits and trims to ["mov","mp4"] and
    // matches on mp4. A null value never matches, so a source with no Container or Codec never
    // counts as playable directly.
    return valor != null && valor.lowercase().split(',').any { it.trim() in suyos }
}

/**
 * Writes one codec profile in which each pair caps a property with LessThanEqual, marked
 * IsRequired false; the numeric cap is sent as a string.
 */
private fun JsonObjectBuilder.perfilDeCodec(tipo: String, vararg condiciones: Pair<String, Int>) {
    put("Type", tipo)
    putJsonArray("Conditions") {
        condiciones.forEach { (propiedad, tope) ->
            addJsonObject {
                put("Condition", "LessThanEqual"); put("Property", propiedad)
                put("Value", tope.toString()); put("IsRequired", false)
            }
        }
    }
}

/**
 * Lo común de Emby y Jellyfin, que comparten casi toda la API REST. Cada hijo da el [prefijo] de
 * las rutas ("emby" o nada) y las tres rutas que cambian de uno a otro.
 */
abstract class ServidorTipoEmby(
    protected val servidor: Servidor,
    private val nombreDispositivo: String,
    private val idDispositivo: String,
    private val versionApp: String,
) : ServidorMedia {

    /**
     * Gives the path segment that url() puts after the server URL. comprobar and
     * preparaReproduccion treat an empty prefix as meaning the routes hang from the server root.
     */
    protected abstract val prefijo: String
    /**
     * Each route function returns a path plus extra query parameters. Callers add their own
     * parameters after these, so on a duplicate key the caller's value wins.
     */
    protected abstract fun rutaContenido(usuarioId: String): Pair<String, Map<String, String>>
    protected abstract fun rutaContinuar(usuarioId: String): Pair<String, Map<String, String>>
    /**
     * Used by bibliotecas and, through it, by bibliotecaDe.
     */
    protected abstract fun rutaBibliotecas(usuarioId: String): Pair<String, Map<String, String>>

    /* ---------- peticiones ---------- */

    private fun autorizacion(sesion: Sesion? = null) =
        Http.cabeceraAutorizacion(nombreDispositivo, idDispositivo, versionApp, sesion?.token)

    /**
     * Builds every prefixed endpoint URL; toString() is called where a plain string is needed.
     */
    private fun url(ruta: String, parametros: Map<String, String> = emptyMap()) =
        Http.url(servidor.url, prefijo, ruta, parametros = parametros)

    /**
     * The main entry point for JSON requests: it joins url() with the authorization header and
     * defaults to a GET with no body. With a null sesion no token is passed to the header, as
     * comprobar and autenticar need before a session exists.
     */
    private suspend fun pide(
        sesion: Sesion?,
        ruta: String,
        parametros: Map<String, String> = emptyMap(),
        metodo: String = "GET",
        cuerpo: String? = null,
    ): JsonElement = Http.pideJson(url(ruta, parametros), autorizacion(sesion), metodo, cuerpo)

    /** Las fichas de una respuesta `{Items: [...]}`. */
    private suspend fun fichas(sesion: Sesion, ruta: String, parametros: Map<String, String>): List<Ficha> =
        pide(sesion, ruta, parametros).jsonObject.lista("Items").map(::aFicha)

    /** Parámetros de todo listado: tope, campos extra e imágenes. */
    private fun listado(limite: Int) = mapOf("Limit" to limite.toString(), "Fields" to CAMPOS, "EnableImageTypes" to IMAGENES)

    /** Un POST (poner) o DELETE (quitar) sobre una ruta; true si el servidor lo acepta. */
    private suspend fun cambia(sesion: Sesion, ruta: String, poner: Boolean): Boolean = runCatching {
        // Any exception from the call yields false instead of propagating, so callers see only
        // success or failure.
        if (poner) Http.envia(url(ruta), autorizacion(sesion)) else Http.borra(url(ruta), autorizacion(sesion))
    }.isSuccess

    /* ---------- servidor y sesión ---------- */

    override suspend fun comprobar(): InfoServidor {
        // Queries the public info endpoint without a token, so it works before login.
        val respuesta = try {
            pide(null, "System/Info/Public")
        } catch (e: Exception) {
            // Un servidor que no atiende bajo el prefijo (un Jellyfin comprobado como Emby) se
            // pregunta en la raíz.
            if (prefijo.isEmpty() || e is CancellationException) throw e
            // Retries at the server root by leaving the prefix out of Http.url. This is reached
            // only when the prefix is non-empty and the failure was not a cancellation; a second
            // failure propagates.
            Http.pideJson(Http.url(servidor.url, "System/Info/Public"), autorizacion())
        }
        val o = respuesta.jsonObject
        // A ProductName containing Jellyfin, in any letter case, marks the server as Jellyfin; a
        // missing ProductName falls back to EMBY.
        val jellyfin = o.texto("ProductName")?.contains("Jellyfin", ignoreCase = true) == true
        return InfoServidor(
            nombre = o.texto("ServerName") ?: servidor.nombre,
            version = o.texto("Version").orEmpty(),
            tipo = if (jellyfin) TipoServidor.JELLYFIN else TipoServidor.EMBY,
            id = o.texto("Id"),
        )
    }

    override suspend fun autenticar(usuario: String, clave: String): Sesion {
        // The password goes in the Pw field of a JSON body sent by POST, with no token yet.
        val cuerpo = buildJsonObject { put("Username", usuario); put("Pw", clave) }.toString()
        val o = pide(null, "Users/AuthenticateByName", metodo = "POST", cuerpo = cuerpo).jsonObject
        val usuarioApi = o["User"] as? JsonObject
        val id = usuarioApi?.texto("Id")
        val token = o.texto("AccessToken")
        // Both the user Id inside User and the top-level AccessToken are required; blank values
        // count as missing because texto discards them.
        if (id == null || token == null) throw ErrorServidor("El servidor no ha devuelto una sesión válida.")
        // usuarioApi is known to be non-null here because id came from it. The display name falls
        // back to the typed user name.
        return Sesion(servidor, id, usuarioApi.texto("Name") ?: usuario, token)
    }

    /* ---------- catálogo ---------- */

    override suspend fun bibliotecas(sesion: Sesion): List<Biblioteca> {
        val (ruta, extra) = rutaBibliotecas(sesion.usuarioId)
        return pide(sesion, ruta, extra).jsonObject.lista("Items").map { b ->
            val id = b.texto("Id").orEmpty()
            // imagenId is the library's own Id only when its ImageTags holds a Primary tag,
            // otherwise null. A library without an Id gets an empty id.
            Biblioteca(
                id = id,
                nombre = b.texto("Name").orEmpty(),
                tipo = aTipoBiblioteca(b.texto("CollectionType")),
                imagenId = id.takeIf { (b["ImageTags"] as? JsonObject)?.texto("Primary") != null },
            )
        }
    }

    override suspend fun contenido(
        sesion: Sesion,
        bibliotecaId: String?,
        tipos: Set<TipoFicha>,
        ordenarPor: Orden,
        desde: Int,
        limite: Int,
        filtros: Filtros,
        recursivo: Boolean,
    ): PaginaContenido {
        val (ruta, extra) = rutaContenido(sesion.usuarioId)
        // The subclass extras go in first, so the keys put below override any that clash.
        val parametros = buildMap {
            putAll(extra)
            if (!bibliotecaId.isNullOrBlank()) put("ParentId", bibliotecaId)
            // Several types are joined with commas, e.g. {PELICULA, SERIE} gives "Movie,Series";
            // an empty set sends no type filter.
            if (tipos.isNotEmpty()) put("IncludeItemTypes", tipos.joinToString(",") { aApi(it) })
            put("Recursive", recursivo.toString())
            put("SortBy", aApi(ordenarPor))
            // Name sorts ascending; every other order, Random included, sorts descending.
            put("SortOrder", if (ordenarPor == Orden.NOMBRE) "Ascending" else "Descending")
            put("StartIndex", desde.toString())
            // Genres and studios are joined with a pipe, e.g. ["Drama","Comedy"] gives
            // "Drama|Comedy".
            if (filtros.generos.isNotEmpty()) put("Genres", filtros.generos.joinToString("|"))
            if (filtros.estudios.isNotEmpty()) put("Studios", filtros.estudios.joinToString("|"))
            // A year range is expanded into a list of every year in it, with 1900 and the current
            // year as default bounds. For example, anioDesde 2020 and anioHasta 2022 give
            // "2020,2021,2022", and only anioHasta 1902 gives "1900,1901,1902". If anioDesde is
            // later than the upper bound the range is empty and Years is sent as an empty string.
            if (filtros.anioDesde != null || filtros.anioHasta != null) {
                val hasta = filtros.anioHasta ?: Calendar.getInstance().get(Calendar.YEAR)
                put("Years", ((filtros.anioDesde ?: 1900)..hasta).joinToString(","))
            }
            val marcas = listOfNotNull(
                "IsUnplayed".takeIf { filtros.soloSinVer },
                "IsResumable".takeIf { filtros.soloEmpezado },
                "IsFavorite".takeIf { filtros.soloFavoritos },
            )
            // The flags are joined with commas, e.g. soloSinVer plus soloFavoritos gives
            // "IsUnplayed,IsFavorite"; with no flag set, no Filters key is sent.
            if (marcas.isNotEmpty()) put("Filters", marcas.joinToString(","))
            filtros.notaMinima?.let { put("MinCommunityRating", it.toString()) }
            filtros.alturaMinima?.let { put("MinHeight", it.toString()) }
            // The listing defaults go last, so Limit, Fields and EnableImageTypes override any
            // subclass extras with those keys.
            putAll(listado(limite))
        }
        val o = pide(sesion, ruta, parametros).jsonObject
        // TotalRecordCount defaults to 0 when absent, and desde is echoed back as the page offset.
        return PaginaContenido(o.lista("Items").map(::aFicha), o.entero("TotalRecordCount") ?: 0, desde)
    }

    /**
     * A 404 ErrorServidor yields null; other server errors propagate. An IOException is rewrapped
     * as a connection ErrorServidor that keeps the cause.
     */
    override suspend fun detalle(sesion: Sesion, fichaId: String): Ficha? = try {
        aFicha(pide(sesion, "Users/${sesion.usuarioId}/Items/$fichaId").jsonObject)
    } catch (e: ErrorServidor) {
        if (e.codigo == 404) null else throw e
    } catch (e: IOException) {
        throw ErrorServidor("No se ha podido conectar con el servidor.", causa = e)
    }

    /**
     * Seasons get the listing Fields but no Limit and no image types.
     */
    override suspend fun temporadas(sesion: Sesion, serieId: String): List<Ficha> =
        fichas(sesion, "Shows/$serieId/Seasons", mapOf("UserId" to sesion.usuarioId, "Fields" to CAMPOS))

    override suspend fun episodios(sesion: Sesion, serieId: String, temporadaId: String?): List<Ficha> =
        fichas(sesion, "Shows/$serieId/Episodes", buildMap {
            put("UserId", sesion.usuarioId)
            // Without temporadaId no SeasonId is sent, so the request carries no season filter.
            temporadaId?.let { put("SeasonId", it) }
            put("Fields", CAMPOS)
        })

    override suspend fun similares(sesion: Sesion, fichaId: String, limite: Int): List<Ficha> =
        fichas(sesion, "Items/$fichaId/Similar", mapOf("UserId" to sesion.usuarioId) + listado(limite))

    /**
     * Covers the user's whole view, or one library when bibliotecaId is given; entries without a
     * name are dropped.
     */
    override suspend fun generos(sesion: Sesion, bibliotecaId: String?): List<String> =
        pide(sesion, "Genres", buildMap {
            put("UserId", sesion.usuarioId)
            bibliotecaId?.let { put("ParentId", it) }
        }).jsonObject.lista("Items").mapNotNull { it.texto("Name") }

    /**
     * Only the names are kept; entries without one are dropped.
     */
    override suspend fun estudios(sesion: Sesion, limite: Int): List<String> =
        pide(sesion, "Studios", mapOf("UserId" to sesion.usuarioId, "Limit" to limite.toString()))
            .jsonObject.lista("Items").mapNotNull { it.texto("Name") }

    /**
     * Builds the image URL locally, with no request and no token; anchoMax is passed as maxWidth.
     */
    override fun urlImagen(sesion: Sesion, imagenId: String, tipo: TipoImagen, anchoMax: Int): String =
        url("Items/$imagenId/Images/${aApi(tipo)}", mapOf("maxWidth" to anchoMax.toString())).toString()

    /* ---------- reproducción ---------- */

    override suspend fun preparaReproduccion(
        sesion: Sesion,
        ficha: Ficha,
        capacidades: Capacidades,
        posicionMs: Long,
    ): PeticionReproduccion {
        // The Ficha's first source is the one requested. It is null when the Ficha has no sources,
        // and then no MediaSourceId is sent.
        val pedida = ficha.fuentes.firstOrNull()?.id
        val parametros = buildMap {
            put("UserId", sesion.usuarioId)
            // The position is sent as ticks, e.g. 90 000 ms × 10 000 = 900 000 000.
            put("StartTimeTicks", (posicionMs * TICKS_POR_MS).toString())
            put("MaxStreamingBitrate", BITRATE_MAXIMO.toString())
            pedida?.let { put("MediaSourceId", it) }
        }
        // The device profile travels in the POST body, so the server answers with respect to these
        // capabilities.
        val cuerpo = buildJsonObject { putJsonObject("DeviceProfile") { perfil(capacidades) } }.toString()
        val o = pide(sesion, "Items/${ficha.id}/PlaybackInfo", parametros, "POST", cuerpo).jsonObject
        val fuentes = o.lista("MediaSources")
        // Prefers the offered source whose Id matches the requested one, then the first one
        // offered; an empty MediaSources list is an error.
        val fuente = fuentes.firstOrNull { it.texto("Id") == pedida } ?: fuentes.firstOrNull()
            ?: throw ErrorServidor("El servidor no ofrece ninguna fuente para reproducir.")
        val fuenteId = fuente.texto("Id").orEmpty()
        // This is empty when the reply has no PlaySessionId; it is still put into the stream URL
        // and into the returned request.
        val sesionId = o.texto("PlaySessionId").orEmpty()

        // Directo si el servidor lo permite y el aparato puede con el contenedor, los códecs y la altura.
        val flujos = fuente.lista("MediaStreams")
        val video = flujos.firstOrNull { it.texto("Type") == "Video" }
        val audios = flujos.filter { it.texto("Type") == "Audio" }
        // Audio compatibility is judged on the default audio stream, or on the first audio stream
        // if none is marked default.
        val audio = audios.firstOrNull { it.booleano("IsDefault") == true } ?: audios.firstOrNull()
        // Direct play needs all of the following: the server allows direct play or direct stream,
        // the container matches, the video codec matches, the video height fits (0 if unknown),
        // and the audio codec matches. A missing video or audio stream skips its own check.
        // Example: an mkv with 2160-line hevc on a device whose maximum is 1080 fails on height.
        val cabe = (fuente.booleano("SupportsDirectPlay") == true || fuente.booleano("SupportsDirectStream") == true) &&
            encaja(fuente.texto("Container"), capacidades.contenedores) &&
            (video == null || encaja(video.texto("Codec"), capacidades.codecsVideo) &&
                (video.entero("Height") ?: 0) <= capacidades.resolucionMaxima) &&
            (audio == null || encaja(audio.texto("Codec"), capacidades.codecsAudio))
        val transcodificada = fuente.texto("TranscodingUrl")
        // Sin URL de transcodificación no queda otra que pedir el archivo tal cual.
        val directo = cabe || transcodificada == null
        val direccion = if (directo) {
            // The extension is the first listed container, e.g. "mov,mp4" gives ".mov"; with no
            // Container there is no extension.
            val extension = fuente.texto("Container")?.substringBefore(',')?.let { ".$it" }.orEmpty()
            // Static stream of the chosen source, with the token as api_key so the URL works
            // without headers.
            url(
                "Videos/${ficha.id}/stream$extension",
                mapOf("Static" to "true", "MediaSourceId" to fuenteId, "PlaySessionId" to sesionId, "api_key" to sesion.token),
            ).toString()
        } else {
            // The TranscodingUrl is appended as-is after the server URL with its trailing slash
            // trimmed, plus "/prefix" when the prefix is non-empty.
            servidor.url.trimEnd('/') + (if (prefijo.isEmpty()) "" else "/$prefijo") + transcodificada
        }
        // The token also goes in an X-Emby-Token header. sesionReproduccionId and fuenteId feed
        // the later EstadoReproduccion reports.
        return PeticionReproduccion(
            url = direccion,
            directo = directo,
            posicionInicialMs = posicionMs,
            cabeceras = mapOf("X-Emby-Token" to sesion.token),
            sesionReproduccionId = sesionId,
            fuenteId = fuenteId,
        )
    }

    /** El perfil del aparato: lo que reproduce tal cual y a qué se le transcodifica lo demás. */
    private fun JsonObjectBuilder.perfil(c: Capacidades) {
        // Both bitrate caps match the MaxStreamingBitrate sent in the PlaybackInfo query.
        put("Name", "Cove")
        put("MaxStreamingBitrate", BITRATE_MAXIMO)
        put("MaxStaticBitrate", BITRATE_MAXIMO)
        // A single direct-play entry lists every supported container, video codec and audio codec,
        // each comma-joined.
        putJsonArray("DirectPlayProfiles") {
            addJsonObject {
                put("Type", "Video")
                put("Container", c.contenedores.joinToString(","))
                put("VideoCodec", c.codecsVideo.joinToString(","))
                put("AudioCodec", c.codecsAudio.joinToString(","))
            }
        }
        // Anything not played directly is transcoded to HLS in TS, with H.264 video and AAC audio,
        // capped at the device's channel count.
        putJsonArray("TranscodingProfiles") {
            addJsonObject {
                put("Type", "Video"); put("Container", "ts"); put("VideoCodec", "h264"); put("AudioCodec", "aac")
                put("Protocol", "hls"); put("Context", "Streaming"); put("MaxAudioChannels", c.canalesMaximos.toString())
            }
        }
        // Caps video height and bit depth (10 with ten-bit support, otherwise 8) and audio
        // channels; perfilDeCodec marks each condition as not required.
        putJsonArray("CodecProfiles") {
            addJsonObject {
                perfilDeCodec("Video", "Height" to c.resolucionMaxima, "VideoBitDepth" to if (c.soportaDiezBits) 10 else 8)
            }
            addJsonObject { perfilDeCodec("VideoAudio", "AudioChannels" to c.canalesMaximos) }
        }
    }

    /**
     * Sends one playback report as a POST. The position goes out in ticks, and PlayMethod is
     * DirectPlay or Transcode according to estado.directo. Any failure yields false.
     */
    private suspend fun avisa(sesion: Sesion, ruta: String, estado: EstadoReproduccion): Boolean = runCatching {
        val cuerpo = buildJsonObject {
            put("ItemId", estado.fichaId)
            put("MediaSourceId", estado.fuenteId)
            put("PlaySessionId", estado.sesionReproduccionId)
            put("PositionTicks", estado.posicionMs * TICKS_POR_MS)
            put("IsPaused", estado.pausado)
            put("PlayMethod", if (estado.directo) "DirectPlay" else "Transcode")
            put("CanSeek", true)
        }
        Http.envia(url(ruta), autorizacion(sesion), cuerpo.toString())
    }.isSuccess

    /**
     * The start, progress and stop reports share this body and differ only in their route.
     */
    override suspend fun avisaInicio(sesion: Sesion, estado: EstadoReproduccion) =
        avisa(sesion, "Sessions/Playing", estado)

    override suspend fun avisaProgreso(sesion: Sesion, estado: EstadoReproduccion) =
        avisa(sesion, "Sessions/Playing/Progress", estado)

    override suspend fun avisaParada(sesion: Sesion, estado: EstadoReproduccion) =
        avisa(sesion, "Sessions/Playing/Stopped", estado)

    /* ---------- inicio ---------- */

    override suspend fun continuarViendo(sesion: Sesion, limite: Int): List<Ficha> {
        val (ruta, extra) = rutaContinuar(sesion.usuarioId)
        // The subclass route and extras come first, then the listing defaults, then
        // MediaTypes=Video, which wins on any clash.
        return fichas(sesion, ruta, extra + listado(limite) + ("MediaTypes" to "Video"))
    }

    override suspend fun seccionesInicio(sesion: Sesion): List<SeccionInicio> {
        // Jellyfin no tiene secciones de inicio: se deducen, igual que si Emby falla.
        val declaradas = if (servidor.tipo == TipoServidor.JELLYFIN) emptyList() else runCatching {
            pide(sesion, "Users/${sesion.usuarioId}/HomeSections").jsonObject.lista("Items").mapNotNull { s ->
                val tipo = aTipoSeccion(s.texto("SectionType")) ?: return@mapNotNull null
                // Without an Id, the section id is the type name in lowercase, e.g. CONTINUAR
                // gives "continuar".
                SeccionInicio(s.texto("Id") ?: tipo.name.lowercase(), s.texto("Name").orEmpty(), tipo)
            }
        }.getOrDefault(emptyList())
        // An empty result, whether from Jellyfin, an error or only unsupported sections, falls
        // back to these three fixed sections.
        return declaradas.ifEmpty {
            listOf(
                SeccionInicio("resume", "Continuar viendo", TipoSeccion.CONTINUAR),
                SeccionInicio("nextup", "Siguientes episodios", TipoSeccion.SIGUIENTES),
                SeccionInicio("latest", "Últimas incorporaciones", TipoSeccion.ULTIMOS),
            )
        }
    }

    override suspend fun contenidoDeSeccion(sesion: Sesion, seccion: SeccionInicio, limite: Int): List<Ficha> =
        when (seccion.tipo) {
            TipoSeccion.CONTINUAR -> continuarViendo(sesion, limite)
            // Favourites reuse contenido restricted to movies and series, taking the ServidorMedia
            // defaults for library, order and offset.
            TipoSeccion.FAVORITOS -> contenido(
                sesion, tipos = setOf(TipoFicha.PELICULA, TipoFicha.SERIE), limite = limite,
                filtros = Filtros(soloFavoritos = true),
            ).fichas
            TipoSeccion.ULTIMOS -> ultimasIncorporaciones(sesion, null, limite)
            // Next-up episodes across all series; siguientePorVer uses the same route filtered to
            // one series.
            TipoSeccion.SIGUIENTES -> fichas(sesion, "Shows/NextUp", mapOf("UserId" to sesion.usuarioId) + listado(limite))
            // Una sección de biblioteca muestra lo último que ha entrado en ella.
            TipoSeccion.BIBLIOTECA -> ultimasIncorporaciones(sesion, seccion.id, limite)
        }

    override suspend fun destacados(sesion: Sesion, limite: Int): List<Ficha> {
        val (ruta, extra) = rutaContenido(sesion.usuarioId)
        // Random movies and series from the whole tree, with ImageTypes=Backdrop; these keys
        // override both the subclass extras and the listing defaults.
        return fichas(sesion, ruta, extra + listado(limite) + mapOf(
            "SortBy" to "Random",
            "IncludeItemTypes" to "Movie,Series",
            "Recursive" to "true",
            "ImageTypes" to "Backdrop",
        ))
    }

    /* ---------- marcas del usuario ---------- */

    override suspend fun marcaVisto(sesion: Sesion, fichaId: String, visto: Boolean): Boolean =
        cambia(sesion, "Users/${sesion.usuarioId}/PlayedItems/$fichaId", visto)

    /**
     * Uses the same cambia pattern as marcaVisto: true sends a POST to set the mark, false a
     * DELETE to clear it.
     */
    override suspend fun marcaFavorito(sesion: Sesion, fichaId: String, favorito: Boolean): Boolean =
        cambia(sesion, "Users/${sesion.usuarioId}/FavoriteItems/$fichaId", favorito)

    override suspend fun olvidaProgreso(sesion: Sesion, ficha: Ficha): Boolean = olvidaProgreso(sesion, ficha.id)

    /**
     * Clears progress by posting PlaybackPositionTicks 0 to the item's UserData; any failure
     * yields false.
     */
    override suspend fun olvidaProgreso(sesion: Sesion, fichaId: String): Boolean = runCatching {
        Http.envia(
            url("Users/${sesion.usuarioId}/Items/$fichaId/UserData"), autorizacion(sesion),
            buildJsonObject { put("PlaybackPositionTicks", 0) }.toString(),
        )
    }.isSuccess

    /* ---------- búsquedas ---------- */

    override suspend fun ultimasIncorporaciones(sesion: Sesion, bibliotecaId: String?, limite: Int): List<Ficha> =
        pide(sesion, "Users/${sesion.usuarioId}/Items/Latest", buildMap {
            // This route replies with a bare JSON array rather than {Items}, so it is read with
            // jsonArray instead of through fichas, and non-object entries are dropped.
            bibliotecaId?.let { put("ParentId", it) }
            putAll(listado(limite))
        }).jsonArray.mapNotNull { it as? JsonObject }.map(::aFicha)

    override suspend fun buscar(
        sesion: Sesion,
        termino: String,
        limite: Int,
        bibliotecaId: String?,
        esColeccion: Boolean,
    ): List<Ficha> {
        val (ruta, extra) = rutaContenido(sesion.usuarioId)
        return fichas(sesion, ruta, buildMap {
            putAll(extra)
            put("SearchTerm", termino)
            put("Recursive", "true")
            // Collections are included only when esColeccion is true; the search term is passed
            // unchanged.
            put("IncludeItemTypes", if (esColeccion) "Movie,Series,BoxSet" else "Movie,Series")
            bibliotecaId?.let { put("ParentId", it) }
            putAll(listado(limite))
        })
    }

    override suspend fun datosDeSegmentos(sesion: Sesion, ficha: Ficha): DatosSegmentos {
        // Re-reads the item to get its Chapters and ProviderIds; chapter starts go from ticks to
        // ms, with a missing start taken as 0.
        val o = pide(sesion, "Users/${sesion.usuarioId}/Items/${ficha.id}").jsonObject
        val capitulos = o.lista("Chapters").map {
            Capitulo(it.texto("Name"), (it.largo("StartPositionTicks") ?: 0L) / TICKS_POR_MS)
        }
        // De un episodio valen los ids de su serie, que es lo que conocen los servicios de saltos.
        val serieId = o.texto("SeriesId") ?: ficha.serieId
        // For an episode with a known series, the series' ProviderIds are used, and a failed
        // lookup gives null ids instead of an error. Every other item uses its own ProviderIds.
        val ids = (if (ficha.tipo == TipoFicha.EPISODIO && serieId != null) {
            runCatching { pide(sesion, "Users/${sesion.usuarioId}/Items/$serieId").jsonObject["ProviderIds"] }.getOrNull()
        } else {
            o["ProviderIds"]
        }) as? JsonObject
        // The ids are read under the Tmdb, Tvdb and Imdb keys, and any of them may be null.
        return DatosSegmentos(capitulos, ids?.texto("Tmdb"), ids?.texto("Tvdb"), ids?.texto("Imdb"))
    }

    /**
     * Limit 1 through listado, so at most the first next-up episode of that series is returned.
     */
    override suspend fun siguientePorVer(sesion: Sesion, serieId: String): Ficha? =
        fichas(sesion, "Shows/NextUp", mapOf("UserId" to sesion.usuarioId, "SeriesId" to serieId) + listado(1)).firstOrNull()

    /**
     * Fetches the user's libraries, then walks the item's ancestors in reply order and returns the
     * name of the first ancestor that is a library; null if none matches. This costs two requests.
     */
    override suspend fun bibliotecaDe(sesion: Sesion, fichaId: String): String? {
        val suyas = bibliotecas(sesion).associateBy { it.id }
        return pide(sesion, "Items/$fichaId/Ancestors", mapOf("UserId" to sesion.usuarioId)).jsonArray
            .firstNotNullOfOrNull { (it as? JsonObject)?.texto("Id")?.let(suyas::get) }?.nombre
    }

    /* ---------- mapeo ---------- */

    /** Un ítem de la API (película, serie, episodio…) como [Ficha]. */
    private fun aFicha(o: JsonObject): Ficha {
        // A missing Id becomes empty, and the image ids that reuse it become empty too.
        val id = o.texto("Id").orEmpty()
        val imagenes = o["ImageTags"] as? JsonObject
        val datos = o["UserData"] as? JsonObject
        // Ticks are divided by TICKS_POR_MS, e.g. RunTimeTicks 72 000 000 000 gives 7 200 000 ms;
        // an item without UserData gets position 0. The primary image uses the own id only when
        // tagged; backdrop and logo fall back to ParentBackdropItemId and ParentLogoItemId.
        // soportaDirecto is true unless SupportsDirectPlay is explicitly false, and streams that
        // aPista rejects are dropped.
        return Ficha(
            id = id,
            titulo = o.texto("Name").orEmpty(),
            tipo = aTipoFicha(o.texto("Type")),
            anio = o.entero("ProductionYear"),
            sinopsis = o.texto("Overview"),
            duracionMs = o.largo("RunTimeTicks")?.let { it / TICKS_POR_MS },
            posicionMs = (datos?.largo("PlaybackPositionTicks") ?: 0L) / TICKS_POR_MS,
            vista = datos?.booleano("Played") == true,
            favorita = datos?.booleano("IsFavorite") == true,
            imagenPrincipalId = id.takeIf { imagenes?.texto("Primary") != null },
            imagenFondoId = if (o.textos("BackdropImageTags").isNotEmpty()) id else o.texto("ParentBackdropItemId"),
            serieId = o.texto("SeriesId"),
            serieTitulo = o.texto("SeriesName"),
            temporada = o.entero("ParentIndexNumber"),
            episodio = o.entero("IndexNumber"),
            fuentes = o.lista("MediaSources").map { f ->
                FuenteMedia(
                    id = f.texto("Id").orEmpty(),
                    contenedor = f.texto("Container"),
                    tamanoBytes = f.largo("Size"),
                    bitrate = f.entero("Bitrate"),
                    soportaDirecto = f.booleano("SupportsDirectPlay") != false,
                    pistas = f.lista("MediaStreams").mapNotNull(::aPista),
                )
            },
            generos = o.textos("Genres"),
            reparto = o.lista("People").map { p ->
                Persona(
                    id = p.texto("Id").orEmpty(),
                    nombre = p.texto("Name").orEmpty(),
                    papel = p.texto("Type"),
                    personaje = p.texto("Role"),
                    imagenId = p.texto("Id")?.takeIf { p.texto("PrimaryImageTag") != null },
                )
            },
            valoracion = o.decimal("CommunityRating"),
            clasificacion = o.texto("OfficialRating"),
            anadidoEn = o.texto("DateCreated"),
            trailerUrl = o.lista("RemoteTrailers").firstNotNullOfOrNull { it.texto("Url") },
            logoId = if (imagenes?.texto("Logo") != null) id else o.texto("ParentLogoItemId"),
        )
    }

    /** Un flujo de la fuente como [Pista]; null para los que no son vídeo, audio ni subtítulo. */
    private fun aPista(s: JsonObject): Pista? {
        val tipo = s.texto("Type")
        // EmbeddedImage streams are kept as VIDEO with esImagen true; any other Type, or a missing
        // one, gives null.
        val clase = when (tipo) {
            "Video", "EmbeddedImage" -> ClasePista.VIDEO
            "Audio" -> ClasePista.AUDIO
            "Subtitle" -> ClasePista.SUBTITULO
            else -> return null
        }
        // A missing Index becomes 0. The title prefers DisplayTitle over Title, and the frame rate
        // prefers RealFrameRate over AverageFrameRate.
        return Pista(
            indice = s.entero("Index") ?: 0,
            clase = clase,
            codec = s.texto("Codec"),
            idioma = s.texto("Language"),
            titulo = s.texto("DisplayTitle") ?: s.texto("Title"),
            canales = s.entero("Channels"),
            predeterminada = s.booleano("IsDefault") == true,
            forzada = s.booleano("IsForced") == true,
            esImagen = tipo == "EmbeddedImage",
            ancho = s.entero("Width"),
            altura = s.entero("Height"),
            bitsPorColor = s.entero("BitDepth"),
            rango = s.texto("VideoRange"),
            fps = s.decimal("RealFrameRate") ?: s.decimal("AverageFrameRate"),
        )
    }
}
