/*
 * Welcome screen whose two buttons both open LoginActivity and differ only in the "crear" extra.
 * Sign-in passes false, account creation passes true, and focus starts on the sign-in button for
 * remote navigation.
 */
package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import tv.cove.ui.databinding.ActividadBienvenidaBinding

/** Pantalla de bienvenida: entrar o crear una cuenta. */
class BienvenidaActivity : AppCompatActivity() {

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        val binding = ActividadBienvenidaBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.botonEntrar.setOnClickListener { abre(false) }
        binding.botonCrear.setOnClickListener { abre(true) }
        binding.botonEntrar.requestFocus()
    }

    private fun abre(crear: Boolean) {
        startActivity(Intent(this, LoginActivity::class.java).putExtra("crear", crear))
    }
}
