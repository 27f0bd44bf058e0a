package tv.cove.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.dispose
import coil.load
import tv.cove.core.Imagenes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Biblioteca
import tv.cove.ui.databinding.CeldaAccesoBinding

/**
 * Fila de accesos: una celda por biblioteca.
 * Al entrar emite el id, el nombre y el tipo de la biblioteca.
 */
class AdaptadorAccesos(
    private val bibliotecas: List<Biblioteca>,
    private val alEntrar: (id: String, nombre: String, tipo: String) -> Unit
) : RecyclerView.Adapter<AdaptadorAccesos.Celda>() {

    /** Ids de las bibliotecas que se muestran, en orden. */
    val ids: List<String> get() = bibliotecas.map { it.id }

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): Celda =
        Celda(CeldaAccesoBinding.inflate(LayoutInflater.from(padre.context), padre, false))

    override fun onBindViewHolder(celda: Celda, posicion: Int) = celda.pinta(bibliotecas[posicion])

    override fun getItemCount() = bibliotecas.size

    inner class Celda(private val c: CeldaAccesoBinding) : RecyclerView.ViewHolder(c.root) {

        fun pinta(b: Biblioteca) {
            c.nombre.text = b.nombre
            // Con sesión e imagen se carga la arte de la biblioteca; si no, se cancela
            // cualquier carga pendiente y la celda queda sin imagen.
            val sesion = Sesiones.actual
            val arte = b.imagenId
            if (sesion != null && arte != null) {
                c.imagen.load(Imagenes.caratula(c.root.context, sesion, arte, 160))
            } else {
                // Cancel before clearing: otherwise a load started for a previous biblioteca in
                // this recycled cell could finish later and replace the empty image.
                c.imagen.dispose()
                c.imagen.setImageDrawable(null)
            }
            // Set on every bind so a recycled cell reports the biblioteca it now shows; the tipo
            // goes out as the enum constant's name.
            c.root.setOnClickListener { alEntrar(b.id, b.nombre, b.tipo.name) }
        }
    }
}
