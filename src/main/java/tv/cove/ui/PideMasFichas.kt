package tv.cove.ui

import tv.cove.core.Sesiones
import tv.cove.core.modelo.Categoria
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.servidor.Filtros
import tv.cove.core.servidor.Orden

/** "Cargar más" de una fila de categoría: la siguiente tanda de la biblioteca desde [desde], con los géneros de
 *  la categoría y nota mínima 6.5. */
internal suspend fun pideMasFichas(sesion: Sesion, bid: String, desde: Int, cat: Categoria): List<Ficha> =
    Sesiones.servidor().contenido(sesion, bid, setOf(TipoFicha.PELICULA, TipoFicha.SERIE), Orden.FECHA_ESTRENO,
        desde, 20, Filtros(generos = cat.generos, notaMinima = 6.5)).fichas
