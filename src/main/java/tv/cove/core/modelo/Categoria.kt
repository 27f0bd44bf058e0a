package tv.cove.core.modelo

/**
 * Categorías en español que agrupan los géneros de los títulos. Un título cae en todas las categorías con
 * las que comparte algún género, o en ninguna.
 */
enum class Categoria(val etiqueta: String, val generos: Set<String>) {

    ACCION("Acción y aventura",
        setOf("Acción", "Action", "Aventura", "Aventuras", "Adventure", "Bélica", "War", "Western")),

    COMEDIA("Comedia",
        setOf("Comedia", "Comedy")),

    DRAMA("Drama",
        setOf("Drama", "Romance", "Romántica", "Romántico")),

    SUSPENSE("Suspense y crimen",
        setOf("Suspense", "Suspenso", "Thriller", "Crimen", "Crime", "Misterio", "Mystery")),

    TERROR("Terror",
        setOf("Terror", "Horror")),

    CIENCIA("Ciencia ficción y fantasía",
        setOf("Ciencia ficción", "Ciencia Ficción", "Science Fiction", "Science-Fiction",
            "Sci-Fi", "Sci-Fi & Fantasy", "Fantasía", "Fantasy")),

    ANIME("Anime",
        setOf("Anime", "Animé", "Japanese Animation", "Animación japonesa")),

    DEPORTES("Deportes",
        setOf("Deportes", "Deporte", "Sport", "Sports", "Sport & Fitness", "Deportivo")),

    DOCUMENTALES("Documentales",
        setOf("Documental", "Documentary", "Documentales", "Docuserie", "Biography", "Biografía")),

    FAMILIA("Familia e infantil",
        setOf("Familia", "Family", "Familiar", "Infantil", "Kids", "Niños", "Children",
            "Animación", "Animation", "Animacion")),
    ;

    /**
     * Results follow declaration order of the entries, so reordering the constants reorders every
     * category list built from them.
     */
    companion object {
        /**
         * Las categorías en las que cae un título, a partir de sus géneros: puede estar en varias, o en
         * ninguna. Se compara sin distinguir mayúsculas y sin espacios sobrantes en los géneros del título.
         */
        fun de(generos: List<String>): List<Categoria> {
            // Duplicate or padded genres collapse here; an empty genre list yields no categories.
            val suyos = generos.map { it.trim().lowercase() }.toSet()
            // Both sides are lowercased, so "Ciencia ficción" and "Ciencia Ficción" match the same
            // title genre; a title with "Animation" falls in FAMILIA, not ANIME.
            return entries.filter { cat -> cat.generos.any { it.lowercase() in suyos } }
        }
    }
}
