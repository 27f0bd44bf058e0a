package tv.cove.core.ficheros

object Nombres {

    /** Palabras que, sueltas, marcan el fin del título. */
    private val RUIDO = setOf(
        "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "5.1", "7.1", "2.0", "",
        "", "dd", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", ""
    )

    // ------------------------------------------------------------------
    //  Edición (versión) leída de palabras clave en el nombre
    // ------------------------------------------------------------------

    /** Palabra clave del nombre → edición/versión que indica. */
    private val EDICIONES = mapOf(
        "directors cut" to "Director's Cut",
        "director's cut" to "Director's Cut",
        "montaje del director" to "Montaje del director",
        "extended" to "Extendida",
        "extendida" to "Extendida",
        "theatrical" to "Cine",
        "uncut" to "Íntegra",
        "remastered" to "Remasterizada",
        "remasterizada" to "Remasterizada",
        "final cut" to "Final Cut"
    )

    /** Edición inferida del texto o null si no consta. */
    private fun sacaEdicion(texto: String): String? {
        // Normalizo puntuación a espacios para que "Directors.Cut" o
        // "Directors_Cut" casen con "directors cut".
        val limpio = texto.lowercase().replace('.', ' ').replace('_', ' ')
        return EDICIONES.entries.firstOrNull { it.key in limpio }?.value
    }

    // ------------------------------------------------------------------
    //  Patrones de episodio (de más a menos específicos)
    // ------------------------------------------------------------------

    /**
     * SxxExx / TxxExx / "temporada 1 episodio 2" / "season 1 ep 2"
     * + rango opcional S01E01-E02. El separador entre temporada y
     * episodio admite `.`, `_`, `-` o espacios.
     */
    private val EPISODIO = Regex(
        """[\s._\-\[(]*(?:s|t|season|temporada)\s*(\d{1,4})\s*[\s._\-]*(?:e|x|ep|episodio|cap|cap[ií]tulo)\s*(\d{1,4})""" +
            """(?:\s*[-–]\s*(?:e|ep)?\s*(\d{1,4}))?""",
        RegexOption.IGNORE_CASE
    )

    private val EPISODIO_CORTO = Regex(
        "",
        RegexOption.IGNORE_CASE
    )

    /** "Season 1" / "Temporada 1" / "S01" / "T01" aislado. */
    private val SOLO_TEMPORADA = Regex(
        """(?:season|temporada|s|t)\s*(\d{1,3})\b""",
        RegexOption.IGNORE_CASE
    )

    private val ANIO = Regex("")

    private val ID_EXPLICITO = Regex(
        "",
        RegexOption.IGNORE_CASE
    )

    private val RESOLUCION = Regex("", RegexOption.IGNORE_CASE)

    /** Extensiones que se quitan del nombre. */
    private val EXTENSIONES = setOf(
        "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", ""
    )

    // ------------------------------------------------------------------
    //  Análisis principal
    // ------------------------------------------------------------------

    /**
     * Extrae todo lo que pueda del nombre del fichero y del contexto (carpetas).
     */
    fun analiza(
        nombreFichero: String,
        carpeta: String? = null,
        carpetaPadre: String? = null
    ): Analisis {
        val base = quitaExtension(nombreFichero)
        val idsFichero = buscaIds(base + " " + (carpeta ?: "") + " " + (carpetaPadre ?: ""))

        // ¿Episodio? Primero en el fichero, luego en la carpeta.
        val episodio = buscaEpisodio(base) ?: buscaEpisodio(carpeta ?: "")

        return if (episodio != null) {
            analizaEpisodio(base, carpeta, carpetaPadre, episodio, idsFichero)
        } else {
            analizaPelicula(base, carpeta, idsFichero)
        }
    }

