package tv.cove.core.segmentos

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import tv.cove.core.Fallos
import tv.cove.core.local.BaseLocal
import tv.cove.core.local.CacheDao
import tv.cove.core.local.SegmentosGuardados
import tv.cove.core.modelo.DatosSegmentos
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Segmento
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoSegmento

/**
 * Saltos: intro, resumen y créditos, con caché por capítulo y saneado.
 *
 * Cada [Segmento] es "[inicioMs, finMs) no interesa verlo".
 *
 *  - **Caché**: los segmentos se guardan por capítulo con fecha. Un acierto vale treinta días;
 *    uno vacío se relee pasado un día.
 *  - **Cascada de orígenes**: se pide a cada fuente por orden y la primera que traiga algo gana
 *    (ver [Fuentes]).
 *  - **Saneado**: se descarta lo imposible antes de fiarse: fin ≤ inicio, arranque negativo o más
 *    allá del final, o una intro de duración disparatada frente al resto de la temporada. Ante
 *    duda se descarta: es preferible no saltar a saltarse algo que no toca.
 *  - **Mediana**: la mediana de las intros ya guardadas de la misma temporada acota las nuevas.
 */
object Segmentos {

    /** Cuánto vale un acierto en caché. */
    private const val CADUCA_MS = 30L * 24 * 60 * 60 * 1000

    /** Un vacío se relee antes: puede que algún servicio reciba el capítulo mañana. */
    private const val CADUCA_VACIO_MS = 24L * 60 * 60 * 1000

    /** Tolerancia ante el JSON que llegue adobado de más. */
    internal val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /** Serializador de listas de segmentos, tal como se guardan en la caché. */
    internal val comoLista = ListSerializer(Segmento.serializer())

    /**
     * Los segmentos válidos del [ficha], desde la caché o, si falta o caducó, de la cascada saneada.
     * Sin duración conocida se trata como 0.
     */
    suspend fun de(
        contexto: Context,
        sesion: Sesion,
        ficha: Ficha,
        datos: DatosSegmentos,
    ): List<Segmento> = withContext(Dispatchers.IO) {
        val cache = BaseLocal.de(contexto).cache()
        // The key includes the server, so the same id on another server does not share an entry.
        val clave = "${sesion.servidor}|${ficha.id}"
        val guardados = cache.segmentos(clave)
        if (guardados != null) {
            // A corrupt cached entry decodes as empty, so it falls under the short expiry and gets
            // rebuilt instead of failing.
            val segmentos = runCatching { json.decodeFromString(comoLista, guardados.lista) }
                .getOrElse { emptyList() }
            val edad = System.currentTimeMillis() - guardados.cuando
            // An empty or unreadable list expires after one day, and any other after thirty, so a
            // chapter no source knew yet gets asked again soon.
            val vale = edad < if (segmentos.isEmpty()) CADUCA_VACIO_MS else CADUCA_MS
            if (vale) {
                Fallos.apunta(contexto, "segmentos T${ficha.temporada}E${ficha.episodio} de lo guardado: ${segmentos.size} (hace ${edad / 60000} min)")
                return@withContext segmentos
            }
        }

        val duracionMs = ficha.duracionMs ?: 0L
        Fallos.apunta(contexto, "segmentos T${ficha.temporada}E${ficha.episodio} dur=${duracionMs / 1000}s caps=${datos.capitulos.size} " +
            "tmdb=${datos.tmdb} tvdb=${datos.tvdb} imdb=${datos.imdb}")

        // Cascada: la primera fuente que traiga algo gana el capítulo entero.
        var origen = "capitulos"
        // Each source is only asked if every one before it returned nothing. The source order sets
        // which one wins.
        var crudos = Fuentes.capitulos(datos.capitulos)
        if (crudos.isEmpty()) {
            origen = "theintrodb"
            crudos = Fuentes.theIntroDb(datos, ficha.temporada, ficha.episodio)
        }
        if (crudos.isEmpty()) {
            origen = "introdb.app"
            crudos = Fuentes.introDbApp(datos, ficha.temporada, ficha.episodio)
        }
        if (crudos.isEmpty()) {
            origen = "aniskip"
            crudos = Fuentes.aniSkip(contexto, datos, ficha.temporada, ficha.episodio)
        }

        // Saneado contra la mediana de temporada.
        val mediana = medianaDe(cache, sesion, ficha)
        // The result is sanitised after the cascade, so a source whose segments are all discarded
        // still wins and leaves the chapter empty.
        val buenos = sanea(crudos, duracionMs, mediana)
        Fallos.apunta(contexto, "  $origen -> ${crudos.size} crudos, ${buenos.size} buenos" +
            (if (mediana != null) " (mediana ${mediana / 1000}s)" else "") +
            buenos.joinToString("") { " [${it.tipo} ${it.inicioMs / 1000}-${it.finMs / 1000}s]" })

        // Se recuerda el resultado final, vacío o no, para caducar cuando toque.
        cache.guardaSegmentos(
            SegmentosGuardados(clave, claveTemporada(sesion, ficha), json.encodeToString(comoLista, buenos), System.currentTimeMillis())
        )
        buenos
    }

