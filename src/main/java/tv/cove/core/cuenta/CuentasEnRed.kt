/*
 * Implements the account service over an HTTP JSON API using OkHttp. Sign-in and sign-up post the
 * credentials, take the session token from the reply's "sesion" field and then fetch the profile
 * from /api/yo with it; refresh skips straight to that fetch with the stored token. Every request
 * goes through pide, which turns connection failures into SinRed and non-success replies into
 * Rechazado.
 */
package tv.cove.core.cuenta

import android.os.Build
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Cliente mínimo de la API de cuentas. */
class CuentasEnRed(
    private val base: String = "https://api.cuentas.example",
    private val cliente: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(12, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
        .build(),
) : ServicioCuentas {

    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun entra(correo: String, clave: String) =
        conSesion(pide("/api/entrar", credenciales(correo, clave)))

    override suspend fun crea(correo: String, clave: String) =
        conSesion(pide("/api/registro", credenciales(correo, clave)))

    override suspend fun refresca(cuenta: Cuenta) = leeCuenta(cuenta.token)

    private fun credenciales(correo: String, clave: String) = buildJsonObject {
        put("correo", correo)
        put("clave", clave)
        put("aparato", Build.MODEL ?: "")
    }

    /**
     * If the reply has no "sesion" field, the profile is requested with an empty token.
     */
    private fun conSesion(respuesta: JsonObject) =
        leeCuenta(respuesta["sesion"]?.jsonPrimitive?.content ?: "")

    /**
     * Missing id, correo or nombre fields become empty strings rather than failing.
     */
    private fun leeCuenta(token: String): Cuenta {
        val json = pide("/api/yo", token = token)
        val suscripcion = json["suscripcion"]?.jsonObject
        return Cuenta(
            id = json["id"]?.jsonPrimitive?.content ?: "",
            correo = json["correo"]?.jsonPrimitive?.content ?: "",
            nombre = json["nombre"]?.jsonPrimitive?.content ?: "",
            token = token,
            suscripcion = Suscripcion(
                plan = runCatching {
                    // valueOf is case-sensitive and throws on unknown names, so "mensual",
                    // "TRIMESTRAL" or a missing plan all end up as NINGUNO.
                    Plan.valueOf(
                        suscripcion?.get("plan")?.jsonPrimitive?.content ?: "",
                    )
                }.getOrDefault(Plan.NINGUNO),
                hasta = 0L,
                renueva = false,
            ),
        )
    }

    private fun pide(
        ruta: String,
        cuerpo: JsonObject? = null,
        token: String? = null,
    ): JsonObject {
        val builder = Request.Builder().url(base + ruta)
        // Only a request with a body becomes a POST; without one OkHttp sends a GET.
        cuerpo?.let { builder.post(it.toString().toRequestBody(TIPO_JSON)) }
        token?.let { builder.header("Authorization", "Bearer $it") }
        val respuesta = try {
            // execute() blocks the calling thread until the reply arrives or the timeouts expire.
            cliente.newCall(builder.build()).execute()
        } catch (e: Exception) {
            throw SinRed(e)
        }
        // use closes the response even when Rechazado is thrown.
        return respuesta.use {
            val texto = it.body?.string().orEmpty()
            if (!it.isSuccessful) {
                // If the error body is not JSON or has no "detail", the generic message is used
                // instead.
                val motivo = runCatching {
                    json.parseToJsonElement(texto).jsonObject["detail"]
                        ?.jsonPrimitive?.content
                }.getOrNull()
                throw Rechazado(motivo ?: "No hemos podido completar la operación")
            }
            // A success body that is not a JSON object throws here, and that exception is not
            // wrapped in Rechazado or SinRed.
            json.parseToJsonElement(texto).jsonObject
        }
    }

    class Rechazado(mensaje: String) : Exception(mensaje)
    class SinRed(causa: Throwable) : Exception("No hemos podido conectar", causa)

    companion object {
        private val TIPO_JSON = "application/json; charset=utf-8".toMediaType()
    }
}
