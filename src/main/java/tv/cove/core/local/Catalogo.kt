package tv.cove.core.local

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Sesion
import tv.cove.core.servidor.ServidorMedia

/**
 * La cara local del catálogo: pinta al instante lo último guardado de cada fila y luego la
 * refresca contra el servidor, guardando lo nuevo en la base local.
 */
class Catalogo(
    contexto: Context,
    private val servidor: ServidorMedia,
    private val sesion: Sesion
) {
    private val dao = BaseLocal.de(contexto).cache()
    private val idServidor = sesion.servidor.url

    /**
     * Una fila: pinta la caché si hay y después manda el [pedir]; al llegar, repinta si cambió
     * y la guarda.
     */
    suspend fun fila(
        seccion: String,
        titulo: String,
        pedir: suspend () -> List<Ficha>,
        alPintar: (List<Ficha>, Boolean) -> Unit,
    ) {
        val clave = "$idServidor|$seccion"
        val guardado = withContext(Dispatchers.IO) { leeFila(clave) }
        if (guardado.isNotEmpty()) alPintar(guardado, true)
        // A failed request or an empty answer leaves the cached copy on screen and the cache
        // untouched, so a bad refresh never wipes a good row.
        val fresco = runCatching { pedir() }.getOrNull() ?: return
        if (fresco.isEmpty()) return
        // The cached copy was already painted, so the fresh list is repainted only when the id
        // order differs; a change in other fields with the same ids is not repainted, though it is
        // still saved below.
        if (guardado.map { it.id } != fresco.map { it.id }) alPintar(fresco, false)
        withContext(Dispatchers.IO) { guarda(clave, titulo, fresco) }
    }

    /** Lee de la caché local una fila, sin tocar el servidor. */
    suspend fun leeGuardada(seccion: String): List<Ficha> =
        withContext(Dispatchers.IO) { leeFila("$idServidor|$seccion") }

    /** Guarda a mano una fila ya armada. */
    suspend fun guardaFila(seccion: String, titulo: String, fichas: List<Ficha>) {
        if (fichas.isEmpty()) return
        withContext(Dispatchers.IO) { guarda("$idServidor|$seccion", titulo, fichas) }
    }

    suspend fun filasGuardadas(): List<Pair<String, List<Ficha>>> =
        withContext(Dispatchers.IO) {
            // The prefix ends in "|" so one server's rows never match another server whose address
            // merely starts the same.
            dao.filasDe("$idServidor|").mapNotNull { f ->
                val fichas = leeFila(f.clave)
                if (fichas.isEmpty()) null else f.titulo to fichas
            }
        }

    private suspend fun leeFila(clave: String): List<Ficha> {
        val f = dao.fila(clave) ?: return emptyList()
        val ids = f.ids.split(',').filter { it.isNotBlank() }
        if (ids.isEmpty()) return emptyList()
        // Items are keyed by server plus id, so the same id from two servers never collides; the
        // row itself stores bare ids joined by commas.
        val porId = dao.fichas(ids.map { "$idServidor|$it" }).associateBy { it.id }
        // This keeps the row's saved order; ids whose item was purged or never stored are skipped
        // instead of failing.
        return ids.mapNotNull { porId[it]?.let { g -> g.aFicha() } }
    }

    private suspend fun guarda(clave: String, titulo: String, fichas: List<Ficha>) {
        dao.guardaFichas(fichas.map { it.aGuardada(idServidor) })
        dao.guardaFila(
            FilaGuardada(
                clave,
                titulo,
                fichas.joinToString(",") { it.id },
                System.currentTimeMillis()
            )
        )
    }

    /**
     * Purga lo que lleva un mes sin verse: limpia filas y fichas viejas, para que la base local
     * no crezca sola. Los fallos se ignoran.
     */
    suspend fun limpia() {
        withContext(Dispatchers.IO) {
            // Example: 30 days is 2,592,000,000 ms, so anything last seen before now minus that is
            // removed.
            val corte = System.currentTimeMillis() - CADUCIDAD_MS
            runCatching {
                dao.limpiaFilas(corte)
                dao.limpiaFichas(corte)
            }
        }
    }

    companion object {
        /** Treinta días sin verse */
        private const val CADUCIDAD_MS = 30L * 24 * 60 * 60 * 1000
    }
}
