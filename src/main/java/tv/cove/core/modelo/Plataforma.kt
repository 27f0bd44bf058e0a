package tv.cove.core.modelo

/**
 * Las plataformas que se pueden elegir para acotar el descubrimiento. Cada plataforma se
 * reconoce por un conjunto de nombres de estudio ([estudios]).
 */
enum class Plataforma(val etiqueta: String, val estudios: Set<String>) {
    NETFLIX("Netflix", setOf("Netflix")),
    HBO("HBO Max", setOf("HBO Max", "HBO", "Home Box Office", "Max")),
    DISNEY("Disney+", setOf("Disney+", "Disney Plus", "Disney Channel", "Walt Disney Pictures")),
    PRIME(
        "Prime Video",
        setOf("Amazon Prime Video", "Prime Video", "Amazon Studios", "Amazon MGM Studios", "Amazon"),
    ),
    APPLE("Apple TV+", setOf("Apple TV+", "Apple TV Plus", "Apple TV")),
    MOVISTAR("Movistar Plus+", setOf("Movistar Plus+", "Movistar+", "Movistar Plus", "#0")),
    PARAMOUNT("Paramount+", setOf("Paramount+", "Paramount Plus", "Paramount Network")),
    SKY("SkyShowtime", setOf("SkyShowtime", "Showtime", "Sky")),
    CRUNCHY("Crunchyroll", setOf("Crunchyroll", "Funimation")),
    ATRES("Atresplayer", setOf("Atresplayer", "Atresmedia", "Antena 3", "laSexta")),
    RTVE("RTVE Play", setOf("RTVE Play", "RTVE", "TVE", "La 1")),
    MITELE("Mitele", setOf("Mitele", "Mediaset España", "Telecinco", "Cuatro")),
    AMC("AMC+", setOf("AMC+", "AMC", "AMC Networks", "AMC Studios")),
    ;

    /** Los nombres de estudio unidos por "|", p. ej. "Crunchyroll|Funimation". */
    val consulta: String
        get() = estudios.joinToString("|")

    /**
     * Each platform's studio names drive both this matching and the "|" query, so a name
     * containing "|" would split into two.
     */
    companion object {
        /**
         * Las plataformas con algún estudio presente en el servidor. Si la lista del servidor
         * viene vacía no se acota: se ofrecen todas.
         */
        fun presentes(estudiosDelServidor: Collection<String>): List<Plataforma> {
            // An empty server list means no filter, so every platform is offered rather than none.
            if (estudiosDelServidor.isEmpty()) return entries.toList()
            // Server names are trimmed and lowercased, so matching ignores case and surrounding
            // spaces; the names in each platform are only lowercased, not trimmed.
            val suyos = estudiosDelServidor.map { it.trim().lowercase() }.toSet()
            // The result keeps declaration order, and a platform counts as present when any one of
            // its studio names matches.
            return entries.filter { plataforma ->
                plataforma.estudios.any { it.lowercase() in suyos }
            }
        }
    }
}
