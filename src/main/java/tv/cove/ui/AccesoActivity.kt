package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import tv.cove.core.Fuentes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.ErrorServidor
import tv.cove.ui.databinding.ActividadAccesoBinding
import tv.cove.ui.databinding.CeldaCuentaBinding

/*
 * Pantalla de elección de cuenta. Solo aparece cuando no hay sesión activa: si ya la hay,
 * se entra directo al catálogo. Aquí se enseñan las cuentas enlazadas y se entra con una
 * tecla.
 *
 *  - Cuenta con token guardado: al tocarla se reanuda la sesión y se va al catálogo; si
 *    el token ya no vale, la cuenta se marca como caducada y se avisa.
 *  - Cuenta sin token: al tocarla se abre el formulario con el servidor y el usuario ya
 *    puestos; solo falta la clave.
 *  - «+ Añadir cuenta»: abre el formulario de enlace.
 */
class AccesoActivity : AppCompatActivity() {

    private lateinit var binding: ActividadAccesoBinding

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)

        // Con una sesión ya activa se va directo al catálogo.
        if (Sesiones.recupera(this) != null) { irAlCatalogo(); return }

        // Sin ninguna cuenta enlazada no hay nada que enseñar: directo al enlace.
        if (!Fuentes.hayAlguno(this)) { anadirCuenta(); return }

        binding = ActividadAccesoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.botonAnadir.setOnClickListener { anadirCuenta() }
        pintaCuentas()
    }

    /** Al volver puede haber cuentas nuevas que enseñar. */
    override fun onResume() {
        super.onResume()
        // The early returns in onCreate leave binding unassigned, and reading an unassigned
        // lateinit property throws, so the list is only repainted when the layout was actually
        // built.
        if (::binding.isInitialized) pintaCuentas()
    }

    /** Pinta una celda por cada cuenta enlazada. */
    private fun pintaCuentas() {
        // The list is rebuilt on every onResume and after an expiry, so the old cells are removed
        // first to avoid duplicates.
        binding.cuentas.removeAllViews()
        for (fuente in Fuentes.todos(this)) {
            val celda = CeldaCuentaBinding.inflate(layoutInflater, binding.cuentas, false)
            // The initial is the first letter of the trimmed user, or of the server name if the
            // user is blank. For example, " ana" gives "A", and an empty user on server "casa"
            // gives "C".
            celda.inicial.text = (fuente.usuario.trim().take(1).uppercase()
                .ifBlank { fuente.nombreServidor.take(1).uppercase() })
            celda.usuario.text = fuente.usuario.ifBlank { fuente.nombreServidor }
            // El servidor va con la cara: es lo que distingue a dos cuentas que se llaman
            // igual.
            celda.servidor.text = fuente.nombreServidor
            celda.pideClave.visibility = if (fuente.token != null) View.GONE else View.VISIBLE
            celda.root.setOnClickListener { entra(fuente) }
            binding.cuentas.addView(celda.root)
        }
        // Se deja el foco en la primera cuenta.
        binding.cuentas.getChildAt(0)?.requestFocus()
    }

    /**
     * Entra con la cuenta tocada.
     *  - Con token guardado se reanuda la sesión. Si el servidor ya no reconoce el token,
     *    la cuenta se marca como caducada, se avisa y se repinta la lista.
     *  - Sin token se lleva al formulario, ya con la cuenta y el servidor puestos.
     */
    private fun entra(fuente: Fuentes.Fuente) {
        val token = fuente.token
        if (token == null) { pideClave(fuente); return }

        binding.textoError.visibility = View.GONE
        // Adding an account is blocked while the session resumes. It is re-enabled on both
        // outcomes before anything else runs.
        binding.botonAnadir.isEnabled = false
        lifecycleScope.launch {
            // Only a token the server rejects (401) marks the account as expired; without network
            // the account keeps its token and the failure is shown. A cancellation is no failure.
            val intento = runCatching { Sesiones.reanuda(this@AccesoActivity, fuente) }
            val fallo = intento.exceptionOrNull()
            if (fallo is CancellationException) throw fallo
            val ok = intento.getOrNull()
            binding.botonAnadir.isEnabled = true
            if (ok != null) {
                irAlCatalogo()
            } else if (fallo != null && (fallo as? ErrorServidor)?.codigo != 401) {
                binding.textoError.text = (fallo as? ErrorServidor)?.message ?: getString(R.string.error_sin_red)
                binding.textoError.visibility = View.VISIBLE
            } else {
                // El pase de ESTA cuenta caducó: se marca y se avisa.
                Fuentes.caduca(this@AccesoActivity, fuente.id)
                binding.textoError.text = getString(R.string.acceso_caducado, fuente.usuario)
                binding.textoError.visibility = View.VISIBLE
                pintaCuentas()
            }
        }
    }

    /** Abre el formulario con servidor y usuario ya puestos; solo falta la clave. */
    private fun pideClave(fuente: Fuentes.Fuente) {
        startActivity(Intent(this, ConexionActivity::class.java)
            .putExtra("url", fuente.url)
            .putExtra("usuario", fuente.usuario))
    }

    private fun anadirCuenta() {
        // Se abre la actividad de entrada de la app pidiendo añadir cuenta; si no la hay,
        // el formulario directamente.
        val ir = packageManager.getLaunchIntentForPackage(packageName)
            ?.putExtra(EXTRA_ANADIR, true)
            ?: Intent(this, ConexionActivity::class.java)
                .putExtra(EXTRA_ANADIR, true)
        startActivity(ir)
        // With accounts present this screen stays underneath, so it can be repainted in onResume
        // on return.
        if (Fuentes.hayAlguno(this).not()) finish()
    }

    private fun irAlCatalogo() {
        startActivity(Intent(this, CatalogoActivity::class.java))
        finish()
    }

    companion object {
        const val EXTRA_ANADIR = "anadir_cuenta"
    }
}
