package tv.cove.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import tv.cove.core.Arranque

/**
 * Portero de arranque: pregunta a [Arranque] qué destino toca, abre su pantalla sin
 * animación y se cierra.
 */
class ArranqueActivity : Activity() {

    override fun onCreate(estadoGuardado: Bundle?) {
        super.onCreate(estadoGuardado)
        // Quien pide añadir una cuenta (AccesoActivity) va a añadir fuente, pasadas cuenta y suscripción.
        val destino = Arranque.destinoDe(this).let {
            val anadir = intent.getBooleanExtra(AccesoActivity.EXTRA_ANADIR, false)
            if (anadir && it != Arranque.Destino.BIENVENIDA && it != Arranque.Destino.PLANES) Arranque.Destino.ANADIR_FUENTE
            else it
        }
        // The destination screen is launched first, with the extras handed on. After that, the
        // transition is suppressed and this screen is closed, so it never stays in the back stack.
        startActivity(Intent(this, pantallaDe(destino)).putExtras(intent))
        // This must follow startActivity to cancel that launch's animation.
        overridePendingTransition(0, 0)
        finish()
    }

    /** A qué pantalla abre cada destino (única parte atada a las clases reales). */
    private fun pantallaDe(destino: Arranque.Destino): Class<*> = when (destino) {
        Arranque.Destino.BIENVENIDA -> BienvenidaActivity::class.java
        Arranque.Destino.PLANES -> PlanesActivity::class.java
        Arranque.Destino.ELEGIR_FUENTE -> AccesoActivity::class.java
        Arranque.Destino.CATALOGO -> CatalogoActivity::class.java
        // If Config gives no screen for adding a source, the connection screen is used.
        Arranque.Destino.ANADIR_FUENTE ->
            Config.pantallaAnadirFuente ?: ConexionActivity::class.java
    }
}
