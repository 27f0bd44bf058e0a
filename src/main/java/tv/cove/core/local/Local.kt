/*
 * Converts between the Ficha model and its flat FichaGuardada row. The key has the form
 * servidor|id, so the same id from two servers is kept as two rows.
 */
package tv.cove.core.local

import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.TipoFicha

/**
 * guardada is stamped with the current time, and the limpia deletes in CacheDao compare against
 * it.
 */
fun Ficha.aGuardada(servidor: String) =
    FichaGuardada(
        clave = "$servidor|$id",
        servidor = servidor,
        id = id,
        titulo = titulo,
        tipo = tipo.name,
        anio = anio,
        sinopsis = sinopsis,
        duracionMs = duracionMs,
        posicionMs = posicionMs,
        vista = vista,
        imagenPrincipalId = imagenPrincipalId,
        imagenFondoId = imagenFondoId,
        serieId = serieId,
        serieTitulo = serieTitulo,
        temporada = temporada,
        episodio = episodio,
        guardada = System.currentTimeMillis(),
    )

/**
 * An unknown stored tipo falls back to OTRO instead of throwing. The positional false and
 * emptyList() are never stored, so they come back the same whatever was saved.
 */
fun FichaGuardada.aFicha() =
    Ficha(
        id = id,
        titulo = titulo,
        tipo = runCatching { TipoFicha.valueOf(tipo) }.getOrDefault(TipoFicha.OTRO),
        anio = anio,
        sinopsis = sinopsis,
        duracionMs = duracionMs,
        posicionMs = posicionMs,
        vista = vista,
        false,
        imagenPrincipalId = imagenPrincipalId,
        imagenFondoId = imagenFondoId,
        serieId = serieId,
        serieTitulo = serieTitulo,
        temporada = temporada,
        episodio = episodio,
        emptyList(),
    )
