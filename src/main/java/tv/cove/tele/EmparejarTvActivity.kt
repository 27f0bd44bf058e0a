package tv.cove.tele

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.cove.core.Fallos
import tv.cove.core.Fuentes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Sesion
import tv.cove.tele.databinding.ActividadEmparejarBinding
import tv.cove.ui.AccesoActivity
import tv.cove.ui.CatalogoActivity
import tv.cove.ui.ConexionActivity

/**
 * Emparejamiento de la TV. Pide un código, lo pinta junto a un QR y consulta periódicamente
 * si el dispositivo ya ha sido autorizado. Cuando llega la sesión, la guarda y abre el catálogo.
 */
class EmparejarTvActivity : AppCompatActivity() {

    private lateinit var binding: ActividadEmparejarBinding
    private var espera: Job? = null

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)

        // Salvo que se pida añadir otra cuenta, sin sesión guardada pero con fuentes
        // disponibles se abre la pantalla de acceso.
        val anadir = intent.getBooleanExtra("anadir_cuenta", false)
        if (!anadir && Sesiones.recupera(this) == null) {
            if (Fuentes.hayAlguno(this)) {
                startActivity(Intent(this, AccesoActivity::class.java))
                finish()
                return
            }
        }
        // Muestra el último fallo registrado hasta que se descarte.
        Fallos.ultimo(this)?.let { detalle ->
            AlertDialog.Builder(this)
                .setTitle(R.string.fallo_titulo)
                .setMessage(detalle)
                .setCancelable(false)
                .setPositiveButton(R.string.fallo_descartar) { _, _ ->
                    Fallos.olvida(this)
                    recreate()
                }
                .show()
            // While the fault dialog is open the layout is never inflated and polling never
            // starts; discarding it calls recreate, which runs onCreate again.
            return
        }
        // A stored session skips pairing, unless adding an account was requested.
        if (!anadir && Sesiones.recupera(this) != null) { alCatalogo(); return }

        binding = ActividadEmparejarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.direccion.setText("https://link.emparejar.example".removePrefix("https://"))
        binding.botonManual.setOnClickListener {
            startActivity(Intent(this, ConexionActivity::class.java)); finish()
        }
        binding.botonManual.requestFocus()   // mando a distancia: foco inicial utilizable
        arranca()
    }

    private fun arranca() {
        // Cancels any previous polling job so two loops never write to the same views.
        espera?.cancel()
        espera = lifecycleScope.launch {
            while (isActive) {
                val code = Emparejamiento.pideCodigo()
                if (code == null) {
                    binding.codigo.text = "—"
                    binding.estado.text = getString(R.string.emparejar_sin_red)
                    // Without a code there is nothing to poll; retry after five seconds until the
                    // network answers or the coroutine is cancelled.
                    delay(5000); continue
                }
                binding.codigo.text = code.codigo
                binding.estado.text = getString(R.string.emparejar_esperando)
                binding.qr.setImageBitmap(Emparejamiento.qr("https://link.emparejar.example/${code.codigo}", 640))

                // caducaEn is in seconds: a value of 600 gives a deadline ten minutes from now.
                // When it passes, or the server reports Caducado, the outer loop requests a fresh
                // code.
                val limite = System.currentTimeMillis() + code.caducaEn * 1000L
                while (isActive && System.currentTimeMillis() < limite) {
                    // The wait comes before the first query, so a code is polled no sooner than
                    // two seconds after being shown and at most every two seconds.
                    delay(2000)
                    when (val r = Emparejamiento.pregunta(code)) {
                        is Emparejamiento.Respuesta.Lista -> { entra(r.sesion); return@launch }
                        Emparejamiento.Respuesta.Esperando -> Unit
                        Emparejamiento.Respuesta.Caducado -> break
                        Emparejamiento.Respuesta.SinRed -> binding.estado.text = getString(R.string.emparejar_sin_red)
                    }
                }
                binding.estado.text = getString(R.string.emparejar_caducado)
                delay(1200)
            }
        }
    }

    private fun entra(sesion: Sesion) {
        binding.estado.text = getString(R.string.emparejar_entrando, sesion.servidor.nombre)
        // Convierte el servidor de la sesión recibida en un ServidorMedia y lo guarda con ella.
        val servidor = Sesiones.crearServidor(this, sesion.servidor.url, sesion.servidor.tipo, sesion.servidor.nombre)
        Sesiones.guarda(this, servidor, sesion)
        alCatalogo()
    }

    private fun alCatalogo() {
        startActivity(Intent(this, CatalogoActivity::class.java))
        finish()
    }

    /**
     * Stops polling so no query or view update runs after the activity is destroyed.
     */
    override fun onDestroy() { espera?.cancel(); super.onDestroy() }
}
