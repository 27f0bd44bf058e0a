package tv.cove.core.cuenta

import android.content.Context
import kotlinx.serialization.json.Json

/** Guarda la cuenta abierta en el aparato y dice con qué servicio hablar. */
object Cuentas {

    /** Servicio de cuentas en uso; por defecto, las cuentas locales del aparato. */
    @Volatile
    var servicio: ServicioCuentas = CuentasEnElAparato

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private const val FICHERO = "cuenta"
    private const val K_CUENTA = "cuenta"

    /** Sesión abierta ahora mismo; nula significa que nadie ha entrado. */
    @Volatile
    var actual: Cuenta? = null
        private set

    /** Recupera la cuenta guardada. */
    fun recupera(contexto: Context): Cuenta? {
        // The in-memory session takes priority, so the preferences are read only while actual is
        // null, which is at first use or after cierra.
        actual?.let { return it }
        val guardada = contexto.prefs().getString(K_CUENTA, null) ?: return null
        // A stored value that no longer decodes gives null rather than throwing, and it stays in
        // the preferences.
        return runCatching { json.decodeFromString(Cuenta.serializer(), guardada) }
            .getOrNull()
            ?.also { actual = it }
    }

    fun guarda(contexto: Context, cuenta: Cuenta) {
        // Memory is updated at once, while apply() writes the preferences in the background.
        actual = cuenta
        contexto.prefs().edit().putString(K_CUENTA, json.encodeToString(Cuenta.serializer(), cuenta)).apply()
    }

    fun cierra(contexto: Context) {
        actual = null
        contexto.prefs().edit().remove(K_CUENTA).apply()
    }

    private fun Context.prefs() =
        getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
}
