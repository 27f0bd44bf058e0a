package tv.cove.core

import android.content.Context
import android.os.Build

import java.util.UUID

import kotlinx.serialization.json.Json

import tv.cove.core.modelo.Servidor
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoServidor
import tv.cove.core.servidor.ServidorMedia
import tv.cove.core.servidor.Servidores

/** La sesión abierta en el servidor multimedia y el cliente con que se le habla. */
object Sesiones {

    private val json = Json { ignoreUnknownKeys = true }
    private const val FICHERO = "sesion"
    private const val K_SESION = "sesion"
    private const val K_DISPOSITIVO = "dispositivo"

    /** Versión de la app, la que se anuncia al servidor. */
    var versionApp: String = ""
        private set

    @Volatile
    var actual: Sesion? = null
        private set

    @Volatile
    private var cliente: ServidorMedia? = null

    fun inicia(version: String) {
        versionApp = version
    }

    /** La sesión abierta, leída de lo guardado si aún no está en memoria; null si no hay. */
    fun recupera(contexto: Context): Sesion? {
        actual?.let { return it }
        val guardada = prefs(contexto).getString(K_SESION, null) ?: return null
        val sesion = runCatching { json.decodeFromString(Sesion.serializer(), guardada) }.getOrNull() ?: return null
        cliente = Servidores.crear(sesion.servidor, nombreDispositivo(), idDispositivo(contexto), versionApp)
        actual = sesion
        return sesion
    }

    /** Abre la sesión con su cliente, la guarda y la recuerda como fuente. */
    fun guarda(contexto: Context, servidor: ServidorMedia, sesion: Sesion) {
        cliente = servidor
        actual = sesion
        prefs(contexto).edit().putString(K_SESION, json.encodeToString(Sesion.serializer(), sesion)).apply()
        Fuentes.recuerda(contexto, sesion)
    }

    /** Cierra la sesión abierta; la fuente sigue guardada. */
    fun cierra(contexto: Context) {
        actual = null
        cliente = null
        prefs(contexto).edit().remove(K_SESION).apply()
    }

    /**
     * Vuelve a entrar con el token de una fuente guardada. Null sin token; si el servidor ya no lo
     * acepta, su error se lanza.
     */
    suspend fun reanuda(contexto: Context, fuente: Fuentes.Fuente): Sesion? {
        val token = fuente.token ?: return null
        val sesion = Sesion(fuente.servidor, fuente.usuarioId, fuente.usuario, token)
        val servidor = Servidores.crear(sesion.servidor, nombreDispositivo(), idDispositivo(contexto), versionApp)
        servidor.bibliotecas(sesion)
        guarda(contexto, servidor, sesion)
        return sesion
    }

    /** El cliente del servidor de la sesión abierta. */
    fun servidor(): ServidorMedia = cliente ?: throw IllegalStateException("No hay sesión abierta")

    fun crearServidor(contexto: Context, url: String, tipo: TipoServidor, nombre: String = url): ServidorMedia =
        Servidores.crear(Servidor(url, nombre, url, tipo), nombreDispositivo(), idDispositivo(contexto), versionApp)

    fun nombreDispositivo(): String = listOfNotNull(Build.MANUFACTURER, Build.MODEL)
        .joinToString(" ").trim().ifBlank { "Android TV" }

    /** Identificador estable de esta instalación. */
    fun idDispositivo(contexto: Context): String {
        val prefs = prefs(contexto)
        prefs.getString(K_DISPOSITIVO, null)?.let { return it }
        val nuevo = UUID.randomUUID().toString()
        prefs.edit().putString(K_DISPOSITIVO, nuevo).apply()
        return nuevo
    }

    private fun prefs(contexto: Context) = contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
}
