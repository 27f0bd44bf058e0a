package tv.cove.tele

import tv.cove.core.cuenta.Cuentas
import tv.cove.core.cuenta.CuentasEnRed
import tv.cove.ui.Config
import tv.cove.ui.Cove

/**
 * La versión para tele: ajusta la configuración propia del televisor antes de arrancar la
 * aplicación común.
 */
class CoveTele : Cove() {

    override fun onCreate() {
        // These values go into Config before super.onCreate() runs, so the shared startup already
        // sees the TV version, its update URLs and the TV flag.
        Config.versionNombre = BuildConfig.VERSION_NAME
        Config.versionCodigo = BuildConfig.VERSION_CODE
        Config.urlVersionesEstable = "https://descargas.example/tele-version.json"
        Config.urlVersionesPrueba = "https://descargas.example/tele-prueba.json"
        Config.esTelevisor = true
        // En la tele las fuentes se añaden emparejando con el móvil.
        Config.pantallaAnadirFuente = EmparejarTvActivity::class.java
        // The accounts service is also set before the common startup, which may already use it.
        Cuentas.servicio = CuentasEnRed()
        super.onCreate()
    }
}
