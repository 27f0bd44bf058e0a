/*
 * Stand-in for Cove's own version feed (ui/Config.urlVersionesEstable / urlVersionesPrueba, read by
 * core/Actualizaciones.comprueba) and for the download it points at: a small working replacement, for the tests and
 * the start command, since the real one cannot be had here. It serves each channel's version file from
 * stubs/datos/versiones.json (versionCode, versionName, url, notas, obligatoria, minimaSoportada) and the file that
 * url names: a small made-up APK-like file (a zip with a placeholder manifest and filler "classes.dex", not an
 * installable app), built here. Listens on 127.0.0.1 only.
 *
 *   GET /tele-version.json    → the "estable" channel (Config.urlVersionesEstable = [urlEstable])
 *   GET /tele-prueba.json     → the "prueba" channel  (Config.urlVersionesPrueba = [urlPrueba])
 *   GET /descargas/NAME.apk   → the file named by a channel's url, application/vnd.android.package-archive
 *                               (Range "bytes=N-" / "bytes=N-M" answered with 206); 404 for any other name
 *
 * A relative url in the data ("/descargas/…") is answered as an address on this stand-in; an absolute one is
 * answered as it is. A test can change a channel's fields with [cambia] or drop one with [quita].
 *
 * main: port from the system property cove.stubs.puerto.versiones (8403); it prints the two version file addresses.
 */
