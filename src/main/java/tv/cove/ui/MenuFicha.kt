package tv.cove.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.TipoFicha

/**
 * Menú contextual de fichas: reproducir, abrir la ficha, quitar de
 * continuar viendo y marcar favorito o visto sin abrir el detalle.
 */
object MenuFicha {

    /** Los tipos de los que se puede mostrar menú. */
    private val CON_MENU = setOf(TipoFicha.PELICULA, TipoFicha.SERIE, TipoFicha.EPISODIO)

    /**
     * Muestra el menú de la [ficha]; [alCambiar] se llama si se modificó
     * algo. Devuelve `false` si no había nada que mostrar (tipo sin menú o
     * sin sesión).
     * [enContinuarViendo] fuerza la opción "quitar de continuar viendo".
     */
    fun muestra(
        contexto: Context,
        duenio: LifecycleOwner,
        ficha: Ficha,
        enContinuarViendo: Boolean = false,
        alCambiar: () -> Unit,
    ): Boolean {
        if (ficha.tipo !in CON_MENU) return false
        // Without a session no dialog opens and false is returned, so the caller can handle the
        // press another way.
        val sesion = Sesiones.actual ?: return false
        // The session and server are captured when the menu opens. Actions use them even if the
        // session changes while the dialog is showing.
        val servidor = Sesiones.servidor()

        // La acción devuelve `true` si cambió algo y hay que avisar con [alCambiar].
        data class Opcion(val texto: String, val accion: suspend () -> Boolean)

        // The order items are added here is the display order. The dialog's index i points back
        // into this same list.
        val opciones = mutableListOf<Opcion>()
        // "Reproducir": arranca directo, sin pasar por la ficha.
        if (ficha.tipo != TipoFicha.SERIE) { // las series se reproducen por episodio
            opciones += Opcion(contexto.getString(R.string.menu_reproducir)) {
                contexto.startActivity(
                    Intent(contexto, ReproduccionActivity::class.java)
                        .putExtra("ficha", ficha.id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
                // Returns false because starting playback changes no stored state.
                false
            }
        }
        // Abre la ficha (o la serie) sin reproducir.
        opciones += Opcion(contexto.getString(R.string.menu_ficha)) {
            val destino = if (ficha.tipo == TipoFicha.SERIE) {
                Intent(contexto, SerieActivity::class.java)
                    .putExtra("serie", ficha.id)
            } else {
                Intent(contexto, DetalleActivity::class.java)
                    .putExtra("ficha", ficha.id)
            }
            // FLAG_ACTIVITY_NEW_TASK lets this work when contexto is not an Activity, such as an
            // application context.
            contexto.startActivity(destino.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            false
        }
        // Shown when forced, or when the item is partly watched and not marked as seen. For
        // example, posicionMs 0 or vista true hides it unless enContinuarViendo is set.
        if (enContinuarViendo || (ficha.posicionMs > 0 && !ficha.vista)) {
            opciones += Opcion(contexto.getString(R.string.menu_quitar_continuar)) {
                servidor.olvidaProgreso(sesion, ficha)
            }
        }
        // Favoritos: etiqueta y servicio conmutan según el estado actual de
        // la ficha.
        if (ficha.favorita) {
            opciones += Opcion(contexto.getString(R.string.menu_quitar_favorito)) {
                servidor.marcaFavorito(sesion, ficha.id, false)
            }
        } else {
            opciones += Opcion(contexto.getString(R.string.menu_favorito)) {
                servidor.marcaFavorito(sesion, ficha.id, true)
            }
        }
        // Visto / no visto, también según el estado actual.
        if (ficha.vista) {
            opciones += Opcion(contexto.getString(R.string.menu_no_visto)) {
                servidor.marcaVisto(sesion, ficha.id, false)
            }
        } else {
            opciones += Opcion(contexto.getString(R.string.menu_visto)) {
                servidor.marcaVisto(sesion, ficha.id, true)
            }
        }

        AlertDialog.Builder(contexto)
            .setTitle(ficha.titulo)
            .setItems(opciones.map { it.texto }.toTypedArray()) { _, i ->
                duenio.lifecycleScope.launch {
                    // Runs in the owner's lifecycle scope, so if the owner is destroyed before the
                    // action finishes, the coroutine is cancelled and alCambiar is never called.
                    if (opciones[i].accion()) alCambiar()
                }
            }
            .show()
        return true
    }
}
