package tv.cove.ui

import kotlinx.coroutines.Job
import tv.cove.core.modelo.Biblioteca
import tv.cove.core.modelo.Categoria
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Plataforma
import tv.cove.core.modelo.SeccionInicio

sealed class Bloque {
    class Heroe : Bloque() {
        var fichas: List<Ficha> = emptyList()
    }
    class Accesos(val titulo: String, val bibliotecas: List<Biblioteca>) : Bloque()
    /** Fila de fichas del inicio, cargada por partes. */
    class Fila(
        val titulo: String,
        val seccion: SeccionInicio?,
        val bibliotecaId: String? = null,
        val tipoBiblioteca: String? = null,
        /** Categoría de la fila, si la hay; bibliotecasCategoria son las bibliotecas a las que afecta. */
        val categoria: Categoria? = null,
        val bibliotecasCategoria: List<String> = emptyList(),
        /** Filtros opcionales de la fila. */
        val plataforma: Plataforma? = null,
        val calidad: String? = null,
    ) : Bloque() {
        /**
         * The fichas and paging fields are mutable and kept on the block itself, so the row's
         * paging state lasts as long as the block instance.
         */
        var fichas: List<Ficha> = emptyList()
        var estado: Estado = Estado.VACIA
        /** Petición en curso de esta fila. */
        var tarea: Job? = null
        /** Cuánto se ha pedido ya al servidor para esta fila. */
        var pedidas = 0
        /** No queda nada más que pedir. */
        var agotada = false
        /** Hay una petición de la página siguiente en vuelo. */
        var pidiendoMas = false
    }
    /**
     * A text-only heading row with no data to load.
     */
    class Rotulo(val texto: String) : Bloque()
}
