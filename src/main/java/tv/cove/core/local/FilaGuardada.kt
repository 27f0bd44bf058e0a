package tv.cove.core.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Una fila, serializada. */
@Entity(tableName = "filas")
data class FilaGuardada(
    @PrimaryKey val clave: String,
    val titulo: String,
    val ids: String,
    val guardada: Long,
)
