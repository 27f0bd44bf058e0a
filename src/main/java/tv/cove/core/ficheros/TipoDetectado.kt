/*
 * Kinds of media a file name can be classified as; `Nombres.analiza` reports `EPISODIO` when a
 * season/episode pattern matches, otherwise `PELICULA`.
 */
package tv.cove.core.ficheros

enum class TipoDetectado { PELICULA, EPISODIO, DESCONOCIDO }
