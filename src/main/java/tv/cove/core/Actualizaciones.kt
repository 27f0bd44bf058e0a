package tv.cove.core

import android.content.Context
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import tv.cove.core.red.Http

/**
 * Comprueba si hay una versión nueva del APK instalado, comparando su propio
 * `versionCode` con el que publica el fichero de versiones remoto.
 */
object Actualizaciones {

    data class Novedad(
        val versionCode: Int,
        val versionName: String,
        val url: String,
        val notas: String,
        val obligatoria: Boolean,
    )

    /** Null si todo va al día, si no hay red, o si el fichero remoto está mal formado:
     *  para el usuario esos tres casos son lo mismo, seguir donde estaba. */
    suspend fun comprueba(
        urlVersiones: String,
        versionInstalada: Int,
        contexto: Context? = null,
    ): Novedad? {
        return try {
            val raiz = Http.pideJson(Http.url(urlVersiones), Http.cabeceraAutorizacion("Cove", "actualizaciones", Sesiones.versionApp)).jsonObject

            val disponible = raiz["versionCode"].texto()?.toIntOrNull() ?: return null
            if (contexto != null) {
                // Se apunta aunque no haya novedad, para saber qué leyó el móvil.
                Fallos.apunta(contexto, "actualizacion: instalada=$versionInstalada disponible=$disponible")
            }

            if (disponible <= versionInstalada) {
                null
            } else {
                val minima = raiz["minimaSoportada"].texto()?.toIntOrNull() ?: 0
                val marcadaObligatoria = raiz["obligatoria"].texto().toBoolean()
                val versionName = raiz["versionName"].texto() ?: ""
                Novedad(
                    versionCode = disponible,
                    versionName = versionName,
                    url = raiz["url"].texto() ?: return null,
                    notas = raiz["notas"].texto().orEmpty(),
                    obligatoria = marcadaObligatoria || versionInstalada < minima,
                )
            }
        } catch (error: Throwable) {
            // Cancelada no es fallida: quien llama se entera de que se canceló.
            if (error is CancellationException) throw error
            // Que conste que la comprobación falló.
            if (contexto != null) Fallos.apunta(contexto, "actualizacion: no se pudo comprobar · $error")
            null
        }
    }
}

private fun JsonElement?.texto(): String? = this?.jsonPrimitive?.content
