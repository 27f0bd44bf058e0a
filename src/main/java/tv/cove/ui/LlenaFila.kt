package tv.cove.ui

import kotlinx.coroutines.delay

/** Tras una breve pausa, llena las tres filas siguientes a [idx]. */
internal suspend fun CatalogoActivity.cargaFila(idx: Int) {
    // The pause defers filling; then rows idx+1 through idx+3 are filled, e.g. idx 2 fills 3, 4,
    // 5.
    delay(250L)
    for (i in (idx + 1)..(idx + CatalogoActivity.FILAS_POR_DELANTE)) llenaSolo(i)
}
