package tv.cove.core.ficheros

/** Confianza con la que el nombre del archivo se identificó. */
enum class Confianza { ALTA, MEDIA, BAJA }
