package tv.cove.core.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Los segmentos de una ficha. */
@Entity(tableName = "segmentos")
data class SegmentosGuardados(
    @PrimaryKey val clave: String,
    val temporadaClave: String,
    val lista: String,
    val cuando: Long,
)
