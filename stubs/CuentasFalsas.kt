/*
 * Stand-in for Cove's own accounts service (core/cuenta/CuentasEnRed, base https://api.cuentas.example): a small
 * working replacement, for the tests and the start command, since the real one cannot be had here. It keeps its
 * accounts in memory, seeded from stubs/datos/cuentas.json (id, correo, nombre, clave), registers new ones, signs
 * in with the right password only and hands out session tokens. Listens on 127.0.0.1 only.
 *
 *   POST /api/entrar    {"correo","clave","aparato"}  → 200 {"sesion": token} | 401 {"detail"} wrong correo or clave
 *   POST /api/registro  {"correo","clave","aparato"}  → 201 {"sesion": token} | 409 {"detail"} correo taken
 *                                                        | 422 {"detail"} correo not valid or clave too short
 *   GET  /api/yo        Authorization: Bearer token    → 200 {"id","correo","nombre","suscripcion":{"plan":"NINGUNO"}}
 *                                                        | 401 {"detail"} unknown or missing token
 *
 * Every account it answers for has an unpaid subscription (plan NINGUNO), always: no setting changes that.
 * The correo is compared without case or surrounding spaces; the clave exactly as sent.
 *
 * main: port from the system property cove.stubs.puerto.cuentas (8401); it prints the base address.
 */
package tv.cove.stubs

import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class CuentasFalsas(datos: File = datosPorDefecto()) {

    /** Una cuenta guardada; [clave] tal como se registró. */
    data class CuentaGuardada(val id: String, val correo: String, val nombre: String, val clave: String)

    /** Cuentas por correo normalizado (minúsculas, sin espacios alrededor). */
    private val cuentas = LinkedHashMap<String, CuentaGuardada>()
    /** Token de sesión → id de cuenta. */
    private val sesiones = ConcurrentHashMap<String, String>()
    private val recibidas = CopyOnWriteArrayList<String>()
    private var web: MockWebServer? = null

    /** Dirección base, p. ej. "http://127.0.0.1:8401"; vacía hasta [arranca]. */
    var base: String = ""
        private set

    /** Las peticiones recibidas, en orden, como "MÉTODO /ruta". */
    val peticiones: List<String> get() = recibidas.toList()

    /** Las cuentas que guarda ahora (las del fichero y las registradas). */
    val guardadas: List<CuentaGuardada> get() = synchronized(cuentas) { cuentas.values.toList() }

    init {
        Json.parseToJsonElement(datos.readText()).jsonObject["cuentas"]?.jsonArray?.forEach {
            val o = it.jsonObject
            val cuenta = CuentaGuardada(
                id = o.s("id") ?: nuevoId(),
                correo = o.s("correo")!!.trim(),
                nombre = o.s("nombre") ?: o.s("correo")!!.substringBefore('@'),
                clave = o.s("clave")!!,
            )
            cuentas[normaliza(cuenta.correo)] = cuenta
        }
    }

    /** Arranca en 127.0.0.1 ([puerto] 0 = uno libre) y devuelve la URL base, la que toma CuentasEnRed(base = …). */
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

    private fun atiende(peticion: RecordedRequest): MockResponse {
        val ruta = peticion.requestUrl?.encodedPath ?: peticion.path.orEmpty()
        recibidas.add("${peticion.method} $ruta")
        return when (ruta) {
            "/api/entrar" -> if (peticion.method == "POST") entra(cuerpo(peticion)) else noPermitido()
            "/api/registro" -> if (peticion.method == "POST") registra(cuerpo(peticion)) else noPermitido()
            "/api/yo" -> if (peticion.method == "GET") yo(peticion.getHeader("Authorization")) else noPermitido()
            else -> fallo(404, "No existe")
        }
    }

    private fun entra(cuerpo: JsonObject?): MockResponse {
        val correo = cuerpo?.s("correo")?.let(::normaliza).orEmpty()
        val clave = cuerpo?.s("clave")
        val cuenta = synchronized(cuentas) { cuentas[correo] }
        if (cuenta == null || clave == null || cuenta.clave != clave) return fallo(401, "Correo o contraseña incorrectos")
        return conSesion(200, cuenta)
    }

    private fun registra(cuerpo: JsonObject?): MockResponse {
        val correo = cuerpo?.s("correo")?.trim().orEmpty()
        val clave = cuerpo?.s("clave").orEmpty()
        if (!CORREO.matches(correo)) return fallo(422, "El correo no es válido")
        if (clave.length < CLAVE_MINIMA) return fallo(422, "La contraseña debe tener al menos $CLAVE_MINIMA caracteres")
        val cuenta = synchronized(cuentas) {
            if (cuentas.containsKey(normaliza(correo))) return fallo(409, "Ya existe una cuenta con ese correo")
            CuentaGuardada(nuevoId(), correo, correo.substringBefore('@'), clave).also { cuentas[normaliza(correo)] = it }
        }
        return conSesion(201, cuenta)
    }

    private fun yo(autorizacion: String?): MockResponse {
        val token = autorizacion?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim().orEmpty()
        val id = sesiones[token] ?: return fallo(401, "La sesión no es válida")
        val cuenta = synchronized(cuentas) { cuentas.values.firstOrNull { it.id == id } }
            ?: return fallo(401, "La sesión no es válida")
        return json(buildJsonObject {
            put("id", cuenta.id)
            put("correo", cuenta.correo)
            put("nombre", cuenta.nombre)
            // Unpaid, always: the stand-in never grants a plan.
            put("suscripcion", buildJsonObject { put("plan", "NINGUNO") })
        })
    }

    private fun conSesion(codigo: Int, cuenta: CuentaGuardada): MockResponse {
        val token = UUID.randomUUID().toString().replace("-", "")
        sesiones[token] = cuenta.id
        return json(buildJsonObject { put("sesion", token) }, codigo)
    }

    private fun cuerpo(peticion: RecordedRequest): JsonObject? =
        runCatching { Json.parseToJsonElement(peticion.body.readUtf8()).jsonObject }.getOrNull()

    private fun noPermitido() = fallo(405, "Método no permitido")

    private fun fallo(codigo: Int, detalle: String) = json(buildJsonObject { put("detail", detalle) }, codigo)

    private fun JsonObject.s(k: String): String? = runCatching { this[k]?.jsonPrimitive?.contentOrNull }.getOrNull()

    private fun normaliza(correo: String) = correo.trim().lowercase()

    private fun nuevoId() = "cta-" + UUID.randomUUID().toString().substring(0, 8)

    companion object {
        /** La contraseña más corta que acepta el registro. */
        const val CLAVE_MINIMA = 6

        private val CORREO = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

        /** stubs/datos/cuentas.json buscado desde el directorio de trabajo hacia arriba. */
        fun datosPorDefecto(): File = datos("cuentas.json")

        /** Arranca en el puerto args[0] o `cove.stubs.puerto.cuentas` (8401) y se queda escuchando. */
        @JvmStatic
        fun main(args: Array<String>) {
            val puerto = puertoDe(args, "cove.stubs.puerto.cuentas", 8401)
            println("Servicio de cuentas falso en " + CuentasFalsas().arranca(puerto))
            Thread.currentThread().join()
        }
    }
}