    private fun analizaPelicula(base: String, carpeta: String?, ids: Ids): Analisis {
        // Si la carpeta tiene forma de título + año y no es genérica, se usa
        // como fuente del título en lugar del nombre del fichero.
        val desdeCarpeta = carpeta?.takeIf { esCarpetaGenerica(it).not() && CARPETA_TITULO_ANIO.matches(it.trim()) }

        val fuente = desdeCarpeta ?: base
        val anioBase = sacaAnio(fuente) ?: sacaAnio(base)
        val anio = anioBase ?: carpeta?.let { sacaAnio(it) }
        val edicion = sacaEdicion(fuente) ?: sacaEdicion(base)
        val tituloBruto = limpiaTitulo(fuente, anio)

        val confianza = when {
            ids.hayAlguno -> Confianza.ALTA
            anio != null && tituloBruto.isNotBlank() -> Confianza.ALTA
            tituloBruto.isNotBlank() -> Confianza.MEDIA
            else -> Confianza.BAJA
        }

        return Analisis(
            tipo = TipoDetectado.PELICULA,
            titulo = tituloBruto.ifBlank { limpiaTitulo(base, anio) }.ifBlank { quitaExtension(base) },
            anio = anio,
            tmdb = ids.tmdb,
            imdb = ids.imdb,
            tvdb = ids.tvdb,
            edicion = edicion,
            confianza = confianza
        )
    }

    /** Carpetas que no sirven como fuente del título. */
    private val CARPETA_FECHA = Regex("")

    private fun esCarpetaGenerica(carpeta: String): Boolean {
        val c = carpeta.trim().lowercase()
        if (CARPETA_FECHA.matches(c)) return true
        return c in setOf(
            "movies", "peliculas", "películas", "films", "cine", "video", "videos",
            "", "series", "shows", "tv shows", "anime", "documentales",
            "documentaries", "descargas", "downloads", "media", "multimedia",
            "completa", "completo"
        )
    }

    /** Carpeta que sólo nombra una temporada ("Season 1", "T01"…). */
    private fun esCarpetaDeTemporada(carpeta: String): Boolean =
        Regex("""^\s*(season|temporada|s|t)\s*\d{1,3}\s*$""", RegexOption.IGNORE_CASE).matches(carpeta)

    private fun analizaEpisodio(
        base: String,
        carpeta: String?,
        carpetaPadre: String?,
        ep: Episodio,
        ids: Ids
    ): Analisis {
        // TÍTULO DE LA SERIE. Lo que PRECEDE al patrón de episodio en el texto donde
        // se halló (el fichero o, si no, la carpeta). Si eso queda vacío, la carpeta
        // (salvo que sólo nombre una temporada) y por último la carpeta de nivel superior.
        val delanteEpisodio = ep.texto.substring(0, ep.desde).trim(*charArrayOf())
        val tituloSerie = when {
            delanteEpisodio.length >= 2 -> limpiaTitulo(delanteEpisodio, null)
            carpeta != null && !esCarpetaDeTemporada(carpeta) ->
                limpiaTitulo(carpeta, sacaAnio(carpeta))
            carpetaPadre != null -> limpiaTitulo(carpetaPadre, sacaAnio(carpetaPadre))
            else -> ""
        }

        // TÍTULO DEL EPISODIO. Lo que viene detrás del patrón en ese mismo texto,
        // si lo hay.
        val detrasEpisodio = ep.texto.substring(ep.hasta).trim(*charArrayOf())
        val tituloEpisodio = limpiaTitulo(detrasEpisodio, null).takeIf { it.length >= 2 }

        val anio = sacaAnio(base) ?: carpetaPadre?.let { sacaAnio(it) } ?: carpeta?.let { sacaAnio(it) }

        return Analisis(
            tipo = TipoDetectado.EPISODIO,
            titulo = tituloSerie.ifBlank { quitaExtension(base) },
            anio = anio,
            temporada = ep.temporada,
            episodio = ep.episodio,
            episodioFinal = ep.episodioFinal,
            tituloEpisodio = tituloEpisodio,
            tmdb = ids.tmdb,
            imdb = ids.imdb,
            tvdb = ids.tvdb,
            confianza = when {
                ids.hayAlguno -> Confianza.ALTA
                tituloSerie.isNotBlank() -> Confianza.ALTA
                else -> Confianza.MEDIA
            }
        )
    }

    private class Episodio(
        val temporada: Int,
        val episodio: Int,
        val episodioFinal: Int?,
        val desde: Int,
        val hasta: Int,
        val texto: String
    )

