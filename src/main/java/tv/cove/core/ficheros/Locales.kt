package tv.cove.core.ficheros

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * Utilidades puras (sin Android) para enlazar un fichero local con sus datos
 * Kodi: ficha .nfo y arte junto al vídeo o en la carpeta.
 */
object Locales {

    private val IMAGENES = setOf("jpg", "jpeg", "png", "webp", "bmp", "tbn")

    /** Convenciones de nombre típicas de Kodi para cada tipo de arte. */
    private val POSTER = listOf("poster", "folder", "cover", "movie", "default", "show")
    private val FONDO = listOf("fanart", "backdrop", "background", "art")
    private val LOGO = listOf("clearlogo", "logo")
    private val BANNER = listOf("banner")
    private val MINIATURA = listOf("thumb", "landscape")

    /**
     * Localiza el .nfo de un fichero entre los hermanos de su carpeta
     * (sin distinguir mayúsculas): primero el que comparte nombre con el vídeo
     * (formato por-video de Kodi); si no, el genérico de la carpeta.
     */
    fun nfoDe(nombreFichero: String, hermanos: List<String>): String? {
        val base = nombreFichero.sinExtension()
        // On case-insensitive collisions the last sibling wins, because associateBy keeps the
        // final entry per key.
        val indice = hermanos.associateBy { it.lowercase() }
        indice["${base.lowercase()}.nfo"]?.let { return it }
        // Generic names are tried in this fixed order, so a folder holding both movie.nfo and
        // tvshow.nfo yields movie.nfo.
        for (generico in listOf("movie.nfo", "tvshow.nfo", "season.nfo", "video_ts.nfo", "index.nfo")) {
            indice[generico]?.let { return it }
        }
        return null
    }

    /**
     * Arte declarado junto al vídeo o en la carpeta (convenciones Kodi).
     * Prioriza imágenes con el mismo nombre que el fichero
     * (base.poster.jpg, base-poster.jpg, base_poster.jpg) y, como
     * respaldo, las genéricas de la carpeta (poster.jpg, fanart.jpg…).
     * Para episodios no hay póster, logo ni banner, y el fondo y la
     * miniatura solo valen si son del propio capítulo.
     */
    fun arteDe(
        nombreFichero: String,
        hermanos: List<String>,
        esEpisodio: Boolean = false
    ): ArteLocal {
        val base = nombreFichero.sinExtension().lowercase()
        val imagenes = hermanos.filter { it.extension().lowercase() in IMAGENES }

        // Key order sets the priority: for POSTER, "base-poster.jpg" beats "base-folder.jpg"
        // regardless of the order of the siblings.
        fun especifica(claves: List<String>): String? = claves.firstNotNullOfOrNull { clave ->
            imagenes.firstOrNull { img ->
                val n = img.sinExtension().lowercase()
                // Matches "Film.poster", "Film-poster" and "Film_poster" against base "film"; case
                // is folded on both sides, so "FILM.Poster.JPG" also matches.
                n == "$base.$clave" || n == "$base-$clave" || n == "${base}_$clave"
            }
        }

        fun generica(claves: List<String>): String? = claves.firstNotNullOfOrNull { clave ->
            imagenes.firstOrNull { it.sinExtension().lowercase() == clave }
        }

        // Episodes never fall back to folder-wide images, because those belong to the whole show
        // or season.
        fun buscarArte(claves: List<String>) =
            especifica(claves) ?: if (esEpisodio) null else generica(claves)

        return ArteLocal(
            poster = if (esEpisodio) null else buscarArte(POSTER),
            fondo = buscarArte(FONDO),
            logo = if (esEpisodio) null else buscarArte(LOGO),
            banner = if (esEpisodio) null else buscarArte(BANNER),
            // En episodios la miniatura es SOLO la del propio capítulo
            // (<video>-thumb.jpg): nunca la genérica de la carpeta (thumb.jpg).
            miniatura = especifica(MINIATURA) ?: if (esEpisodio) null else generica(MINIATURA)
        )
    }

