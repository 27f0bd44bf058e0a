package tv.cove.ui

/** El formateo de cada línea de estadísticas vive en [Paneles]; esto solo lo enlaza. */
private fun lineaDe(paneles: Paneles): (String, String?) -> String = paneles::linea