    private class Ids(val tmdb: String?, val imdb: String?, val tvdb: String?) {
        val hayAlguno get() = tmdb != null || imdb != null || tvdb != null
    }

    // ------------------------------------------------------------------
    //  Helpers internos
    // ------------------------------------------------------------------

    /**
     * Busca temporada/episodio. Devuelve también dónde
     * empieza (`desde`) y acaba (`hasta`) el patrón, para poder quedarse con lo que
     * viene DELANTE (título de la serie) y lo que viene DETRÁS (título del episodio).
     */
    private fun buscaEpisodio(texto: String): Episodio? {
        if (texto.isBlank()) return null
        EPISODIO.find(texto)?.let {
            return Episodio(
                temporada = it.groupValues[1].toInt(),
                episodio = it.groupValues[2].toInt(),
                episodioFinal = it.groupValues[3].toIntOrNull(),
                desde = it.range.first,
                hasta = it.range.last + 1,
                texto = texto
            )
        }
        EPISODIO_CORTO.find(texto)?.let {
            return Episodio(
                temporada = it.groupValues[1].toInt(),
                episodio = it.groupValues[2].toInt(),
                episodioFinal = null,
                desde = it.range.first,
                hasta = it.range.last + 1,
                texto = texto
            )
        }
        return null
    }

    private fun buscaIds(texto: String): Ids {
        var tmdb: String? = null
        var imdb: String? = null
        var tvdb: String? = null
        // Primero el imdb suelto; los IDs explícitos lo sustituyen si aparecen.
        IMDB_SUELTO.find(" $texto ")?.let { m -> imdb = m.groupValues[1] }
        for (m in ID_EXPLICITO.findAll(texto)) {
            val tipo = m.groupValues[1].lowercase().removeSuffix("")
            val valor = m.groupValues[2]
            when (tipo) {
                "imdb" -> imdb = if (valor.startsWith("tt")) valor else "tt$valor"
                "tmdb" -> tmdb = valor
                "tvdb" -> tvdb = valor
            }
        }
        return Ids(tmdb, imdb, tvdb)
    }

    private val IMDB_SUELTO = Regex("")

    private fun quitaExtension(nombre: String): String {
        val punto = nombre.lastIndexOf('.')
        if (punto <= 0) return nombre
        val ext = nombre.substring(punto + 1).lowercase()
        return if (ext in EXTENSIONES) nombre.substring(0, punto) else nombre
    }

    private fun sacaAnio(texto: String): Int? =
        ANIO.findAll(" $texto ").lastOrNull()?.groupValues?.get(1)?.toIntOrNull()

    /** Carpeta usable como fuente de título y año. */
    private val CARPETA_TITULO_ANIO = Regex("")

    /**
     * Deja el título "bonito": corta el texto en el año, recorre palabra a palabra
     * y se CORTA al llegar a la primera palabra de ruido.
     */
    private fun limpiaTitulo(texto: String, anio: Int?): String {
        var t = texto

        // Fuera IDs explícitos.
        t = ID_EXPLICITO.replace(t, " ")
        t = Regex("").replace(t, " ")

        // Normalizo puntuación: si no hay espacios reales, el punto/guion bajo son
        // separadores de "punteado" ("Life.of.Pi"). Si ya hay espacios, sólo guion
        // bajo.
        t = if (' ' in t) t.replace('_', ' ') else t.replace('.', ' ').replace('_', ' ')

        // Me quedo con el texto ANTES del año, si no está al principio.
        if (anio != null) {
            val pos = t.indexOf(anio.toString())
            if (pos > 0) t = t.substring(0, pos)
        }

        // Recorro palabras y me corto en la primera que es ruido de release.
        val buenas = ArrayList<String>()
        for (palabra in t.split(*charArrayOf())) {
            if (palabra.isBlank()) continue
            val limpia = palabra.trim(*charArrayOf()).lowercase()
            if (limpia.isEmpty()) continue
            if (limpia in RUIDO || RESOLUCION.matches(limpia)) break   // ruido → fin del título
            buenas.add(palabra)
        }

        return Regex("").replace(buenas.joinToString(" "), " ").trim(*charArrayOf())
    }
}
