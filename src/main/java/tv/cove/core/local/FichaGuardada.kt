package tv.cove.core.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Una ficha aplanada. */
@Entity(tableName = "fichas")
data class FichaGuardada(
    @PrimaryKey val clave: String, // servidor|id
    val servidor: String,
    val id: String,
    val titulo: String,
    val tipo: String,
    val anio: Int?,
    val sinopsis: String?,
    val duracionMs: Long?,
    val posicionMs: Long,
    val vista: Boolean,
    val imagenPrincipalId: String?,
    val imagenFondoId: String?,
    val serieId: String?,
    val serieTitulo: String?,
    val temporada: Int?,
    val episodio: Int?,
    val guardada: Long,
)
