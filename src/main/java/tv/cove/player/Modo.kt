package tv.cove.player

/** Un modo posible del panel: el id, el tamaño y la frecuencia. */
internal data class Modo(val id: Int, val ancho: Int, val alto: Int, val hz: Double)