    /**
     * Interpreta el contenido de un .nfo. Prueba primero el dialecto XML
     * clásico (UniqueID, year…) y, si falla o no rinde nada, extrae datos
     * sueltos del texto: la URL de IMDb escrita tal cual o etiquetas sueltas.
     */
    fun leeNfo(texto: String): FichaNfo? {
        // The BOM is stripped before trimming; otherwise it stays ahead of the XML declaration and
        // the parser rejects the document.
        val limpio = texto.removePrefix("\uFEFF").trim()
        // Null here means there is no usable nfo; callers see the same result for an empty file as
        // for an unreadable one.
        if (limpio.isBlank()) return null
        // The text dialect only runs when XML parsing throws or yields neither a title nor any
        // TMDb/IMDb id.
        return parsearNfoXml(limpio) ?: parsearNfoTexto(limpio)
    }

    /** Dialecto XML clásico de Kodi; cualquier error de lectura da null. */
    private fun parsearNfoXml(texto: String): FichaNfo? = runCatching {
        // Escapar los "&" que no abran entidad (p. ej. en URLs con
        // ?a=b&c=d), que romperían el parser.
        val saneado = texto.replace(Regex("&(?!(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);)"), "&amp;")
        // Entity-expansion features are switched off one by one inside runCatching, so a parser
        // that rejects a feature still builds; that feature just keeps its default.
        val raiz = DocumentBuilderFactory.newInstance()
            .apply {
                isNamespaceAware = false
                // Los .nfo llegan de carpetas ajenas: sin DTD ni entidades externas.
                listOf(
                    "http://xml.org/sax/features/external-general-entities",
                    "http://xml.org/sax/features/external-parameter-entities",
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd"
                ).forEach { runCatching { setFeature(it, false) } }
            }
            .newDocumentBuilder()
            .parse(saneado.byteInputStream())
            .documentElement ?: return@runCatching null

        // UniqueIDs (formato moderno): el type manda.
        var tmdb: String? = null
        var imdb: String? = null
        var tvdb: String? = null
        val ids = raiz.getElementsByTagName("uniqueid")
        for (i in 0 until ids.length) {
            val id = ids.item(i) as? Element ?: continue
            val valor = id.textContent?.trim().orEmpty()
            if (valor.isBlank()) continue
            when (id.getAttribute("type").lowercase()) {
                "tmdb", "themoviedb" -> tmdb = valor
                "imdb" -> imdb = valor
                "thetvdb", "tvdb" -> tvdb = valor
            }
        }

        // <id> suelto: "tt…" es IMDb; si solo trae dígitos y no hay otro id,
        // se toma como TMDb.
        run {
            porXmlTexto(raiz, "id")?.let { idRaiz ->
                when {
                    // An explicit uniqueid of type imdb wins over a loose <id>, since this branch
                    // runs only while imdb is still null.
                    imdb == null && idRaiz.startsWith("tt") -> imdb = idRaiz
                    // A bare numeric id counts as TMDb only when no uniqueid already set tmdb or
                    // tvdb; with a tvdb uniqueid present, "12345" is ignored rather than guessed.
                    tmdb == null && tvdb == null && idRaiz.all { it.isDigit() } -> tmdb = idRaiz
                }
            }
        }
        imdb = imdb ?: porXmlTexto(raiz, "imdbid", "imdb_id")
        tmdb = tmdb ?: porXmlTexto(raiz, "tmdbid", "tmdb_id")

        // A record with neither a title nor a TMDb/IMDb id is discarded as null, so the text
        // fallback still gets a try.
        FichaNfo(
            titulo = porXmlTexto(raiz, "title", "localtitle", "name"),
            tituloOriginal = porXmlTexto(raiz, "originaltitle"),
            anio = porXmlTexto(raiz, "year")?.toIntOrNull()
                ?: porXmlTexto(raiz, "premiered", "aired", "releasedate")?.take(4)?.toIntOrNull(),
            sinopsis = porXmlTexto(raiz, "plot", "outline", "summary"),
            nota = sequenceOf("rating", "value", "userrating")
                .firstNotNullOfOrNull { porXmlTexto(raiz, it)?.replace(',', '.')?.toDoubleOrNull() },
            duracionMin = porXmlTexto(raiz, "runtime")?.filter { it.isDigit() }?.toIntOrNull()
                ?: porXmlTexto(raiz, "durationinseconds")?.filter { it.isDigit() }?.toIntOrNull()?.div(60),
            generos = porXmlTodos(raiz, "genre").flatMap { g ->
                g.split(" / ", ", ").map { it.trim() }
            }.filter { it.isNotBlank() }.distinct(),
            estudios = porXmlTodos(raiz, "studio").plus(porXmlTodos(raiz, "network"))
                .flatMap { it.split(" / ", ", ").map { e -> e.trim() } }
                .filter { it.isNotBlank() }.distinct(),
            tmdb = tmdb, imdb = imdb, tvdb = tvdb,
            // Para episodios: posición del nfo por-video.
            temporada = porXmlTexto(raiz, "season")?.toIntOrNull(),
            episodio = porXmlTexto(raiz, "episode")?.toIntOrNull(),
            tituloSerie = porXmlTexto(raiz, "showtitle")
        ).takeIf { it.titulo != null || it.tmdb != null || it.imdb != null }
    }.getOrNull()

