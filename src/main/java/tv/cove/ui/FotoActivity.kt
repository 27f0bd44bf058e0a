package tv.cove.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import coil.load
import tv.cove.core.Imagenes
import tv.cove.core.Sesiones
import tv.cove.ui.databinding.ActividadFotoBinding

/** Muestra una foto a pantalla completa. */
class FotoActivity : AppCompatActivity() {

    private lateinit var v: ActividadFotoBinding

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        v = ActividadFotoBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.botonAtras.setOnClickListener { finish() }
        FocoInicial.en(v.botonAtras)

        val id = intent.getStringExtra(EXTRA_FOTO)
        val sesion = Sesiones.recupera(this)
        // Closes when the extra or the session is missing, since the image request needs both.
        if (id == null || sesion == null) { finish(); return }

        // Al terminar se quita el indicador de carga; si la imagen no se pudo cargar, se cierra la pantalla.
        v.imagen.load(Imagenes.aPantallaCompleta(this, sesion, id)) {
            // Both callbacks hide the spinner; a failed load also closes the screen rather than
            // leaving it blank.
            listener(
                onSuccess = { _, _ -> v.progreso.visibility = View.GONE },
                onError = { _, _ -> v.progreso.visibility = View.GONE; finish() },
            )
        }
    }

    companion object {
        const val EXTRA_FOTO = "foto"
    }
}
