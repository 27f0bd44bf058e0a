package tv.cove.tele

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoServidor
import tv.cove.core.red.Http

/**
 * La cara de la tele del emparejamiento.
 *
 * Pide un código al servicio (con un secreto que lo acompaña) y luego consulta
 * "¿ya me han entregado?". El móvil entrega la sesión con su token; la contraseña no pasa por la
 * tele.
 */
object Emparejamiento {

    var SERVICIO = "https://enlace.example"

    /** Código de emparejamiento, su secreto y su caducidad. */
    data class Codigo(val codigo: String, val secreto: String, val caducaEn: Int)

    sealed class Respuesta {
        data object Esperando : Respuesta()   // todavía nada
        data object Caducado : Respuesta()    // el código ya no vale: toca uno nuevo
        data object SinRed : Respuesta()      // fallo de red o respuesta no válida
        data class Lista(val sesion: Sesion) : Respuesta()
    }

    /**
     * Any failure gives null: a non-2xx reply, a network error, or missing "codigo" or "secreto"
     * (the !! throws and runCatching catches it). A missing or non-numeric "caducaEn" falls back
     * to 600.
     */
    suspend fun pideCodigo(): Codigo? = withContext(Dispatchers.IO) {
        runCatching {
            val body = "".toRequestBody(TIPO_JSON)
            Http.cliente.newCall(Request.Builder().url("$SERVICIO/api/codigo").post(body).build())
                .execute().use { r ->
                    if (!r.isSuccessful) return@use null
                    val o = Http.json.parseToJsonElement(r.body?.string() ?: "").jsonObject
                    Codigo(
                        codigo = o["codigo"]!!.jsonPrimitive.content,
                        secreto = o["secreto"]!!.jsonPrimitive.content,
                        caducaEn = o["caducaEn"]?.jsonPrimitive?.content?.toIntOrNull() ?: 600,
                    )
                }
        }.getOrNull()
    }

    suspend fun pregunta(c: Codigo): Respuesta = withContext(Dispatchers.IO) {
        runCatching {
            // The code and secret go into the query string as they are, without encoding.
            val url = "$SERVICIO/api/recoger?codigo=${c.codigo}&secreto=${c.secreto}"
            Http.cliente.newCall(Request.Builder().url(url).get().build()).execute().use { r ->
                when {
                    // 204 means the phone has not delivered anything yet, so keep polling with the
                    // same code.
                    r.code == 204 -> return@use Respuesta.Esperando
                    // 404 and 403 both count as expired, and the caller has to ask for a new code.
                    r.code == 404 -> return@use Respuesta.Caducado
                    r.code == 403 -> return@use Respuesta.Caducado
                    !r.isSuccessful -> return@use Respuesta.SinRed
                }
                val o = Http.json.parseToJsonElement(r.body?.string() ?: "").jsonObject
                fun campo(clave: String) = o[clave]?.jsonPrimitive?.content ?: ""
                val url = campo("url")
                // A 2xx reply without a url or token is treated as a failure, not as a partial
                // session.
                if (url.isBlank() || campo("token").isBlank()) return@use Respuesta.SinRed
                Respuesta.Lista(
                    Sesion(
                        servidor = Servidor(url = url, nombre = campo("servidor").ifBlank { url }, identidad = url, tipo = TipoServidor.EMBY),
                        usuarioId = campo("usuarioId"), usuario = campo("usuario"), token = campo("token"),
                    ),
                )
            }
        }.getOrElse { Respuesta.SinRed }
    }

    /**
     * Genera el QR (zxing) como bitmap. El lado en píxeles. Nivel M de corrección, margen 1.
     */
    fun qr(texto: String, lado: Int): Bitmap {
        val matriz = QRCodeWriter().encode(
            texto, BarcodeFormat.QR_CODE, lado, lado,
            mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M, EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8"),
        )
        // RGB_565 has no alpha channel, which is enough for pure black and white modules.
        val bmp = Bitmap.createBitmap(lado, lado, Bitmap.Config.RGB_565)
        val pixeles = IntArray(lado * lado)
        for (y in 0 until lado) {
            val fila = y * lado
            for (x in 0 until lado) {
                // The matrix is read as [x, y], while the array is row-major. With lado 4, the
                // point x=1, y=2 lands at index 2*4+1 = 9.
                pixeles[fila + x] = if (matriz[x, y]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
            }
        }
        bmp.setPixels(pixeles, 0, lado, 0, 0, lado, lado)
        return bmp
    }

    private val TIPO_JSON = "application/json; charset=utf-8".toMediaType()
}