package tv.cove.stubs

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class VersionesFalsas(datos: File = datosPorDefecto()) {

    private val contenido: JsonObject = Json.parseToJsonElement(datos.readText()).jsonObject

    /** Los campos de cada canal, tal como se sirven (salvo la url relativa, que se completa al servir). */
    private val canales: Map<String, MutableMap<String, JsonElement>> = CANALES.associateWith { canal ->
        ConcurrentHashMap(contenido[canal]?.jsonObject ?: JsonObject(emptyMap()))
    }

    /** Tamaño del relleno de cada APK falso, en bytes. */
    private val relleno: Int = contenido["apk"]?.jsonObject?.get("bytes")?.jsonPrimitive?.intOrNull ?: 65_536

    private val apks = ConcurrentHashMap<String, ByteArray>()
    private val recibidas = CopyOnWriteArrayList<String>()
    private var web: MockWebServer? = null

    /** Dirección base, p. ej. "http://127.0.0.1:8403"; vacía hasta [arranca]. */
    var base: String = ""
        private set

    /** El fichero de versiones del canal estable, para Config.urlVersionesEstable. */
    val urlEstable: String get() = base + RUTAS.getValue(ESTABLE)

    /** El fichero de versiones del canal de prueba, para Config.urlVersionesPrueba. */
    val urlPrueba: String get() = base + RUTAS.getValue(PRUEBA)

    /** Las peticiones recibidas, en orden, como "MÉTODO /ruta". */
    val peticiones: List<String> get() = recibidas.toList()

    /** Arranca en 127.0.0.1 ([puerto] 0 = uno libre) y devuelve la URL base. */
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

    /** Cambia los campos dados del [canal] ("estable" o "prueba"); los nulos se quedan como estaban. */
    fun cambia(
        canal: String = ESTABLE,
        versionCode: Int? = null,
        versionName: String? = null,
        url: String? = null,
        notas: String? = null,
        obligatoria: Boolean? = null,
        minimaSoportada: Int? = null,
    ) {
        val campos = canales.getValue(canal)
        versionCode?.let { campos["versionCode"] = JsonPrimitive(it) }
        versionName?.let { campos["versionName"] = JsonPrimitive(it) }
        url?.let { campos["url"] = JsonPrimitive(it) }
        notas?.let { campos["notas"] = JsonPrimitive(it) }
        obligatoria?.let { campos["obligatoria"] = JsonPrimitive(it) }
        minimaSoportada?.let { campos["minimaSoportada"] = JsonPrimitive(it) }
    }

    /** Quita el [campo] del [canal], para servir un fichero incompleto. */
    fun quita(campo: String, canal: String = ESTABLE) {
        canales.getValue(canal).remove(campo)
    }

    /** La url de descarga del [canal] tal como la sirve: la relativa, completada con [base]. */
    fun urlDescarga(canal: String = ESTABLE): String? =
        canales.getValue(canal)["url"]?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }?.let(::completa)

    private fun atiende(peticion: RecordedRequest): MockResponse {
        val ruta = peticion.requestUrl?.encodedPath ?: peticion.path.orEmpty()
        recibidas.add("${peticion.method} $ruta")
        if (peticion.method != "GET") return MockResponse().setResponseCode(405)
        RUTAS.entries.firstOrNull { it.value == ruta }?.let { return fichero(it.key) }
        val canal = CANALES.firstOrNull { rutaPropia(it) == ruta } ?: return MockResponse().setResponseCode(404)
        return descarga(canal, ruta, peticion.getHeader("Range"))
    }

    private fun fichero(canal: String): MockResponse {
        val campos = LinkedHashMap(canales.getValue(canal))
        campos["url"]?.let { u -> runCatching { u.jsonPrimitive.contentOrNull }.getOrNull()?.let { campos["url"] = JsonPrimitive(completa(it)) } }
        return json(JsonObject(campos)).setHeader("Cache-Control", "no-cache")
    }

    private fun descarga(canal: String, ruta: String, rango: String?): MockResponse {
        val nombre = ruta.substringAfterLast('/')
        val bytes = apks.getOrPut(ruta) {
            apk(nombre, canales.getValue(canal)["versionName"]?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }.orEmpty())
        }
        val respuesta = MockResponse()
            .setHeader("Content-Type", TIPO_APK)
            .setHeader("Content-Disposition", "attachment; filename=\"$nombre\"")
            .setHeader("Accept-Ranges", "bytes")
            .setHeader("ETag", "\"${nombre.hashCode().toUInt().toString(16)}-${bytes.size}\"")
        if (rango == null) return respuesta.setBody(Buffer().write(bytes))
        val (desde, hasta) = Regex("bytes=(\\d+)-(\\d*)").matchEntire(rango.trim())?.destructured
            ?: return respuesta.setBody(Buffer().write(bytes))
        val inicio = desde.toLong()
        val fin = (hasta.toLongOrNull() ?: (bytes.size - 1L)).coerceAtMost(bytes.size - 1L)
        if (inicio >= bytes.size || inicio > fin) {
            return respuesta.setResponseCode(416).setHeader("Content-Range", "bytes */${bytes.size}")
        }
        return respuesta.setResponseCode(206)
            .setHeader("Content-Range", "bytes $inicio-$fin/${bytes.size}")
            .setBody(Buffer().write(bytes, inicio.toInt(), (fin - inicio + 1).toInt()))
    }

    /** La ruta de descarga del [canal] cuando su url es relativa o apunta aquí; null si apunta fuera. */
    private fun rutaPropia(canal: String): String? {
        val url = canales.getValue(canal)["url"]?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() } ?: return null
        return when {
            url.startsWith(base) && base.isNotEmpty() -> url.removePrefix(base)
            url.contains("://") -> null
            url.startsWith("/") -> url
            else -> "/$url"
        }?.takeIf { it.isNotEmpty() }
    }

    private fun completa(url: String): String = when {
        url.contains("://") -> url
        url.startsWith("/") -> base + url
        else -> "$base/$url"
    }

    /** Un zip con aspecto de APK: manifiesto de relleno, un "classes.dex" de [relleno] bytes y su META-INF. */
    private fun apk(nombre: String, version: String): ByteArray {
        val salida = ByteArrayOutputStream()
        ZipOutputStream(salida).use { zip ->
            fun entrada(ruta: String, bytes: ByteArray) {
                zip.putNextEntry(ZipEntry(ruta))
                zip.write(bytes)
                zip.closeEntry()
            }
            entrada("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nCreated-By: Cove stand-in\r\n\r\n".toByteArray())
            entrada("AndroidManifest.xml", "Placeholder of the stand-in for $nombre (versionName $version); not an installable app.\n".toByteArray())
            val dex = ByteArray(relleno.coerceAtLeast(8))
            Random(nombre.hashCode().toLong()).nextBytes(dex)
            "dex\n035\u0000".toByteArray().copyInto(dex)
            entrada("classes.dex", dex)
        }
        return salida.toByteArray()
    }

    companion object {
        const val ESTABLE = "estable"
        const val PRUEBA = "prueba"
        private val CANALES = listOf(ESTABLE, PRUEBA)

        /** El fichero de versiones de cada canal, con el nombre que usa la tele. */
        private val RUTAS = mapOf(ESTABLE to "/tele-version.json", PRUEBA to "/tele-prueba.json")

        private const val TIPO_APK = "application/vnd.android.package-archive"

        /** stubs/datos/versiones.json buscado desde el directorio de trabajo hacia arriba. */
        fun datosPorDefecto(): File = datos("versiones.json")

        /** Arranca en el puerto args[0] o `cove.stubs.puerto.versiones` (8403) y se queda escuchando. */
        @JvmStatic
        fun main(args: Array<String>) {
            val puerto = puertoDe(args, "cove.stubs.puerto.versiones", 8403)
            val versiones = VersionesFalsas()
            versiones.arranca(puerto)
            println("Fichero de versiones falso: estable ${versiones.urlEstable} · prueba ${versiones.urlPrueba}")
            Thread.currentThread().join()
        }
    }
}
