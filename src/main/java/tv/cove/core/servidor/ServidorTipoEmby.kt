package tv.cove.core.servidor

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoImagen

/* =========================================================================
 * Utilidades de mapeo comunes
 * ========================================================================= */

fun JsonObject.texto(clave: String): String? =
    this[clave]?.jsonPrimitive?.contentOrNull.let { it?.takeIf { v -> v.isNotBlank() && v != "null" } }

/**
 * Yields null when the value is absent, JSON null, or not a whole number that fits in an Int; no
 * conversion from other types is attempted.
 */
fun JsonObject.entero(clave: String): Int? =
    this[clave]?.jsonPrimitive?.intOrNull

fun JsonObject.largo(clave: String): Long? =
    this[clave]?.jsonPrimitive?.longOrNull

/**
 * Maps a TipoFicha to the item type name used by the Emby API; any type without its own name is
 * sent as a plain video.
 */
private fun aApi(tipo: TipoFicha): String = when (tipo) {
    TipoFicha.PELICULA -> "Movie"
    TipoFicha.SERIE -> "Series"
    TipoFicha.TEMPORADA -> "Season"
    TipoFicha.EPISODIO -> "Episode"
    TipoFicha.COLECCION -> "BoxSet"
    TipoFicha.CARPETA -> "Folder"
    TipoFicha.FOTO -> "Photo"
    TipoFicha.OTRO -> "Video"
}

private fun aApi(orden: Orden): String = when (orden) {
    Orden.NOMBRE -> "SortName"
    Orden.FECHA_ANADIDO -> "DateCreated"
    Orden.FECHA_ESTRENO -> "PremiereDate"
    Orden.VALORACION -> "CommunityRating"
    Orden.ALEATORIO -> "Random"
}

/**
 * Maps each TipoImagen to the image type name the server uses in image requests.
 */
private fun aApi(tipo: TipoImagen): String = when (tipo) {
    TipoImagen.POSTER -> "Primary"
    TipoImagen.FONDO -> "Backdrop"
    TipoImagen.LOGO -> "Logo"
    TipoImagen.MINIATURA -> "Thumb"
}
