package tv.cove.ui

import tv.cove.core.Sesiones
import tv.cove.core.modelo.Categoria
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.servidor.Filtros
import tv.cove.core.servidor.Orden

/** Primeras 20 fichas de la categoría, por fecha de estreno. */
private suspend fun buscaFichas(sesion: Sesion, bid: String, cat: Categoria): List<Ficha> =
    // solo películas y series, con nota mínima 6.5
    Sesiones.servidor().contenido(
        sesion, bid.ifBlank { null },
        setOf(TipoFicha.PELICULA, TipoFicha.SERIE),
        Orden.FECHA_ESTRENO,
        limite = 20,
        filtros = Filtros(generos = cat.generos, notaMinima = 6.5),
    ).fichas
