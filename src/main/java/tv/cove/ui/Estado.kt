package tv.cove.ui

/** Estado de una carga: sin pedir, pidiendo, con datos o sin resultados. */
enum class Estado { VACIA, PIDIENDO, LISTA, SIN_NADA }
