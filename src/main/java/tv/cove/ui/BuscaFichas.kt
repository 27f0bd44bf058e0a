package tv.cove.ui

import tv.cove.core.Sesiones
import tv.cove.core.modelo.Categoria
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.servidor.Filtros
import tv.cove.core.servidor.Orden
import tv.cove.ui.CatalogoActivity.Companion.NOTA_MINIMA
import tv.cove.ui.CatalogoActivity.Companion.POR_FILA

/** Primeras 20 fichas de la categoría, por fecha de estreno. */
private suspend fun buscaFichas(sesion: Sesion, bibliotecaId: String, categoria: Categoria): List<Ficha> =
    // solo películas y series, con nota mínima 6.5
    Sesiones.servidor().contenido(
        sesion, bibliotecaId.ifBlank { null },
        setOf(TipoFicha.PELICULA, TipoFicha.SERIE),
        Orden.FECHA_ESTRENO,
        limite = POR_FILA,
        filtros = Filtros(generos = categoria.generos, notaMinima = NOTA_MINIMA),
    ).fichas
