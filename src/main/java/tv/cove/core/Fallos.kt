package tv.cove.core

import android.content.Context
import android.os.Build
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Red de seguridad de último recurso: si la app llega a caerse de verdad,
 * deja la traza guardada para poder enseñarla después.
 *
 * No sustituye a capturar los errores en cada sitio; esto solo recoge lo
 * que se escapó de todos. Usa un solo fichero de preferencias y guarda el
 * texto tal cual salió, sin interpretarlo.
 */
object Fallos {

    private const val FICHERO = "fallo"
    private const val K_DETALLE = "detalle"
    private const val K_CUANDO = "cuando"
    private const val K_RASTRO = "rastro"

    /** Cuántas líneas conserva el rastro como máximo. */
    private const val LINEAS = 20

    /**
     * Enchufa la red. Cualquier caída que ocurra antes de instalarla se
     * pierde sin dejar traza.
     */
    fun instala(contexto: Context) {
        // The previous handler is captured before replacing it so every crash is still passed on
        // to it. Installing twice chains this handler onto itself and saves each crash twice.
        val anterior = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { hilo, error ->
            // Si guardar falla, no dejamos que eso impida pasar la caída
            // al manejador anterior.
            runCatching { guarda(contexto, error) }
            // When there was no previous handler, nothing runs after saving and the thread simply
            // ends.
            anterior?.uncaughtException(hilo, error)
        }
    }

    private fun guarda(contexto: Context, error: Throwable) {
        // use() closes and flushes the PrintWriter before toString() reads the buffer.
        val traza = StringWriter().also { w -> PrintWriter(w).use { error.printStackTrace(it) } }.toString()
        // Recortado a 3000 caracteres.
        val detalle = "Cove ${Sesiones.versionApp}\n" +
            "${Build.MANUFACTURER} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} " +
            "(API ${Build.VERSION.SDK_INT})\n\n" +
            traza.take(3000)
        contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).edit()
            .putString(K_DETALLE, detalle)
            .putLong(K_CUANDO, System.currentTimeMillis())
            .commit() // commit, no apply: el proceso muere justo después.
    }

    /** La última caída guardada, o null si no hay ninguna. */
    fun ultimo(contexto: Context): String? =
        contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).getString(K_DETALLE, null)

    /** Borra la última caída guardada; el rastro queda. */
    fun olvida(contexto: Context) {
        contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).edit().remove(K_DETALLE).remove(K_CUANDO).apply()
    }

    /**
     * Añade un apunte con la hora al rastro permanente, que conserva solo
     * las últimas LINEAS líneas. Cualquier error al guardar se ignora.
     */
    fun apunta(contexto: Context, texto: String) {
        runCatching {
            val p = contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
            // The hour has no date, so entries from different days cannot be told apart.
            val hora = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                .format(Date())
            // Se leen las líneas ya guardadas, se añade la nueva al final y
            // se recorta al tope.
            val existentes = (p.getString(K_RASTRO, "") ?: "").lines().filter { it.isNotBlank() }
            // With 20 lines stored, adding one gives 21, and takeLast keeps the newest 20,
            // dropping the oldest.
            val nuevas = (existentes + "$hora  $texto").takeLast(LINEAS)
            p.edit().putString(K_RASTRO, nuevas.joinToString("\n")).apply()
        }
    }

    /**
     * Lo apuntado hasta ahora, o vacío si no hay nada. A diferencia de
     * ultimo(), el rastro solo lo vacía borraRastro().
     */
    fun rastro(contexto: Context): String =
        contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).getString(K_RASTRO, "") ?: ""

    /** Vacía el rastro. */
    fun borraRastro(contexto: Context) {
        contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).edit().remove(K_RASTRO).apply()
    }
}
