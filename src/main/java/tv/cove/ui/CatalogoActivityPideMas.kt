package tv.cove.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

import tv.cove.core.modelo.Categoria
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Sesion

/** Trae la siguiente página de una fila cuando se llega al borde. */
private suspend fun CoroutineScope.pideMas(
    bloque: Bloque.Fila,
    activity: CatalogoActivity,
    indice: Int,
    sesion: Sesion,
    categoria: Categoria?,
) {
    // Starts from the larger of pages already requested and items held, so an earlier request that
    // returned short is not re-asked from the same offset.
    val desde = maxOf(bloque.pedidas, bloque.fichas.size)
    // Any library failing yields an empty list, which then marks the row exhausted.
    val mas = runCatching {
        bloque.bibliotecasCategoria
            .map { bid -> async { pideMasBiblioteca(sesion, bid, desde, categoria) } }
            .awaitAll().flatten()
    }.getOrDefault(emptyList())

    // Se deduplica por título y año; si no entra nada nuevo, la fila queda agotada.
    val yaEstan = bloque.fichas.map { it.titulo.trim().lowercase() to it.anio }.toMutableSet()
    // The set add returns false for repeats, dropping items already shown and duplicates within
    // this batch.
    val nuevas = mas.filter { yaEstan.add(it.titulo.trim().lowercase() to it.anio) }

    // Advances the offset by twenty whether or not anything new arrived.
    bloque.pedidas = desde + 20
    bloque.pidiendoMas = false
    if (nuevas.isEmpty()) {
        bloque.agotada = true
    } else {
        bloque.fichas = bloque.fichas + nuevas
        activity.adaptador.notifyItemChanged(indice)
    }
}
