package tv.cove.core.modelo

/**
 * Familia de servidor multimedia. Cove habla con los dos.
 */
enum class TipoServidor {
    EMBY,
    JELLYFIN
}
