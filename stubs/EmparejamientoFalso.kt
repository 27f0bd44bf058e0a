/*
 * Stand-in for Cove's own pairing service (tele/Emparejamiento, SERVICIO = https://enlace.example): a small working
 * replacement, for the tests and the start command, since the real one cannot be had here. It hands out short codes
 * with a secret and an expiry, takes the session a phone delivers for a code and gives it, once, to the TV that
 * holds the code and its secret. Codes live in memory only. Listens on 127.0.0.1 only.
 *
 * TV side (what Emparejamiento calls):
 *   POST /api/codigo                         → 200 {"codigo","secreto","caducaEn"} (caducaEn in seconds)
 *   GET  /api/recoger?codigo=&secreto=       → 204 nothing delivered yet
 *                                              200 {"url","servidor","tipo"?,"usuarioId","usuario","token"}; the code
 *                                                  is then used up
 *                                              404 {"detail"} unknown, expired or already collected code
 *                                              403 {"detail"} wrong secret
 * Phone side (a run can play the phone with it):
 *   POST /api/entregar  {"codigo","url","servidor","tipo"?,"usuarioId","usuario","token"}
 *                                            → 200 {"ok":true} | 404 unknown or expired code | 409 already delivered
 *                                              | 422 codigo, url or token missing
 *   e.g. curl -X POST -H 'Content-Type: application/json' -d '{"codigo":"ABC234","url":"http://127.0.0.1:8096",
 *        "servidor":"Servidor de casa","usuarioId":"usr-ana","usuario":"ana","token":"…"}' http://127.0.0.1:8402/api/entregar
 * The same from a test: [entrega]. The expiry of new codes is [caducaEn] (seconds; short for tests); [caduca] makes
 * a code expire at once.
 *
 * main: port from the system property cove.stubs.puerto.enlace (8402), expiry from cove.stubs.enlace.caducaEn (600);
 * it prints the base address, and each code it hands out.
 */
package tv.cove.stubs

