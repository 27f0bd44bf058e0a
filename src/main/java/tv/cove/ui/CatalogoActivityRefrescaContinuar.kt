package tv.cove.ui

import kotlinx.coroutines.CoroutineScope

import tv.cove.core.Sesiones
import tv.cove.core.modelo.Sesion

/** Refresca la fila "Continuar viendo" si han cambiado sus fichas. */
private suspend fun CoroutineScope.refrescaContinuar(
    bloque: Bloque.Fila,
    activity: CatalogoActivity,
    indice: Int,
    sesion: Sesion,
) {
    // A failed request keeps the current row untouched.
    val frescas = runCatching { Sesiones.servidor().continuarViendo(sesion, 20) }.getOrNull() ?: return
    // Compares ids in order, so a reordering also refreshes.
    if (bloque.fichas.map { it.id } == frescas.map { it.id }) return
    bloque.fichas = frescas
    bloque.estado = if (frescas.isEmpty()) Estado.VACIA else Estado.LISTA
    activity.adaptador.notifyItemChanged(indice)
}
