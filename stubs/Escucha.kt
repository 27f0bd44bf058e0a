/*
 * What the MockWebServer stand-ins (ServidorMediaFalso, CuentasFalsas, EmparejamientoFalso, VersionesFalsas,
 * SegmentosFalsos) share: listening on 127.0.0.1 only with a dispatcher, the base address that gives, their data
 * files under stubs/datos/, JSON answers and the port their main listens on. Not a stand-in itself.
 */
package tv.cove.stubs

import java.io.File
import java.net.InetAddress
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.serialization.json.JsonElement
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** El registro de MockWebServer, retenido para que no se pierda su nivel (solo avisos). */
private val REGISTRO: Logger = Logger.getLogger(MockWebServer::class.java.name)

/** Arranca un MockWebServer en 127.0.0.1 ([puerto] 0 = uno libre) que responde cada petición con [atiende]. */
internal fun escucha(puerto: Int, atiende: (RecordedRequest) -> MockResponse): MockWebServer {
    REGISTRO.level = Level.WARNING
    val w = MockWebServer()
    w.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = atiende(request)
    }
    w.start(InetAddress.getByName("127.0.0.1"), puerto)
    return w
}

/** La URL base del servidor arrancado con [escucha], p. ej. "http://127.0.0.1:8096". */
internal val MockWebServer.direccion: String get() = "http://127.0.0.1:$port"

/** stubs/datos/[nombre] buscado desde el directorio de trabajo hacia arriba. */
internal fun datos(nombre: String): File {
    var dir: File? = File(System.getProperty("user.dir")).absoluteFile
    while (dir != null) {
        File(dir, "stubs/datos/$nombre").let { if (it.isFile) return it }
        dir = dir.parentFile
    }
    return File("stubs/datos/$nombre")
}

/** Una respuesta JSON ([codigo] HTTP, cuerpo [cuerpo] en UTF-8). */
internal fun json(cuerpo: JsonElement, codigo: Int = 200): MockResponse = MockResponse()
    .setResponseCode(codigo)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(cuerpo.toString())

/** El puerto de un main: args[0]; si no, la propiedad del sistema [propiedad]; si no, [porDefecto]. */
internal fun puertoDe(args: Array<String>, propiedad: String, porDefecto: Int): Int =
    args.getOrNull(0)?.toIntOrNull() ?: System.getProperty(propiedad)?.toIntOrNull() ?: porDefecto
