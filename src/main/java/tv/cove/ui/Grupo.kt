package tv.cove.ui

import tv.cove.core.modelo.Ficha

/** Un grupo de fichas con su título. */
data class Grupo(val titulo: String, val fichas: List<Ficha>)
