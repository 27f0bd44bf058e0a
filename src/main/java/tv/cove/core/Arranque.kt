package tv.cove.core

import android.content.Context
import tv.cove.core.cuenta.Cuenta
import tv.cove.core.cuenta.Cuentas
import tv.cove.core.cuenta.Suscripcion

/**
 * A dónde ha de ir una app recién abierta, según lo que tenga guardado.
 *
 *     cuenta? → suscripción válida? → sesión abierta? → catálogo
 *                                     no: ¿fuentes?     → elegir fuente
 *                                         no            → añadir fuente
 *               no                    → planes
 *     no      → bienvenida
 */
object Arranque {

    enum class Destino { BIENVENIDA, PLANES, ANADIR_FUENTE, ELEGIR_FUENTE, CATALOGO }

    data class Estado(
        val hayCuenta: Boolean,
        val suscripcionVigente: Boolean,
        val haySesionAbierta: Boolean,
        val hayFuentes: Boolean,
    )

    fun siguiente(e: Estado): Destino = when {
        !e.hayCuenta -> Destino.BIENVENIDA
        !e.suscripcionVigente -> Destino.PLANES
        e.haySesionAbierta -> Destino.CATALOGO
        !e.hayFuentes -> Destino.ANADIR_FUENTE
        else -> Destino.ELEGIR_FUENTE
    }

    fun estadoDe(contexto: Context): Estado {
        // Antes de preguntar por la cuenta: una sesión abierta sin cuenta se migra primero.
        migraQuienYaEstabaDentro(contexto)
        val cuenta = Cuentas.recupera(contexto)
        return Estado(
            hayCuenta = cuenta != null,
            suscripcionVigente = cuenta?.suscripcion?.vigente() == true,
            haySesionAbierta = Sesiones.recupera(contexto) != null,
            hayFuentes = Fuentes.hayAlguno(contexto),
        )
    }

    fun destinoDe(contexto: Context): Destino = siguiente(estadoDe(contexto))

    /**
     * Quien ya tenía sesión abierta pero no cuenta recibe una cuenta local en pruebas.
     * Sin esto, esa persona rebotaría a bienvenida en el siguiente arranque.
     */
    private fun migraQuienYaEstabaDentro(contexto: Context) {
        if (Cuentas.recupera(contexto) != null) return
        val sesion = Sesiones.recupera(contexto) ?: return
        val idLocal = "local:${sesion.usuario.lowercase()}"
        Cuentas.guarda(
            contexto,
            Cuenta(idLocal, "", sesion.usuario, suscripcion = Suscripcion.enPruebas()),
        )
    }
}
