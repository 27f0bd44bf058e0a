/*
 * Turns each Bloque in the list into one of four view types and builds the matching view holder,
 * handing it only the callbacks it uses. Binding looks at the block again and casts the holder, so
 * the type mapping and the holder creation must stay in step with the Bloque subclasses. Fila
 * blocks also report their position to alPedirContenido on every bind. Each Fila row also gets a
 * callback that reports the same position to alLlegarAlFinal.
 */
package tv.cove.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.cove.core.modelo.Ficha
import tv.cove.ui.databinding.BloqueHeroeBinding
import tv.cove.ui.databinding.FilaBibliotecasBinding
import tv.cove.ui.databinding.FilaSeccionBinding
import tv.cove.ui.databinding.RotuloCalidadBinding

/**
 * Pinta los bloques de la portada en un único RecyclerView vertical: héroe, rótulos, accesos a
 * bibliotecas y filas de fichas.
 */
class AdaptadorPortada(
    private val bloques: List<Bloque>,
    private val alTocar: (Ficha) -> Unit,
    private val alEntrar: (id: String, nombre: String, tipo: String) -> Unit,
    private val alPedirContenido: (posicion: Int) -> Unit,
    private val alMantener: (Ficha) -> Boolean,
    private val alMontarHeroe: (BloqueHeroeBinding) -> Unit = {},
    private val alLlegarAlFinal: (posicion: Int) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Each block kind needs its own distinct value, because RecyclerView only reuses a holder for
    // a position with the same type.
    companion object {
        const val TIPO_HEROE = 2
        const val TIPO_ROTULO = 3
        const val TIPO_FILA = 1
        const val TIPO_ACCESOS = 0
    }

    override fun getItemCount() = bloques.size

    // This when has no else branch, so a new Bloque subclass won't compile until it gets a type
    // here.
    override fun getItemViewType(posicion: Int): Int = when (bloques[posicion]) {
        is Bloque.Accesos -> TIPO_ACCESOS
        is Bloque.Heroe -> TIPO_HEROE
        is Bloque.Rotulo -> TIPO_ROTULO
        is Bloque.Fila -> TIPO_FILA
    }

    override fun onCreateViewHolder(padre: ViewGroup, tipo: Int): RecyclerView.ViewHolder {
        val inflador = LayoutInflater.from(padre.context)
        // The else branch takes TIPO_FILA and any unknown value, so an unexpected type still
        // yields a VistaFila.
        return when (tipo) {
            TIPO_ACCESOS -> VistaAccesos(
                FilaBibliotecasBinding.inflate(inflador, padre, false),
                alEntrar,
            )
            TIPO_HEROE -> VistaHeroe(
                BloqueHeroeBinding.inflate(inflador, padre, false),
                alTocar,
                alMontarHeroe,
            )
            TIPO_ROTULO -> VistaRotulo(RotuloCalidadBinding.inflate(inflador, padre, false))
            else -> VistaFila(
                FilaSeccionBinding.inflate(inflador, padre, false),
                alTocar,
                alEntrar,
                alMantener,
            )
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, posicion: Int) {
        when (val b = bloques[posicion]) {
            is Bloque.Accesos -> (vh as VistaAccesos).pinta(b)
            is Bloque.Heroe -> (vh as VistaHeroe).pinta(b)
            is Bloque.Rotulo -> (vh as VistaRotulo).pinta(b)
            is Bloque.Fila -> {
                // Cada vez que se pinta, la fila pide su contenido.
                (vh as VistaFila).pinta(b) { alLlegarAlFinal(posicion) }
                // This runs after pinta on every bind, including rebinds after scrolling back. The
                // receiver therefore gets repeated requests for the same position.
                alPedirContenido(posicion)
            }
        }
    }
}
