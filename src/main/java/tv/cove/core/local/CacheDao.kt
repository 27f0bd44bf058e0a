/*
 * Declares the Room queries for the local cache. Rows are looked up by exact key or key prefix,
 * fichas by a list of keys, and segmentos by key or by season key. Each table can also be purged
 * by age. Every insert replaces any existing row with the same primary key, so saving again
 * overwrites it.
 */
package tv.cove.core.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface CacheDao {

    @Query("SELECT * FROM filas WHERE clave = :clave")
    suspend fun fila(clave: String): FilaGuardada?

    @Query("SELECT * FROM filas WHERE clave LIKE :prefijo || '%'")
    suspend fun filasDe(prefijo: String): List<FilaGuardada>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardaFila(fila: FilaGuardada)

    /**
     * Keys with no stored ficha are simply missing from the result, and without ORDER BY the rows
     * need not follow the order of claves.
     */
    @Query("SELECT * FROM fichas WHERE clave IN (:claves)")
    suspend fun fichas(claves: List<String>): List<FichaGuardada>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardaFichas(fichas: List<FichaGuardada>)

    @Query("DELETE FROM filas WHERE guardada < :antesDe")
    suspend fun limpiaFilas(antesDe: Long)

    @Query("DELETE FROM fichas WHERE guardada < :antesDe")
    suspend fun limpiaFichas(antesDe: Long)

    @Query("SELECT * FROM segmentos WHERE clave = :clave")
    suspend fun segmentos(clave: String): SegmentosGuardados?

    @Query("SELECT * FROM segmentos WHERE temporadaClave = :clave ORDER BY clave")
    suspend fun segmentosDeTemporada(clave: String): List<SegmentosGuardados>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardaSegmentos(segmentosGuardados: SegmentosGuardados)

    @Query("DELETE FROM segmentos WHERE cuando < :antesDe")
    suspend fun limpiaSegmentos(antesDe: Long)

    /** Vacía toda la caché local (filas, fichas, segmentos). */
    @Transaction
    suspend fun borraTodo() {
        // Long.MAX_VALUE makes each age filter match every row, and Transaction commits the three
        // deletes together.
        limpiaFilas(Long.MAX_VALUE)
        limpiaFichas(Long.MAX_VALUE)
        limpiaSegmentos(Long.MAX_VALUE)
    }
}
