package tv.cove.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build

/**
 * Estado de la red activa del aparato: tipo de conexión y, si es wifi, banda, enlace y señal.
 *
 * Se mira con **ConnectivityManager** y, si hace falta, con el gestor del wifi.
 */
object Red {

    enum class Tipo { WIFI, CABLE, MOVIL, OTRA, SIN_RED }

    data class Estado(
        val tipo: Tipo,
        /** 2,4 o 5. Sólo si es wifi. */
        val bandaGhz: Double? = null,
        /** La velocidad del **enlace** en Mbps, no la velocidad real de la conexión. */
        val enlaceMbps: Int? = null,
        /** dBm. Más cercano a 0, mejor. */
        val senalDbm: Int? = null,
        val nombreRed: String? = null,
    ) {
        /** Nombre corto de la conexión para mostrar. */
        val comoSeLlama: String
            get() = when (tipo) {
                Tipo.WIFI -> bandaGhz?.let { "" + (if (it >= 5.0) "" else "") } ?: ""
                Tipo.CABLE -> enlaceMbps?.let { "Cable $it" } ?: "Cable"
                Tipo.MOVIL -> "Datos móviles"
                Tipo.SIN_RED -> "Sin conexión"
                Tipo.OTRA -> "Conectado"
            }

        /**
         * El aviso que se le da al usuario. Sólo cuando la conexión tiene un problema que
         * merece la pena contar; si no, `null`.
         */
        val aviso: String?
            get() = when {
                tipo == Tipo.WIFI && bandaGhz != null && bandaGhz < 5.0 ->
                    "Estás en la banda de 2,4 GHz, la lenta y la que más interferencias sufre. " +
                        "Si tu router tiene red de 5 GHz, cámbiate: suele multiplicar la velocidad."
                tipo == Tipo.CABLE && enlaceMbps != null && enlaceMbps <= 100 ->
                    "El puerto de red de este aparato es de 100 Mbps. Es suficiente para Full HD, " +
                        "pero se queda justo para 4K."
                tipo == Tipo.WIFI && senalDbm != null && senalDbm < -75 ->
                    "La señal del wifi llega muy débil. Acerca el aparato al router o usa un cable."
                tipo == Tipo.MOVIL ->
                    "Estás con datos móviles. Se puede ver, pero gasta mucho y la velocidad varía."
                else -> null
            }
    }

    /** El estado de la red activa. Si algo falla al mirarla, devuelve `OTRA`. */
    fun estado(contexto: Context): Estado =
        runCatching { mira(contexto) }.getOrElse { Estado(Tipo.OTRA) }

    private fun mira(contexto: Context): Estado {
        val cm = contexto.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return Estado(Tipo.OTRA)
        val red = cm.activeNetwork ?: return Estado(Tipo.SIN_RED)
        val caps = cm.getNetworkCapabilities(red) ?: return Estado(Tipo.SIN_RED)

        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> wifi(contexto, caps)
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                val mb = (caps.linkDownstreamBandwidthKbps / 1000).takeIf { it > 0 }
                Estado(Tipo.CABLE, enlaceMbps = mb)
            }
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> Estado(Tipo.MOVIL)
            else -> Estado(Tipo.OTRA)
        }
    }

    private fun wifi(contexto: Context, caps: NetworkCapabilities): Estado = runCatching {
        var banda: Double? = null
        var enlace: Int? = null
        var senal: Int? = null
        var ssid: String? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Desde Android 12 la info de la red cuelga de las capacidades, no del gestor del wifi.
            (caps.transportInfo as? WifiInfo)?.let {
                it.frequency.takeIf { f -> f > 0 }?.let { f -> banda = if (f >= 4900) 5.0 else 2.4 }
                enlace = it.linkSpeed.takeIf { s -> s > 0 }
                senal = it.rssi.takeIf { r -> r != 0 }
                ssid = it.ssid?.trim(*charArrayOf())?.takeIf { s -> s.isNotBlank() && s != "<unknown ssid>" }
            }
        }
        // Sin frecuencia conocida se cae al gestor del wifi; sólo rellena lo que falte.
        if (banda == null) {
            @Suppress("DEPRECATION")
            val wm = contexto.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            val info = wm?.connectionInfo
            info?.frequency?.takeIf { it > 0 }?.let { banda = if (it >= 4900) 5.0 else 2.4 }
            if (enlace == null) info?.linkSpeed?.takeIf { it > 0 }?.let { enlace = it }
            if (senal == null) info?.rssi?.takeIf { it != 0 }?.let { senal = it }
            // Un SSID vacío o desconocido no se muestra.
            if (ssid == null) ssid = info?.ssid?.trim(*charArrayOf())?.takeIf { it.isNotBlank() && it != "<unknown ssid>" }
        }
        Estado(Tipo.WIFI, banda, enlace, senal, ssid)
    }.getOrElse { Estado(Tipo.WIFI) }
}
