package tv.cove.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import tv.cove.core.Sesiones
import tv.cove.core.local.Catalogo
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoSeccion
import tv.cove.core.servidor.Filtros
import tv.cove.core.servidor.Orden
import tv.cove.ui.CatalogoActivity.Companion.NOTA_MINIMA
import tv.cove.ui.CatalogoActivity.Companion.POR_FILA
import java.util.Locale

/** Pide esta fila sola y refresca sólo ella al llegar. */
internal suspend fun CoroutineScope.cargaSolo(
    bloque: Bloque.Fila, activity: CatalogoActivity, indice: Int, sesion: Sesion,
) {
    // Caché por fila: la clave sale de la categoría y la calidad o, si no hay categoría, del tipo de
    // sección. Sin clave no hay caché: la fila va directa a la red.
    val cache = (bloque.categoria?.let { "cat:${it.name}:${bloque.calidad}" } ?: bloque.seccion?.tipo?.name)
        ?.let { clave ->
            clave to Catalogo(activity.applicationContext, Sesiones.servidor(), sesion)
        }
    // 1) Siembra: si hay versión guardada y la fila está vacía, se pinta ya.
    cache?.let { (clave, catalogo) ->
        val guardada = runCatching { catalogo.leeGuardada(clave) }.getOrNull().orEmpty()
        // Seeding only into an empty row keeps cached data from replacing fichas already shown by
        // an earlier load.
        if (guardada.isNotEmpty() && bloque.fichas.isEmpty()) {
            bloque.fichas = guardada; bloque.estado = Estado.LISTA
            activity.adaptador.notifyItemChanged(indice)
        }
    }

    // 2) Red: cualquier fallo se queda en lista vacía.
    val fichas = runCatching<List<Ficha>> {
        val seccion = bloque.seccion; val categoria = bloque.categoria; val plataforma = bloque.plataforma
        when {
            // The platform branch is checked first, so a row with a platform never uses its
            // category or section.
            plataforma != null -> Sesiones.servidor().contenido(sesion, null, setOf(TipoFicha.PELICULA, TipoFicha.SERIE),
                ordenarPor = Orden.FECHA_ESTRENO, limite = POR_FILA,
                filtros = Filtros(estudios = plataforma.estudios)).fichas
            // Fila de categoría: una petición por biblioteca en paralelo, sin repetir título y año.
            categoria != null -> bloque.bibliotecasCategoria.map { bibliotecaId ->
                async {
                    // If any library request fails, awaitAll throws and the whole row falls back
                    // to the empty list.
                    Sesiones.servidor().contenido(sesion, bibliotecaId, setOf(TipoFicha.PELICULA, TipoFicha.SERIE),
                        ordenarPor = Orden.FECHA_ESTRENO, limite = POR_FILA,
                        filtros = Filtros(generos = categoria.generos, notaMinima = NOTA_MINIMA)).fichas
                }
            }.awaitAll().flatten()
                .distinctBy { it.titulo.trim().lowercase(Locale.ROOT) to it.anio }
                .take(POR_FILA)
            // With no platform, category or section there is nothing to request and the row ends
            // up empty.
            seccion == null -> emptyList()
            seccion.tipo == TipoSeccion.CONTINUAR -> Sesiones.servidor().continuarViendo(sesion, POR_FILA)
            else -> Sesiones.servidor().contenidoDeSeccion(sesion, seccion, POR_FILA)
        }
    }.getOrDefault(emptyList())

    // La red no trajo nada pero la fila ya tiene algo: se deja lo que había.
    if (fichas.isEmpty() && bloque.fichas.isNotEmpty()) return

    // 3) Aplicar sólo si cambió la lista, o si la fila aún no estaba lista.
    val cambiaLista = bloque.fichas.map { it.id } != fichas.map { it.id }
    // Marks 20 as requested even when the network returned fewer or nothing, because every branch
    // asks for at most 20.
    bloque.pedidas = POR_FILA
    // Compares ids only, in order: a list with the same ids in the same order counts as unchanged
    // even if other fields differ, so the row is not redrawn.
    if (cambiaLista) {
        bloque.fichas = fichas
        bloque.estado = if (fichas.isEmpty()) Estado.SIN_NADA else Estado.LISTA
        activity.adaptador.notifyItemChanged(indice)
    } else if (bloque.estado != Estado.LISTA) {
        bloque.estado = if (fichas.isEmpty()) Estado.SIN_NADA else Estado.LISTA
        activity.adaptador.notifyItemChanged(indice)
    }
    // 4) Guardar la versión nueva en la caché; un fallo aquí se ignora.
    cache?.let { (clave, catalogo) ->
        runCatching { catalogo.guardaFila(clave, bloque.titulo, fichas) }
    }
}