    /** Texto de la primera etiqueta no vacía de la lista. */
    private fun porXmlTexto(raiz: Element, vararg etiquetas: String): String? {
        for (e in etiquetas) {
            val l = raiz.getElementsByTagName(e)
            if (l.length == 0) continue
            // Only the first occurrence of each tag is read, anywhere in the tree; a blank first
            // occurrence moves on to the next tag name, not to a later occurrence.
            val t = l.item(0).textContent?.trim()
            if (!t.isNullOrBlank()) return t
        }
        return null
    }

    /** Textos no vacíos de todas las apariciones de la etiqueta. */
    private fun porXmlTodos(raiz: Element, etiqueta: String): List<String> {
        val l = raiz.getElementsByTagName(etiqueta)
        return List(l.length) { l.item(it).textContent?.trim() }
            .mapNotNull { it?.takeIf { t -> t.isNotBlank() } }
    }

    /** Dialecto corto/suelto: engancha la URL "imdb.com/title/ttXXXX" o las
     *  etiquetas simples. */
    private fun parsearNfoTexto(texto: String): FichaNfo? {
        fun etiqueta(tag: String): String? =
            texto.extraerEtiqueta(tag)

        val imdb = etiqueta("imdbid")
            ?: etiqueta("id")?.takeIf { it.startsWith("tt") }
            ?: Regex("imdb\\.com/title/(tt\\d{7,9})", RegexOption.IGNORE_CASE)
                .find(texto)?.groupValues?.get(1)
        val titulo = etiqueta("title") ?: etiqueta("localtitle")
        if (titulo == null && imdb == null) return null
        return FichaNfo(
            titulo = titulo,
            anio = etiqueta("year")?.toIntOrNull(),
            sinopsis = etiqueta("plot"),
            tmdb = etiqueta("tmdbid"),
            imdb = imdb,
            estudios = listOfNotNull(etiqueta("studio"), etiqueta("network")),
            temporada = etiqueta("season")?.toIntOrNull(),
            episodio = etiqueta("episode")?.toIntOrNull(),
            tituloSerie = etiqueta("showtitle")
        )
    }

    private fun String.extraerEtiqueta(nombre: String): String? {
        // The tag name goes into the pattern unescaped, and the lazy group stops at the first
        // closing tag, so nested tags of the same name are cut short.
        val m = Regex("<$nombre[^>]*>(.*?)</$nombre>",
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)).find(this)
        return m?.groupValues?.get(1)?.trim()?.takeIf { it.isNotBlank() }
    }

    /** Nombre del fichero sin extensión. */
    private fun String.sinExtension(): String {
        val p = lastIndexOf('.')
        // p > 0 keeps dotfiles like ".nfo" whole instead of producing an empty base name.
        return if (p > 0) substring(0, p) else this
    }

    private fun String.extension(): String {
        val p = lastIndexOf('.')
        // A trailing dot ("video.") or a leading-dot-only name gives an empty extension, so such
        // files never count as images.
        return if (p > 0 && p < lastIndex) substring(p + 1) else ""
    }
}
