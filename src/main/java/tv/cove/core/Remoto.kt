package tv.cove.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import tv.cove.core.modelo.Sesion
import tv.cove.core.red.Http

/**
 * Control remoto desde el servidor Emby.
 *
 *  - **Declarar capacidades:** un POST a `Sessions/Capabilities/Full` con las órdenes que se aceptan.
 *  - **Escuchar el websocket** del servidor y traducir las órdenes de reproducción a [Orden].
 *  - **Latido:** un `KeepAlive` para mantener el canal abierto.
 *
 * Todo falla en silencio: si el servidor no contesta, no se recibe ninguna orden y ya está.
 */
object Remoto {

    enum class Orden { PARAR, PAUSAR, REANUDAR, ALTERNAR }

    private var canal: WebSocket? = null

    /** Declara al servidor las órdenes remotas que se aceptan. Devuelve si respondió con éxito. */
    suspend fun declaraCapacidades(sesion: Sesion, autorizacion: String): Boolean =
        withContext(Dispatchers.IO) {
            runCatching {
                val r = Request.Builder()
                    .url(Http.url(sesion.servidor.url.trimEnd(*charArrayOf()), "emby", "Sessions", "Capabilities", "Full"))
                    .header("X-Emby-Authorization", autorizacion)
                    .header("X-Emby-Token", sesion.token)
                    .post(
                        """{
  "PlayableMediaTypes": ["Video"],
  "SupportedCommands": ["Stop","Pause","Unpause","PlayPause","Seek","DisplayMessage"],
  "SupportsMediaControl": true,
  "SupportsPersistentIdentifier": true
}""".toRequestBody(TIPO_JSON),
                    )
                    .build()
                Http.cliente.newCall(r).execute().use { it.isSuccessful }
            }.getOrDefault(false)
        }

    /**
     * Abre el websocket del servidor y avisa con [alRecibir] de cada orden reconocida.
     * Si no se puede abrir, no hay canal.
     */
    fun conecta(sesion: Sesion, idDispositivo: String, alRecibir: (Orden) -> Unit) {
        desconecta()
        // El canal va por wss:// o ws:// según el esquema del servidor.
        val base = sesion.servidor.url.trimEnd(*charArrayOf())
            .replaceFirst("https://", "wss://").replaceFirst("http://", "ws://")
        val url = base +
            "/embywebsocket?api_key=" + sesion.token + "&deviceId=" + idDispositivo
        canal = runCatching {
            Http.cliente.newWebSocket(
                Request.Builder().url(url).build(),
                object : WebSocketListener() {
                    override fun onOpen(ws: WebSocket, respuesta: Response) {
                        ws.send("""{"MessageType":"KeepAlive"}""")
                        // Suscripción a las actualizaciones de sesiones.
                        ws.send("""{"MessageType":"SessionsStart","Data":"0,1500"}""")
                    }
                    override fun onMessage(ws: WebSocket, texto: String) {
                        val orden = interpreta(texto) ?: return
                        alRecibir(orden)
                    }
                },
            )
        }.getOrNull()
    }

    fun desconecta() {
        runCatching { canal?.close(1000, null) }
        canal = null
    }

    /** Envía un `KeepAlive` por el canal abierto, si lo hay. */
    fun latido() {
        runCatching { canal?.send("""{"MessageType":"KeepAlive"}""") }
    }

    private fun interpreta(texto: String): Orden? = runCatching {
        val j = Http.json.parseToJsonElement(texto).jsonObject
        if ((j["MessageType"] as? JsonPrimitive)?.content != "Playstate") return@runCatching null
        val data = j["Data"] as? JsonObject ?: return@runCatching null
        when ((data["Command"] as? JsonPrimitive)?.content) {
            "Stop" -> Orden.PARAR
            "Pause" -> Orden.PAUSAR
            "Unpause" -> Orden.REANUDAR
            "PlayPause" -> Orden.ALTERNAR
            else -> null
        }
    }.getOrNull()

    private val TIPO_JSON = "application/json; charset=utf-8".toMediaType()
}
