package tv.cove.core.servidor

import tv.cove.core.modelo.Ficha

/**
 * Una página de resultados del navegador.
 */
data class PaginaContenido(
    val fichas: List<Ficha>,
    /** Cuántas tiene el servidor que coinciden, no cuántas se han pedido. */
    val total: Int,
    /** De cuál trae — el desplazamiento que se ha pedido. */
    val desde: Int,
)
