package tv.cove.core

import android.content.Context

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion

/**
 * Las fuentes guardadas: una por servidor y usuario, recordadas cada vez que se guarda una sesión,
 * para volver a entrar sin escribir la clave mientras el servidor acepte su token.
 */
object Fuentes {

    @Serializable
    data class Fuente(
        val id: String,
        val servidor: Servidor,
        val usuarioId: String,
        val usuario: String,
        /** Null cuando el servidor dejó de aceptarlo: hay que volver a pedir la clave. */
        val token: String?,
    ) {
        val url: String get() = servidor.url
        val nombreServidor: String get() = servidor.nombre
    }

    private val json = Json { ignoreUnknownKeys = true }
    private const val FICHERO = "fuentes"
    private const val K_FUENTES = "fuentes"

    fun todos(contexto: Context): List<Fuente> {
        val guardadas = prefs(contexto).getString(K_FUENTES, null) ?: return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(Fuente.serializer()), guardadas) }
            .getOrDefault(emptyList())
    }

    fun hayAlguno(contexto: Context): Boolean = todos(contexto).isNotEmpty()

    /** Recuerda la sesión como fuente; la de mismo servidor y usuario se sustituye y pasa delante. */
    fun recuerda(contexto: Context, sesion: Sesion) {
        val fuente = Fuente(
            id = "${sesion.servidor.url.trimEnd('/')}|${sesion.usuarioId}",
            servidor = sesion.servidor,
            usuarioId = sesion.usuarioId,
            usuario = sesion.usuario,
            token = sesion.token,
        )
        escribe(contexto, listOf(fuente) + todos(contexto).filter { it.id != fuente.id })
    }

    /** El token de esa fuente ya no vale: se olvida y queda a la espera de la clave. */
    fun caduca(contexto: Context, id: String) {
        escribe(contexto, todos(contexto).map { if (it.id == id) it.copy(token = null) else it })
    }

    private fun escribe(contexto: Context, fuentes: List<Fuente>) {
        prefs(contexto).edit()
            .putString(K_FUENTES, json.encodeToString(ListSerializer(Fuente.serializer()), fuentes)).apply()
    }

    private fun prefs(contexto: Context) = contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
}
