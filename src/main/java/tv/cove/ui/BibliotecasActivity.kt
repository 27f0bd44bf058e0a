/*
 * Lists the current session's libraries and opens a library screen when one is picked. onCreate
 * closes the activity if no session is recovered, sets up the list and its focus helpers, and then
 * loads the libraries in a lifecycle-bound coroutine. If the load fails, the list stays empty. Key
 * events go through Foco before normal dispatch.
 */
package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Biblioteca
import tv.cove.ui.databinding.ActividadBibliotecasBinding

/** Lista de bibliotecas de la sesión actual. */
class BibliotecasActivity : AppCompatActivity() {

    private lateinit var binding: ActividadBibliotecasBinding
    private val bibliotecas = mutableListOf<Biblioteca>()

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        // The activity returns before binding is initialised, so later code on this path must not
        // touch binding.
        if (Sesiones.recupera(this) == null) return finish()
        binding = ActividadBibliotecasBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.barra.setNavigationOnClickListener { finish() }

        // The adapter shares the bibliotecas list, so appending to it and notifying the inserted
        // range updates the rows.
        val adaptador = AdaptadorBibliotecas(bibliotecas) { abre(it) }
        binding.lista.layoutManager = LinearLayoutManager(this)
        Foco.enLista(binding.lista)
        binding.lista.adapter = adaptador
        FocoInicial.recuerda(binding.lista)
        FocoInicial.enLista(binding.lista)

        lifecycleScope.launch {
            val sesion = Sesiones.actual ?: return@launch
            val lista = runCatching { Sesiones.servidor().bibliotecas(sesion) }
                .getOrDefault(emptyList())
            bibliotecas += lista
            // The list is empty before this load, so the inserted range starts at 0.
            adaptador.notifyItemRangeInserted(0, lista.size)
        }
    }

    private fun abre(b: Biblioteca) {
        // The library type is passed by its enum name as a string extra.
        startActivity(Intent(this, BibliotecaActivity::class.java)
            .putExtra("biblioteca", b.id).putExtra("titulo", b.nombre)
            .putExtra("tipo", b.tipo.name))
    }

    override fun dispatchKeyEvent(evento: KeyEvent): Boolean {
        Foco.anotaPulsacion(evento)
        if (Foco.tragaSiNoHayDestino(this, evento)) return true
        return super.dispatchKeyEvent(evento)
    }
}
