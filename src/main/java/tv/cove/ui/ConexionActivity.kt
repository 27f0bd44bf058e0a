package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.cove.core.Fallos
import tv.cove.core.Fuentes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.ErrorServidor
import tv.cove.core.modelo.TipoServidor
import tv.cove.core.servidor.ServidorMedia
import tv.cove.ui.databinding.ActividadConexionBinding

/**
 * Conexión: servidor, cuenta y entrada a Cove.
 *
 * Primero se pide la dirección del servidor y se comprueba; si responde,
 * se pasa a pedir usuario y contraseña en la misma pantalla.
 *
 * El puerto es una ayuda: si se rellena y la URL no lo trae, se añade.
 */
class ConexionActivity : AppCompatActivity() {

    companion object {
        /** URL con la que rellenar el formulario al abrir la pantalla. */
        const val EXTRA_URL = "url"

        /** Usuario con el que rellenar el formulario al abrir la pantalla. */
        const val EXTRA_USUARIO = "usuario"
    }

    private lateinit var binding: ActividadConexionBinding
    private var servidor: ServidorMedia? = null

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)

        // Si la vez anterior la app se cayó, se enseña el fallo antes que nada.
        Fallos.ultimo(this)?.let {
            // Returning here leaves the layout uninflated and `binding` unset; the dialog buttons
            // call recreate() so onCreate runs again once the failure is forgotten.
            muestraFalloAnterior(it)
            return
        }

        // Ya hay sesión y no se pide añadir una cuenta: directo al catálogo.
        val anadir = intent.getBooleanExtra("anadir_cuenta", false)
        if (!anadir && Sesiones.recupera(this) != null) {
            irAlCatalogo()
            return
        }

        // Ya hay fuentes, no se ha pedido añadir una cuenta ni viene una URL:
        // la entrada pasa a ser el acceso.
        if (!anadir
            && intent.getStringExtra(EXTRA_URL) == null
            && Fuentes.hayAlguno(this)
        ) {
            startActivity(Intent(this, AccesoActivity::class.java))
            finish()
            return
        }

        binding = ActividadConexionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        Pantalla.columna(binding.columna)

        // Relleno desde fuera: puede venir la URL entera o sin protocolo.
        intent.getStringExtra(EXTRA_URL)?.let { completa ->
            binding.campoUrl.setText(
                completa.removePrefix("https://").removePrefix("http://"),
            )
            binding.interruptorSeguro.isChecked = !completa.startsWith("http://")
            intent.getStringExtra(EXTRA_USUARIO)?.let { binding.campoUsuario.setText(it) }
            // With a URL from outside, the server is checked at once, so the user lands directly
            // on the credentials step when it responds.
            compruebaServidor()
        }

        binding.botonComprobar.setOnClickListener { compruebaServidor() }
        binding.botonEntrar.setOnClickListener { entra() }
        binding.textoServidor.setOnClickListener { muestraPaso(servidorListo = false) }
    }

    /**
     * Localiza el servidor y, si responde, pasa a pedir usuario y contraseña.
     *
     * Se comprueba con un cliente Emby provisional; si el servidor resulta
     * ser de otro tipo, el cliente se rehace con el tipo detectado.
     */
    private fun compruebaServidor() {
        val url = montaUrl()
        if (url.isBlank()) {
            binding.campoUrlContenedor.error = getString(R.string.conexion_url_ayuda)
            return
        }
        binding.campoUrlContenedor.error = null

        ocupado(true, R.string.conexion_comprobando)
        lifecycleScope.launch {
            try {
                // The check needs a client before the server type is known, so Emby is assumed
                // first; when it already matches, that same client is kept instead of building a
                // second one.
                val provisional = Sesiones.crearServidor(this@ConexionActivity, url, TipoServidor.EMBY)
                val info = provisional.comprobar()
                servidor = if (info.tipo == TipoServidor.EMBY) {
                    provisional
                } else {
                    // Rebuilt with the detected type and name, so later login and session storage
                    // use the client that matches the server.
                    Sesiones.crearServidor(this@ConexionActivity, url, info.tipo, info.nombre)
                }

                binding.textoServidor.text = getString(
                    R.string.conexion_detectado,
                    info.nombre,
                    if (info.tipo == TipoServidor.JELLYFIN) "Jellyfin" else "Emby",
                    info.version,
                )
                muestraPaso(servidorListo = true)
                // El foco se pide dos veces seguidas.
                binding.campoUsuario.requestFocus()
                binding.campoUsuario.requestFocus()
            } catch (e: Exception) {
                muestraError(e)
            } finally {
                // Runs on success and on failure alike, so the buttons are never left disabled
                // after a request.
                ocupado(false)
            }
        }
    }

    /** Las dos fases de la pantalla, sin abrir una actividad nueva por el camino. */
    private fun muestraPaso(servidorListo: Boolean) {
        binding.bloqueServidor.visibility = if (servidorListo) View.GONE else View.VISIBLE
        binding.textoServidor.visibility = if (servidorListo) View.VISIBLE else View.GONE
        binding.bloqueCredenciales.visibility = if (servidorListo) View.VISIBLE else View.GONE
        if (!servidorListo) {
            // Going back to the server step drops the checked client, so entra() does nothing
            // until a new check succeeds.
            servidor = null
            binding.textoError.visibility = View.GONE
            binding.campoUrl.requestFocus()
        }
    }

    private fun entra() {
        // Without a checked server there is nothing to log in against; the button is silent in
        // that case.
        val s = servidor ?: return
        val usuario = binding.campoUsuario.text?.toString()?.trim().orEmpty()
        // The password is not trimmed, since leading or trailing spaces may be part of it; the
        // user name is.
        val clave = binding.campoClave.text?.toString().orEmpty()

        if (usuario.isBlank()) {
            binding.campoUsuarioContenedor.error = getString(R.string.conexion_usuario)
            return
        }
        binding.campoUsuarioContenedor.error = null

        ocupado(true, R.string.conexion_entrando)
        lifecycleScope.launch {
            try {
                val sesion = s.autenticar(usuario, clave)
                // The session is saved before leaving, so the next launch takes the early path to
                // the catalog.
                Sesiones.guarda(this@ConexionActivity, s, sesion)
                irAlCatalogo()
            } catch (e: Exception) {
                muestraError(e)
            } finally {
                ocupado(false)
            }
        }
    }

    /**
     * Compone la dirección final.
     *
     * El puerto solo se añade si la URL no trae ya uno: así `192.168.1.20`
     * seguido de `8096` funciona, y también funciona pegar `192.168.1.20:8096`
     * con el puerto vacío.
     */
    private fun montaUrl(): String {
        val base = binding.campoUrl.text?.toString()?.trim()?.removeSuffix("/").orEmpty()
        // An empty base returns "" so the caller can show the help error instead of checking a
        // bare scheme.
        if (base.isBlank()) return ""

        val puerto = binding.campoPuerto.text?.toString()?.trim().orEmpty()
        val seguro = binding.interruptorSeguro.isChecked
        val conEsquema = when {
            base.startsWith("http://") || base.startsWith("https://") -> base
            seguro -> "https://$base"
            else -> "http://$base"
        }

        // ¿Ya lleva puerto? Se mira todo lo que va tras el esquema.
        val hostYRuta = conEsquema.substringAfter("://")
        val llevaPuerto = hostYRuta.contains(":")

        // Si el puerto ya viene dentro de la URL, manda el de la URL y el del
        // campo se ignora.
        return if (puerto.isNotBlank() && !llevaPuerto) "$conEsquema:$puerto" else conEsquema
    }

    /** Congela la pantalla mientras hay algo en camino: dos pulsados a la vez son dos peticiones. */
    private fun ocupado(si: Boolean, mensaje: Int? = null) {
        binding.progreso.visibility = if (si) View.VISIBLE else View.GONE
        binding.botonComprobar.isEnabled = !si
        binding.botonEntrar.isEnabled = !si
        // With no message the previous status text stays, but it is hidden when `si` is false.
        mensaje?.let { binding.textoEstado.setText(it) }
        binding.textoEstado.visibility = if (si) View.VISIBLE else View.GONE
    }

    private fun muestraError(e: Exception) {
        val texto = when (e) {
            is ErrorServidor -> e.message
            else -> getString(R.string.error_sin_red)
        }
        binding.textoError.text = texto
        binding.textoError.visibility = View.VISIBLE
    }

    /**
     * Si la vez anterior se cayó por dentro, se enseña el fallo y se da la
     * opción de copiar el mensaje entero.
     */
    private fun muestraFalloAnterior(detalle: String) {
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.fallo_titulo)
            .setMessage(detalle)
            .setCancelable(false)
            .setPositiveButton(R.string.fallo_copiar) { _, _ ->
                getSystemService(android.content.ClipboardManager::class.java)
                    ?.setPrimaryClip(android.content.ClipData.newPlainText("Cove", detalle))
                android.widget.Toast.makeText(this, R.string.fallo_copiado, android.widget.Toast.LENGTH_LONG).show()
                // The stored failure is cleared before recreate(); otherwise the new onCreate
                // would find it again and show the same dialog forever.
                Fallos.olvida(this)
                recreate()
            }
            .setNegativeButton(R.string.fallo_descartar) { _, _ ->
                Fallos.olvida(this)
                recreate()
            }
            .show()
    }

    private fun irAlCatalogo() {
        startActivity(Intent(this, CatalogoActivity::class.java))
        // finish() removes this screen from the back stack, so going back from the catalog does
        // not return to the login form.
        finish()
    }
}