    /** "servidor|serie|temporada": el ámbito de la mediana de intros. */
    internal fun claveTemporada(sesion: Sesion, ficha: Ficha) =
        "${sesion.servidor}|${ficha.serieId ?: ficha.id}|${ficha.temporada ?: 0}"

    /**
     * La duración de intro habitual de la temporada, si hay muestra de sobra: con menos de tres
     * episodios con intro guardada, no hay mediana.
     */
    internal suspend fun medianaDe(cache: CacheDao, sesion: Sesion, ficha: Ficha): Long? {
        // Only the first intro of each cached chapter counts, and entries that fail to decode are
        // skipped instead of failing the whole median.
        val intros = cache.segmentosDeTemporada(claveTemporada(sesion, ficha)).mapNotNull { guardados ->
            runCatching { json.decodeFromString(comoLista, guardados.lista) }.getOrNull()
                ?.firstOrNull { it.tipo == TipoSegmento.INTRO }?.let { it.finMs - it.inicioMs }
        }.sorted()
        // Upper median: the element at index size/2 of the sorted durations, so with four intros
        // of 80, 85, 90 and 300 s it takes 90 s; with fewer than three samples one stray value
        // would set the bar.
        return if (intros.size >= 3) intros[intros.size / 2] else null
    }

    /**
     * Lo que se puede fiar: rango coherente y posición acorde al tipo, con la intro además
     * comparada contra la mediana de la temporada. Tirar de más va bien; colar una intro de 600
     * segundos, no.
     */
    internal fun sanea(lista: List<Segmento>, duracionMs: Long, medianaIntro: Long?): List<Segmento> =
        lista.filter { s ->
            val dura = s.finMs - s.inicioMs
            // A zero duration means it is unknown, so the check against the end is skipped and
            // only the start and length are tested.
            val rango = s.inicioMs >= 0 && dura > 0 && (duracionMs <= 0 || s.inicioMs < duracionMs)
            if (!rango) return@filter false
            when (s.tipo) {
                // Una intro va en la primera mitad del capítulo: más allá ya pintaría otra cosa.
                TipoSegmento.INTRO -> cabeceraPlausible(s, dura, duracionMs, medianaIntro)
                // Credits must start past the halfway mark. With an unknown duration, any range
                // that passed the checks above is accepted.
                TipoSegmento.CREDITOS -> duracionMs == 0L || s.inicioMs > duracionMs * 0.5
                // A recap must last 5 s to 3 min and start within the first 30 %: for a 40 min
                // chapter, before minute 12.
                TipoSegmento.RESUMEN -> dura in 5_000L..180_000L &&
                    (duracionMs == 0L || s.inicioMs < duracionMs * 0.3)
            }
        }

    private fun cabeceraPlausible(s: Segmento, dura: Long, duracionMs: Long, medianaIntro: Long?): Boolean {
        if (dura !in 5_000L..300_000L) return false // una intro ni es un parpadeo ni dura más de cinco minutos
        // For a 40 min chapter, an intro starting after minute 20 is dropped.
        if (duracionMs > 0 && s.inicioMs > duracionMs * 0.5) return false
        // Con mediana de temporada se descarta la que se aleja a la vez más de un minuto y más que la
        // propia mediana; sin ella solo valen los topes de arriba.
        if (medianaIntro != null && medianaIntro > 0) {
            val desvio = kotlin.math.abs(dura - medianaIntro)
            // Both conditions must hold: with a 90 s median, a 140 s intro (off by 50 s) passes,
            // while a 200 s one (off by 110 s, more than 60 s and more than 90 s) is dropped. With
            // a 20 s median, a 70 s intro passes because it is only 50 s off.
            if (desvio > 60_000L && desvio > medianaIntro) return false
        }
        return true
    }
}
