/*
 * Shows the signed-in account's user, server and version. It lets the user read, copy or discard
 * the last stored crash and the trace. The update-channel button flips `Config.canalPrueba`
 * through a confirmation dialog, which also saves the choice. Logging out closes the session and
 * restarts the app at `ConexionActivity` in a fresh task.
 */
package tv.cove.ui

import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import tv.cove.core.Fallos
import tv.cove.core.Sesiones
import tv.cove.ui.databinding.ActividadCuentaBinding

/**
 *  Pantalla de cuenta: usuario, servidor, versión, último fallo, rastro,
 *  canal de actualizaciones y cierre de sesión.
 */
class CuentaActivity : AppCompatActivity() {

    /**
     * Set in `onCreate` before any listener or helper reads it, so `pintaCanal` and the dialogs
     * can use it safely.
     */
    private lateinit var v: ActividadCuentaBinding

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        v = ActividadCuentaBinding.inflate(layoutInflater)
        setContentView(v.root)

        Pantalla.columna(v.columna)
        // el foco inicial va al botón del canal
        FocoInicial.en(v.canal)

        v.barra.setNavigationOnClickListener { finish() }

        // With no saved session the screen finishes and returns at once. The user, server and
        // version fields, plus every listener below, are then never set.
        val sesion = Sesiones.recupera(this) ?: run { finish(); return }
        v.usuario.text = sesion.usuario
        v.servidor.text = sesion.servidor.url
        v.version.text = getString(R.string.cuenta_version, Config.versionNombre)

        // ── un fallo previo
        Fallos.ultimo(this)?.let { fallo ->
            v.ultimoFallo.visibility = View.VISIBLE
            // The dialog shows the crash text read when the screen was created. Copy puts it on
            // the clipboard, while discard passes the call to `Fallos.olvida`.
            v.ultimoFallo.setOnClickListener {
                AlertDialog.Builder(this)
                    .setTitle(R.string.fallo_titulo)
                    .setMessage(fallo)
                    .setPositiveButton(R.string.fallo_copiar) { _, _ ->
                        getSystemService(android.content.ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("Cove", fallo))
                        Toast.makeText(this, R.string.fallo_copiado, Toast.LENGTH_LONG).show()
                    }
                    .setNegativeButton(R.string.fallo_descartar) { _, _ ->
                        Fallos.olvida(this)
                    }
                    .show()
            }
        }

        // ── el rastro, si lo hay
        val rastro = Fallos.rastro(this)
        // A trace that is empty or only whitespace counts as absent, and the button is hidden.
        if (rastro.isNotBlank()) {
            v.verRastro.visibility = View.VISIBLE
            v.verRastro.setOnClickListener {
                AlertDialog.Builder(this)
                    .setTitle(R.string.rastro_titulo)
                    .setMessage(rastro.lines().takeLast(25).joinToString("\n"))
                    // copiar manda el rastro entero
                    .setPositiveButton(R.string.fallo_copiar) { _, _ ->
                        getSystemService(android.content.ClipboardManager::class.java)
                            ?.setPrimaryClip(ClipData.newPlainText("Cove", rastro))
                        Toast.makeText(this, R.string.fallo_copiado, Toast.LENGTH_LONG).show()
                    }
                    .setNegativeButton(R.string.rastro_borrar) { _, _ ->
                        Fallos.borraRastro(this)
                    }
                    .show()
            }
        } else {
            // The button is hidden explicitly when there is no trace.
            v.verRastro.visibility = View.GONE
        }

        // ── canal de actualizaciones ──────────────────────────────────
        pintaCanal()
        v.canal.setOnClickListener { cambiaCanal() }

        v.botonSalir.setOnClickListener { confirmaSalir() }
    }

    /**
     * Takes the label from the current `Config.canalPrueba`. It runs once at start and again after
     * each confirmed change.
     */
    private fun pintaCanal() {
        v.canal.setText(
            if (Config.canalPrueba) R.string.canal_prueba else R.string.canal_estable,
        )
    }

    /**
     * The target channel is fixed when the dialog opens. The warning text appears only when
     * switching to the test channel, and cancelling leaves the channel untouched.
     */
    private fun cambiaCanal() {
        val aPrueba = !Config.canalPrueba
        AlertDialog.Builder(this)
            .setTitle(R.string.canal_titulo)
            .setMessage(if (aPrueba) getString(R.string.canal_aviso) else null)
            .setNegativeButton(R.string.cancelar, null)
            .setPositiveButton(
                if (aPrueba) R.string.canal_activar else R.string.canal_desactivar,
            ) { _, _ ->
                Config.cambiaCanal(this, aPrueba)
                // Repaints after `Config` has been updated so the label matches the saved value.
                pintaCanal()
            }
            .show()
    }

    /**
     * Logging out needs an explicit confirmation, and cancel does nothing.
     */
    private fun confirmaSalir() {
        AlertDialog.Builder(this)
            .setMessage(R.string.cuenta_confirmar)
            .setNegativeButton(R.string.cancelar, null)
            .setPositiveButton(R.string.cuenta_cerrar_sesion) { _, _ ->
                Sesiones.cierra(this)
                // `NEW_TASK` combined with `CLEAR_TASK` empties the back stack, so Back cannot
                // return to screens from the closed session.
                startActivity(
                    Intent(this, ConexionActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
                )
                finish()
            }
            .show()
    }
}
