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

/** "Cargar más" de una fila de categoría: la siguiente tanda de la biblioteca desde [desde], con los géneros de
 *  la categoría y nota mínima 6.5. */
internal suspend fun pideMasFichas(sesion: Sesion, bibliotecaId: String, desde: Int, categoria: Categoria): List<Ficha> =
    Sesiones.servidor().contenido(sesion, bibliotecaId, setOf(TipoFicha.PELICULA, TipoFicha.SERIE), Orden.FECHA_ESTRENO,
        desde, POR_FILA, Filtros(generos = categoria.generos, notaMinima = NOTA_MINIMA)).fichas
