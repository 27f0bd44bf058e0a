package tv.cove.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.Request
import tv.cove.core.modelo.Sesion
import tv.cove.core.red.Http

/**
 * Mide la velocidad real de la conexión descargando del propio servidor (su endpoint
 * `/emby/Playback/BitrateTest`) y la transforma en un bitrate sostenible y desde ahí en un nivel.
 *
 * Primero se hace una descarga de calentamiento que no cuenta en la medida, y luego cuatro
 * descargas concurrentes con un tope de tiempo común.
 */
object PruebaConexion {

    /** Lo medido: la velocidad (Mbps) y si la medición merece fiarse. */
    data class Resultado(
        /** Megabits por segundo medidos, sin aplicar ningún margen. */
        val megabitsPorSegundo: Double,
        /** Cuántos MB se pudieron descargar durante la ventana de medición. */
        val megasDescargados: Int,
        /** `true` si la medición terminó con datos válidos; si no, hubo fallo. */
        val valido: Boolean,
    )

    /** MB de la descarga de calentamiento, que no cuenta en la medida. */
    private const val CALENTAMIENTO_MB = 1

    /** Descargas en paralelo durante la medición real. */
    private const val FLUJOS = 4

    /** MB que pide cada flujo. */
    private const val MB_POR_FLUJO = 4

    /** Tiempo máximo de cada fase de descarga. */
    private const val TOPE_MS = 8_000L

    /** Fracción de la velocidad medida que se da por sostenible. */
    private const val MARGEN = 0.40

    /** Fracción del enlace negociado con la red que se da por sostenible. */
    private const val MARGEN_ENLACE = 0.65

    /**
     * Mide la velocidad descargando del servidor. Avisa por [alAvanzar], en el contexto principal,
     * con "preparando" durante el calentamiento y "midiendo" durante la descarga real.
     */
    suspend fun mide(
        sesion: Sesion,
        alAvanzar: (etapa: String) -> Unit = {},
    ): Resultado = withContext(Dispatchers.IO) {
        avisa(alAvanzar, "preparando")
        // Calentamiento: 1 flujo, 1 MB, descartado de las muestras.
        val calentamiento = descarga(sesion, megas = CALENTAMIENTO_MB, finNs = System.nanoTime() + TOPE_MS * 1_000_000L)
        // If the warm-up reads nothing, the server is treated as unreachable and the measurement
        // is skipped.
        if (calentamiento.third <= 0L) return@withContext Resultado(0.0, 0, valido = false)

        avisa(alAvanzar, "midiendo")
        // A single deadline is shared by all four streams, so none can stretch the measurement
        // past the common cutoff.
        val finNs = System.nanoTime() + TOPE_MS * 1_000_000L
        val flujos = coroutineScope {
            (1..FLUJOS).map {
                async { descarga(sesion, megas = MB_POR_FLUJO, finNs = finNs) }
            }.awaitAll()
        }
        // Streams with -1 (failed) or 0 bytes are dropped. The rest still yield a result even if
        // some failed.
        val validos = flujos.filter { it.third > 0L }
        if (validos.isEmpty()) return@withContext Resultado(0.0, 1, valido = false)

        val totalBytes = validos.sumOf { it.third }
        // The span runs from the earliest first byte to the latest end across streams, so
        // connection setup before the first byte never counts toward the time.
        val desde = validos.minOf { it.first }
        val hasta = validos.maxOf { it.second }
        val ms = (hasta - desde) / 1_000_000L
        if (ms <= 0L) return@withContext Resultado(0.0, 1, valido = false)

        // Divides bits by the span in seconds. For example, 16,000,000 bytes over 2,000 ms gives
        // 128,000,000 bits / 2 s = 64 Mbps.
        val mbps = totalBytes * 8.0 / 1_000_000 / (ms / 1_000.0)
        // Rounds up: 2,500,000 bytes reports 3 MB, and exactly 4,000,000 reports 4.
        val totalMb = ((totalBytes + 999_999L) / 1_000_000L).toInt()
        Resultado(mbps, megasDescargados = totalMb, valido = true)
    }

    /**
     * Switching to Main lets the callback touch the UI even though the measurement runs on IO.
     */
    private suspend fun avisa(alAvanzar: (String) -> Unit, etapa: String) = withContext(Dispatchers.Main) {
        alAvanzar(etapa)
    }

    private fun peticion(sesion: Sesion, megas: Int): Request {
        val url = Http.url(
            sesion.servidor.url.trimEnd('/'),
            arrayOf("emby", "Playback", "BitrateTest"),
            mapOf("Size" to (megas * 1_000_000L).toString()),
        )
        return Request.Builder()
            .url(url)
            .header("X-Emby-Token", sesion.token)
            .get()
            .build()
    }

    // Devuelve (primer byte en ns, fin en ns, bytes leídos); los bytes son -1 si la descarga falla.
    private fun descarga(sesion: Sesion, megas: Int, finNs: Long): Triple<Long, Long, Long> {
        return try {
            Http.cliente.newCall(peticion(sesion, megas)).execute().use { resp ->
                if (!resp.isSuccessful) return Triple(0L, 0L, -1L)
                val buffer = ByteArray(64 * 1024)
                var leidos = 0L
                var primero = 0L
                resp.body?.byteStream()?.use { input ->
                    while (true) {
                        val r = input.read(buffer)
                        if (r < 0) break
                        // Zero marks that no byte has arrived yet. The first chunk starts the
                        // stream's clock.
                        if (primero == 0L) primero = System.nanoTime()
                        leidos += r
                        // The deadline is checked after counting the chunk, so the chunk that
                        // crosses the cutoff is still included.
                        if (System.nanoTime() > finNs) break
                    }
                }
                Triple(primero, System.nanoTime(), leidos)
            }
        } catch (error: Throwable) {
            Triple(0L, 0L, -1L)
        }
    }

    fun bitrateSostenidoMbps(r: Resultado, enlaceMbps: Int? = null): Int {
        val desdeMedida = r.megabitsPorSegundo * MARGEN
        // A missing or non-positive link speed is ignored, so only the measured value limits the
        // result.
        val desdeLink = if (enlaceMbps != null && enlaceMbps > 0) {
            enlaceMbps * MARGEN_ENLACE
        } else Double.MAX_VALUE
        // Tomamos lo más conservador de las dos estimaciones: si la medida dice 360 Mbps
        // (≈ 144 Mbps con el 40 %) y el enlace anuncia 300 (≈ 195 Mbps con el 65 %), se queda
        // con 144.
        return minOf(desdeMedida, desdeLink).toInt()
    }

    /**
     * Thresholds are inclusive. 80 is EXCELENTE, 79 is BUENA, and 15 is BAJA.
     */
    fun nivel(mbpsSostenidos: Int): Nivel = when {
        mbpsSostenidos >= 80 -> Nivel.EXCELENTE
        mbpsSostenidos >= 40 -> Nivel.BUENA
        mbpsSostenidos >= 16 -> Nivel.MEDIA
        else -> Nivel.BAJA
    }

    enum class Nivel { BAJA, MEDIA, BUENA, EXCELENTE }
}
