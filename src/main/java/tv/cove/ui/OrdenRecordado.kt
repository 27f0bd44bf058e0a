/*
 * Remembers each library's sort order and last opened category in one private SharedPreferences
 * file. Values are saved under keys built from the library id and stored as enum names. Reading
 * them back with valueOf turns unknown names into the default order or into null.
 */
package tv.cove.ui

import android.content.Context
import tv.cove.core.modelo.Categoria
import tv.cove.core.servidor.Orden

/**
 * La ordenación se recuerda **por biblioteca**, igual que la última categoría abierta en cada una.
 */
object OrdenRecordado {

    private const val FICHERO = "orden_bibliotecas"
    /**
     * Returned when nothing is stored, or when the stored name matches no Orden constant.
     */
    val PREDETERMINADO = Orden.FECHA_ANADIDO

    fun de(contexto: Context, bibliotecaId: String?): Orden {
        val guardado = contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
            .getString(clave(bibliotecaId), null) ?: return PREDETERMINADO
        // valueOf throws for a name that matches no constant. runCatching turns that into the
        // default instead of a crash.
        return runCatching { Orden.valueOf(guardado) }.getOrDefault(PREDETERMINADO)
    }

    fun recuerda(contexto: Context, bibliotecaId: String?, orden: Orden) {
        contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
            .edit().putString(clave(bibliotecaId), orden.name).apply()
    }

    /** Qué categoría era la última abierta en esta biblioteca, o `null` si no hay ninguna guardada. */
    fun categoriaDe(contexto: Context, bibliotecaId: String?): Categoria? {
        val guardada = contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE)
            .getString(claveCategoria(bibliotecaId), null) ?: return null
        return runCatching { Categoria.valueOf(guardada) }.getOrNull()
    }

    fun recuerdaCategoria(contexto: Context, bibliotecaId: String?, categoria: Categoria?) {
        val editor = contexto.getSharedPreferences(FICHERO, Context.MODE_PRIVATE).edit()
        val clave = claveCategoria(bibliotecaId)
        // Passing null deletes the entry, so categoriaDe will return null for this library.
        if (categoria == null) editor.remove(clave) else editor.putString(clave, categoria.name)
        editor.apply()
    }

    /**
     * The "cat_" prefix keeps category keys apart from order keys in the same file. For example,
     * id "b1" gives order key "b1" and category key "cat_b1".
     */
    private fun claveCategoria(bibliotecaId: String?): String = "cat_${bibliotecaId ?: "_sin_id"}"

    /**
     * Every library with a null id shares the single "_sin_id" entry.
     */
    private fun clave(bibliotecaId: String?): String = bibliotecaId ?: "_sin_id"
}
