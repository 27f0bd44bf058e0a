/*
 * Provides one shared Room database for the whole process over the filas, fichas and segmentos
 * tables. It is built lazily on the first call to de, and its queries are reached through cache().
 */
package tv.cove.core.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * La caché local: una base SQLite con Room. Guarda filas, fichas y segmentos.
 */
@Database(
    entities = [FilaGuardada::class, FichaGuardada::class, SegmentosGuardados::class],
    version = 4,
    exportSchema = false,
)
abstract class BaseLocal : RoomDatabase() {

    abstract fun cache(): CacheDao

    companion object {
        /**
         * Volatile lets threads reading outside the lock see an instance that another thread
         * finished building inside it.
         */
        @Volatile
        private var instancia: BaseLocal? = null

        fun de(contexto: Context): BaseLocal =
            instancia ?: synchronized(this) {
                // Checking again inside the lock stops two threads that both saw null from
                // building two databases. A version change drops and recreates the tables, losing
                // cached data.
                instancia ?: Room.databaseBuilder(
                    contexto.applicationContext,
                    BaseLocal::class.java,
                    "cove.db",
                ).fallbackToDestructiveMigration()
                    .build()
                    .also { instancia = it }
            }
    }
}
