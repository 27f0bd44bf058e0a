package tv.cove.core.red

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import tv.cove.core.modelo.ErrorServidor

/**
 * Acceso HTTP al servidor multimedia (Emby o Jellyfin): peticiones JSON,
 * avisos sin cuerpo de respuesta, borrados y construcción de URLs.
 */
object Http {

    /**
     * Cliente compartido:
     *   15s conexión · 30s lectura · 30s escritura · reintento en fallo de conexión.
     */
    val cliente: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }

    private val TIPO_JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Cabecera de autorización en el formato Emby: `MediaBrowser Client="Cove",
     * Device="…", DeviceId="…", Version="…"`.
     *
     * `Token` solo se incluye cuando no está vacío.
     */
    fun cabeceraAutorizacion(
        dispositivo: String,
        dispositivoId: String,
        version: String,
        token: String? = null
    ): String = buildString {
        append("MediaBrowser Client=\"Cove\"")
        append(", Device=\"").append(escapa(dispositivo)).append('"')
        append(", DeviceId=\"").append(escapa(dispositivoId)).append('"')
        append(", Version=\"").append(escapa(version)).append('"')
        if (!token.isNullOrBlank()) {
            append(", Token=\"").append(escapa(token)).append('"')
        }
    }

    private fun escapa(v: String) =
        v.replace("\\", "").replace("\"", "").trim()

    /** GET, POST o DELETE contra una URL ya completa, que parsea el cuerpo a JSON. */
    suspend fun pideJson(
        url: HttpUrl,
        autorizacion: String,
        metodo: String = "GET",
        cuerpo: String? = null
    ): JsonElement = withContext(Dispatchers.IO) {
        val builder = Request.Builder()
            .url(url)
            .header("X-Emby-Authorization", autorizacion)
            .header("Accept", "application/json")
        when (metodo) {
            "POST" -> builder.post((cuerpo ?: "").toRequestBody(TIPO_JSON))
            "DELETE" -> builder.delete()
            else -> builder.get()
        }
        val peticion = builder.build()
        cliente.newCall(peticion).execute().use { respuesta ->
            val texto = respuesta.body?.string().orEmpty()
            if (!respuesta.isSuccessful) {
                throw ErrorServidor(mensajeDeError(respuesta.code), respuesta.code)
            }
            if (texto.isBlank()) json.parseToJsonElement("{}") else json.parseToJsonElement(texto)
        }
    }

    /**
     * POST que no devuelve cuerpo de interés (avisos de reproducción).
     * Un 2xx basta; cualquier otro código es un fallo.
     */
    suspend fun envia(url: HttpUrl, autorizacion: String, cuerpo: String? = null): Unit =
        withContext(Dispatchers.IO) {
            val peticion = Request.Builder()
                .url(url)
                .header("X-Emby-Authorization", autorizacion)
                .header("Content-Type", "application/json")
                .post((cuerpo ?: "").toRequestBody(TIPO_JSON))
                .build()
            cliente.newCall(peticion).execute().use { respuesta ->
                if (!respuesta.isSuccessful) {
                    throw ErrorServidor("El servidor rechazó el aviso de reproducción.", respuesta.code)
                }
            }
            Unit
        }

    /** DELETE sin cuerpo de interés. Un 2xx basta. */
    suspend fun borra(url: HttpUrl, autorizacion: String): Unit =
        withContext(Dispatchers.IO) {
            val peticion = Request.Builder()
                .url(url)
                .header("X-Emby-Authorization", autorizacion)
                .delete()
                .build()
            cliente.newCall(peticion).execute().use { respuesta ->
                if (!respuesta.isSuccessful) {
                    throw ErrorServidor(mensajeDeError(respuesta.code), respuesta.code)
                }
            }
            Unit
        }

    private fun mensajeDeError(codigo: Int) = when (codigo) {
        401 -> "Usuario o contraseña incorrectos."
        403 -> "Esta cuenta no tiene permiso para ver esto."
        404 -> "No se ha encontrado en el servidor."
        in 500..599 -> "El servidor ha tenido un problema. Inténtalo en un momento."
        else -> "No se ha podido conectar (error $codigo)."
    }

    /** Une la base con segmentos de ruta y parámetros de consulta. */
    fun url(base: String, vararg segmentos: String, parametros: Map<String, String> = emptyMap()): HttpUrl {
        val raiz = base.trimEnd('/').toHttpUrlOrNull()
            ?: throw ErrorServidor("La dirección del servidor no es válida: $base")
        val b = raiz.newBuilder()
        segmentos.filter { it.isNotBlank() }.forEach { seg ->
            seg.trim('/').split('/').filter { it.isNotBlank() }.forEach { b.addPathSegment(it) }
        }
        parametros.forEach { (k, v) -> b.addQueryParameter(k, v) }
        return b.build()
    }

    @JvmName("urlDeLista")
    fun url(base: String, segmentos: Array<String>, parametros: Map<String, String> = emptyMap()) = url(base, *segmentos, parametros = parametros)
}
