/*
 * Shows a sign-in form, or a sign-up form when EXTRA_CREAR is true, and checks that both fields
 * are filled in. It then sends the email and password to Cuentas.servicio inside a coroutine tied
 * to the activity's lifecycle. On success it stores the returned account with Cuentas.guarda,
 * starts ArranqueActivity and closes itself.
 */
package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.cove.core.cuenta.Cuentas
import tv.cove.ui.databinding.ActividadLoginBinding

/**
 * Entrada a una cuenta, o registro de una nueva. Si sale bien, se guarda la cuenta y se vuelve a
 * empezar desde el arranque.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActividadLoginBinding

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        binding = ActividadLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Pantalla.columna(binding.columna)

        // If the extra is missing, the form defaults to signing in to an existing account.
        val crear = intent.getBooleanExtra(EXTRA_CREAR, false)
        binding.titulo.setText(if (crear) R.string.login_crear_titulo else R.string.login_titulo)
        binding.botonEntrar.setText(if (crear) R.string.bienvenida_crear else R.string.bienvenida_entrar)
        binding.botonEntrar.setOnClickListener { envia(crear) }
    }

    private fun envia(crear: Boolean) {
        // The email is trimmed but the password is kept exactly as typed.
        val correo = binding.campoCorreo.text?.toString()?.trim().orEmpty()
        val clave = binding.campoClave.text?.toString().orEmpty()
        // Only the first empty field gets an error, so a form with both fields empty shows only
        // the email error.
        if (correo.isBlank()) {
            binding.campoCorreoContenedor.error = getString(R.string.login_falta_correo)
            return
        }
        if (clave.isBlank()) {
            binding.campoClaveContenedor.error = getString(R.string.login_falta_clave)
            return
        }
        // Both errors are cleared before sending, so messages from an earlier attempt go away.
        binding.campoCorreoContenedor.error = null
        binding.campoClaveContenedor.error = null
        binding.botonEntrar.isEnabled = false

        lifecycleScope.launch {
            // Any exception is turned into null. Every failure, whatever its cause, then shows the
            // no-network message.
            val cuenta = runCatching {
                if (crear) Cuentas.servicio.crea(correo, clave) else Cuentas.servicio.entra(correo, clave)
            }.getOrNull()
            binding.botonEntrar.isEnabled = true
            if (cuenta == null) {
                binding.textoError.setText(R.string.error_sin_red)
                binding.textoError.visibility = View.VISIBLE
                return@launch
            }
            // The account is stored before leaving. CLEAR_TOP together with finish() keeps this
            // form from staying behind the new screen.
            Cuentas.guarda(this@LoginActivity, cuenta)
            startActivity(
                Intent(this@LoginActivity, ArranqueActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            )
            finish()
        }
    }

    companion object {
        /** Si es `true`, se registra una cuenta nueva en lugar de entrar en una existente. */
        const val EXTRA_CREAR = "crear"
    }
}