import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class EmparejamientoFalso(
    /** Segundos que vale cada código nuevo. */
    @Volatile var caducaEn: Int = 600,
) {
    /** Lo que el móvil entrega para un código. */
    data class Entrega(
        val url: String,
        val servidor: String,
        val usuarioId: String,
        val usuario: String,
        val token: String,
        val tipo: String? = null,
    )

    private class Pendiente(val secreto: String, var caduca: Long, var entrega: Entrega? = null)

    private val pendientes = HashMap<String, Pendiente>()
    private val emitidos = CopyOnWriteArrayList<String>()
    private val recibidas = CopyOnWriteArrayList<String>()
    private val azar = SecureRandom()
    private var web: MockWebServer? = null

    /** Se llama con cada código emitido (main lo imprime). */
    @Volatile var alEmitir: ((String) -> Unit)? = null

    /** Dirección base, p. ej. "http://127.0.0.1:8402"; vacía hasta [arranca]. */
    var base: String = ""
        private set

    /** Los códigos emitidos, en orden. */
    val codigos: List<String> get() = emitidos.toList()

    /** Las peticiones recibidas, en orden, como "MÉTODO /ruta?consulta". */
    val peticiones: List<String> get() = recibidas.toList()

    /** Arranca en 127.0.0.1 ([puerto] 0 = uno libre) y devuelve la URL base, la que toma Emparejamiento.SERVICIO. */
    fun arranca(puerto: Int = 0): String {
        val w = escucha(puerto, ::atiende)
        web = w
        base = w.direccion
        return base
    }

    fun para() {
        runCatching { web?.shutdown() }
        web = null
    }

    /**
     * El móvil entrega la sesión para [codigo], como POST /api/entregar. Devuelve el código HTTP con que
     * respondería: 200 aceptada, 404 código desconocido o caducado, 409 ya entregado, 422 faltan datos.
     */
    fun entrega(
        codigo: String,
        url: String,
        servidor: String,
        usuarioId: String,
        usuario: String,
        token: String,
        tipo: String? = null,
    ): Int {
        if (codigo.isBlank() || url.isBlank() || token.isBlank()) return 422
        synchronized(pendientes) {
            val p = vivo(codigo) ?: return 404
            if (p.entrega != null) return 409
            p.entrega = Entrega(url, servidor, usuarioId, usuario, token, tipo)
            return 200
        }
    }

    /** Hace caducar [codigo] ya. */
    fun caduca(codigo: String) {
        synchronized(pendientes) { pendientes[codigo]?.caduca = 0L }
    }

    private fun atiende(peticion: RecordedRequest): MockResponse {
        val url = peticion.requestUrl
        val ruta = url?.encodedPath ?: peticion.path.orEmpty()
        recibidas.add("${peticion.method} ${peticion.path}")
        return when (ruta) {
            "/api/codigo" -> if (peticion.method == "POST") emite() else noPermitido()
            "/api/recoger" -> if (peticion.method == "GET") {
                recoge(url?.queryParameter("codigo").orEmpty(), url?.queryParameter("secreto").orEmpty())
            } else noPermitido()
            "/api/entregar" -> if (peticion.method == "POST") entregaDe(peticion) else noPermitido()
            else -> fallo(404, "No existe")
        }
    }

    private fun emite(): MockResponse {
        val segundos = caducaEn
        val (codigo, secreto) = synchronized(pendientes) {
            val ahora = System.currentTimeMillis()
            pendientes.values.removeIf { it.caduca <= ahora }
            var codigo: String
            do {
                codigo = (1..LARGO).map { ALFABETO[azar.nextInt(ALFABETO.length)] }.joinToString("")
            } while (pendientes.containsKey(codigo))
            val secreto = ByteArray(16).also(azar::nextBytes).joinToString("") { "%02x".format(it) }
            pendientes[codigo] = Pendiente(secreto, ahora + segundos * 1000L)
            codigo to secreto
        }
        emitidos.add(codigo)
        alEmitir?.invoke(codigo)
        return json(buildJsonObject {
            put("codigo", codigo)
            put("secreto", secreto)
            put("caducaEn", segundos)
        })
    }

    private fun recoge(codigo: String, secreto: String): MockResponse {
        val entrega = synchronized(pendientes) {
            val p = vivo(codigo) ?: return fallo(404, "El código no existe o ha caducado")
            if (p.secreto != secreto) return fallo(403, "El secreto no corresponde al código")
            val e = p.entrega ?: return MockResponse().setResponseCode(204)
            // Collected once: the code is used up.
            pendientes.remove(codigo)
            e
        }
        return json(buildJsonObject {
            put("url", entrega.url)
            put("servidor", entrega.servidor)
            entrega.tipo?.let { put("tipo", it) }
            put("usuarioId", entrega.usuarioId)
            put("usuario", entrega.usuario)
            put("token", entrega.token)
        })
    }

    private fun entregaDe(peticion: RecordedRequest): MockResponse {
        val o = runCatching { Json.parseToJsonElement(peticion.body.readUtf8()).jsonObject }.getOrNull()
            ?: return fallo(422, "El cuerpo no es JSON")
        return when (entrega(
            codigo = o.s("codigo").orEmpty(),
            url = o.s("url").orEmpty(),
            servidor = o.s("servidor").orEmpty(),
            usuarioId = o.s("usuarioId").orEmpty(),
            usuario = o.s("usuario").orEmpty(),
            token = o.s("token").orEmpty(),
            tipo = o.s("tipo"),
        )) {
            200 -> json(buildJsonObject { put("ok", true) })
            404 -> fallo(404, "El código no existe o ha caducado")
            409 -> fallo(409, "Ese código ya tiene una sesión entregada")
            else -> fallo(422, "Faltan el código, la dirección o el token")
        }
    }

    /** El pendiente de [codigo] si existe y no ha caducado; el caducado se olvida. Con el cerrojo tomado. */
    private fun vivo(codigo: String): Pendiente? {
        val p = pendientes[codigo] ?: return null
        if (p.caduca <= System.currentTimeMillis()) {
            pendientes.remove(codigo)
            return null
        }
        return p
    }

    private fun noPermitido() = fallo(405, "Método no permitido")

    private fun fallo(codigo: Int, detalle: String) = json(buildJsonObject { put("detail", detalle) }, codigo)

    private fun JsonObject.s(k: String): String? = runCatching { this[k]?.jsonPrimitive?.contentOrNull }.getOrNull()

    companion object {
        /** Letras y cifras que no se confunden al leerlas en la tele (sin 0/O ni 1/I). */
        private const val ALFABETO = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private const val LARGO = 6

        /** Arranca en el puerto args[0] o `cove.stubs.puerto.enlace` (8402) y se queda escuchando. */
        @JvmStatic
        fun main(args: Array<String>) {
            val puerto = puertoDe(args, "cove.stubs.puerto.enlace", 8402)
            val caducaEn = System.getProperty("cove.stubs.enlace.caducaEn")?.toIntOrNull() ?: 600
            val servicio = EmparejamientoFalso(caducaEn)
            servicio.alEmitir = { println("Código emitido: $it") }
            val base = servicio.arranca(puerto)
            println("Servicio de emparejamiento falso en $base (el móvil entrega con POST $base/api/entregar)")
            Thread.currentThread().join()
        }
    }
}
