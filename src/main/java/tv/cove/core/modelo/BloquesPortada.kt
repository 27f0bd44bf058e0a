package tv.cove.core.modelo

/**
 * Decide cómo se estructura la portada a partir de las bibliotecas disponibles.
 *
 * Las bibliotecas de películas y de series se parten en bloques por la calidad que lleva su nombre
 * (4K, Full HD, HD). Los bloques siguen el orden de las calidades (más alta primero) y el rótulo de cada
 * uno lo decide la UI vía [etiquetaBloque].
 */
object BloquesPortada {

    /** Calidades reconocidas, de más a menos; el orden es el de los bloques en la portada. */
    private val CALIDADES = listOf(
        "4K" to Regex("\\b(4k|uhd|2160p?)\\b", RegexOption.IGNORE_CASE),
        "Full HD" to Regex("\\b(fhd|full\\s*hd|1080p?)\\b", RegexOption.IGNORE_CASE),
        "HD" to Regex("\\b(hd|720p?)\\b", RegexOption.IGNORE_CASE),
    )

    /**
     * Bibliotecas especializadas (anime, documentales, telenovelas, VOS, 3D, clásicos, infantil, deportes…)
     * que se apartan de la portada, salvo que no haya otras.
     */
    private val ESPECIALIZADAS = Regex(
        "anim(e|aci[oó]n|ated)|document|docuserie|documentar|telenovela|novela|\\bv\\.?o\\.?(s\\.?e\\.?)?\\b|" +
            "subtitulad|\\b3d\\b|antigua|cl[aá]sic|kids|infantil|concierto|deporte|sport|ufc|wwe|evento",
        RegexOption.IGNORE_CASE,
    )

    /**
     * @param etiquetaBloque traduce la etiqueta de calidad ("4K"…) al rótulo del bloque.
     */
    fun de(
        bibliotecas: List<Biblioteca>,
        etiquetaBloque: (String) -> String = { it },
    ): List<BloquePortada> {
        // Only movie and series libraries take part; any other type never appears in a block.
        val candidatas = bibliotecas.filter {
            it.tipo == TipoBiblioteca.PELICULAS || it.tipo == TipoBiblioteca.SERIES
        }
        if (candidatas.isEmpty()) return emptyList()

        // If every candidate is specialised, none is set aside, so the cover never goes empty
        // while candidates exist.
        val generales = candidatas.filterNot { ESPECIALIZADAS.containsMatchIn(it.nombre) }.ifEmpty { candidatas }
        val porCalidad = LinkedHashMap<String, MutableList<String>>()
        val sinMarca = mutableListOf<String>()
        for (b in generales) {
            // The first matching quality wins, so a name carrying both "4K" and "1080p" counts as
            // 4K; \b keeps "hd" from matching inside "fhd".
            val marca = CALIDADES.firstOrNull { it.second.containsMatchIn(b.nombre) }?.first
            if (marca == null) {
                sinMarca += b.id
            } else {
                porCalidad.getOrPut(marca) { mutableListOf() }.add(b.id)
            }
        }

        // Con una calidad o ninguna → todo en una sola fila, sin rótulo.
        if (porCalidad.size <= 1) {
            // Zero or one quality mark gives a single unlabelled block holding all general
            // libraries, marked or not.
            return listOf(
                BloquePortada(
                    rotulo = null,
                    bibliotecaIds = generales.map { it.id },
                    abarcaTodo = generales.size == candidatas.size, // «Todas» solo si no se apartó ninguna
                ),
            )
        }

        // Bloques por calidad; lo que no lleva marca (sinMarca) va al bloque más alto.
        val orden = CALIDADES.map { it.first }
        // Quality order comes from CALIDADES, not from insertion order, so a library named "HD"
        // seen before one named "4K" still yields the 4K block first; indexOf never returns -1
        // here because every key comes from CALIDADES.
        val ordenados = porCalidad.entries.sortedBy { orden.indexOf(it.key) }
        return ordenados.mapIndexed { i, (marca, ids) ->
            val idsFinales = if (i == 0) ids + sinMarca else ids
            BloquePortada(rotulo = etiquetaBloque(marca), bibliotecaIds = idsFinales)
        }
    }
}
