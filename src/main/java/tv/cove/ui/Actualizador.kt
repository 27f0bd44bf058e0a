package tv.cove.ui

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.cove.core.Actualizaciones

/** El aviso de "hay versión nueva" y su descarga. */
object Actualizador {

    /**
     * Ofrece la versión. Si es obligatoria, el diálogo no se puede cancelar y el botón
     * negativo cierra la app; si no, el rechazo se comunica a [AvisoActualizacion].
     */
    fun enseña(actividad: Activity, novedad: Actualizaciones.Novedad) {
        val mensaje = buildString {
            append(actividad.getString(R.string.act_disponible, novedad.versionName))
            if (novedad.notas.isNotBlank()) append("\n\n").append(novedad.notas)
            if (novedad.obligatoria) append("\n\n").append(actividad.getString(R.string.act_necesaria))
        }
        val dialogo = AlertDialog.Builder(actividad)
            .setTitle(R.string.act_titulo)
            .setMessage(mensaje)
            .setCancelable(!novedad.obligatoria)
            .setPositiveButton(R.string.act_actualizar, null)
        if (novedad.obligatoria) {
            dialogo.setNegativeButton(R.string.act_salir) { _, _ ->
                actividad.finishAffinity()
            }
        } else {
            dialogo.setNegativeButton(R.string.act_luego) { _, _ -> AvisoActualizacion.rechazado() }
        }
        // getButton only returns the buttons once the dialog is shown, so show() must come first.
        val ui = dialogo.create()
        ui.show()

        val positivo = ui.getButton(AlertDialog.BUTTON_POSITIVE)
        positivo?.setOnClickListener {
            // Descargando no se cierra a tecla ni a toque fuera, y el botón no se deja
            // repetir. Por debajo se vigila el progreso.
            ui.setCancelable(false)
            positivo.isEnabled = false
            ui.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = false
            ui.setMessage(actividad.getString(R.string.act_descargando))
            vigilaDescarga(actividad, ui, descarga(actividad, novedad))
        }
        // The focus starts on "update" so a remote can confirm straight away.
        positivo?.requestFocus()
    }

    /**
     * Consulta el progreso del descargador cada medio segundo mientras el diálogo esté a
     * la vista. Corre en el lifecycleScope de la actividad, así que se cancela si esta se
     * destruye.
     */
    private fun vigilaDescarga(actividad: Activity, ui: AlertDialog, id: Long) {
        (actividad as? LifecycleOwner)?.lifecycleScope?.launch {
            // The loop ends on its own once the dialog is dismissed.
            while (ui.isShowing) {
                when (val pct = tv.cove.core.Actualizador.progreso(actividad, id)) {
                    -1 -> { // fallo: no dejes el diálogo clavado
                        ui.setMessage(actividad.getString(R.string.act_fallo))
                        ui.setCancelable(true)
                        ui.getButton(AlertDialog.BUTTON_NEGATIVE)?.isEnabled = true
                        return@launch
                    }
                    100 -> { // descarga completa
                        // Any exception from dismiss is swallowed, so completing the download
                        // cannot crash the activity.
                        runCatching { ui.dismiss() }
                        return@launch
                    }
                    else -> {
                        ui.setMessage(actividad.getString(R.string.act_descargando_pct, pct))
                        delay(500)
                    }
                }
            }
        }
    }

    /** Lanza la descarga y devuelve su id. */
    private fun descarga(contexto: Context, novedad: Actualizaciones.Novedad): Long {
        val sufijo = if (Config.esTelevisor) "-TV" else ""
        // For example, versionName "2.3" gives "Cove-TV-2.3.apk" on a television and
        // "Cove-2.3.apk" otherwise.
        val archivo = "Cove${sufijo}-${novedad.versionName}.apk"
        return tv.cove.core.Actualizador.descargaEInstala(
            contexto, novedad, archivo,
            contexto.getString(R.string.app_nombre),
            contexto.getString(R.string.act_descargando),
        )
    }
}
