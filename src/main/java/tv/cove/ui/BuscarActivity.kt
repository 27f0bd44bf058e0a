package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.cove.core.Sesiones
import tv.cove.core.modelo.ErrorServidor
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.TipoFicha
import tv.cove.ui.databinding.ActividadBuscarBinding

/**
 * Búsqueda. El campo se teclea con el teclado del sistema, y los resultados
 * se agrupan por categoría (películas, series, episodios) en filas.
 *
 * Busca mientras se escribe, con una pequeña espera para no disparar una
 * petición por letra.
 *
 * Además sabe buscar dentro de una biblioteca ya abierta: se le pasa el id
 * y busca solo allí, con el nombre recibido como título.
 */
class BuscarActivity : AppCompatActivity() {
    private lateinit var binding: ActividadBuscarBinding
    private lateinit var adaptador: AdaptadorGrupos
    private var busqueda: Job? = null

    private var bibliotecaId: String? = null
    private var esColeccion = false

    /**
     * Dónde vive cada ficha: título de su biblioteca o colección. Se pide al
     * servidor una por una y se recuerda.
     */
    companion object {
        const val EXTRA_BIBLIOTECA = "biblioteca"
        const val EXTRA_COLECCION = "es_coleccion"
        const val EXTRA_NOMBRE = "nombre"

        /** ficha.id → biblioteca o colección contenedora. */
        val bibliotecas = mutableMapOf<String, String>()

        /** Tope de fichas a las que se pide su biblioteca. Cada una es una
         *  ida y vuelta al servidor. */
        private const val MAXIMO_A_RESOLVER = 24
    }

    private val grupos = mutableListOf<Grupo>()

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        if (Sesiones.recupera(this) == null) {
            finish(); return
        }
        binding = ActividadBuscarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Pantalla.columna(binding.columna)
        binding.barra.setNavigationOnClickListener { finish() }

        bibliotecaId = intent.getStringExtra(EXTRA_BIBLIOTECA)
        esColeccion = intent.getBooleanExtra(EXTRA_COLECCION, false)

        // Si se abrió dentro de una biblioteca, el título lo dice.
        intent.getStringExtra(EXTRA_NOMBRE)
            ?.let { binding.barra.title = it }

        adaptador = AdaptadorGrupos(grupos) { abre(it) }
        binding.resultados.layoutManager = LinearLayoutManager(this)
        binding.resultados.adapter = adaptador

        binding.mensaje.text = getString(
            R.string.buscar_empieza, "40.551"
        )

        binding.campo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { alEscribir(s?.toString().orEmpty()) }
        })
        binding.campo.requestFocus()
    }

    /**
     * Búsqueda en vivo: cada pulsación espera 300 ms antes de preguntar al
     * servidor, así no se le lanza una petición por letra.
     */
    private fun alEscribir(texto: String) {
        // Cancelling the previous job means only the latest text reaches the server. A keystroke
        // during the 300 ms wait kills the pending request, so a reply for an older term can never
        // overwrite newer results.
        busqueda?.cancel()
        val termino = texto.trim()
        // Trimming first means "  a " counts as one letter and shows the short-query message
        // instead of a request.
        if (termino.length < 2) {
            // Vacío o una sola letra: demasiado poco para preguntar al servidor.
            muestraMensaje(
                if (termino.isEmpty()) getString(R.string.buscar_empieza, "40.551")
                else getString(R.string.buscar_corto)
            )
            return
        }
        busqueda = lifecycleScope.launch {
            delay(300)
            binding.progreso.visibility = View.VISIBLE
            // With no current session the spinner stays visible, because the launch returns before
            // hiding it.
            val sesion = Sesiones.actual ?: return@launch
            // A failure, such as a network error, is shown as such, not as an empty result; a
            // search cancelled by a newer letter just ends.
            var fallo: Throwable? = null
            val hallados = try {
                // Asks for at most 60 results. A null bibliotecaId searches the whole catalogue.
                Sesiones.servidor().buscar(sesion, termino, 60, bibliotecaId, esColeccion)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                fallo = e; emptyList()
            }
            binding.progreso.visibility = View.GONE

            if (fallo != null) {
                muestraMensaje((fallo as? ErrorServidor)?.message ?: getString(R.string.error_sin_red))
            } else if (hallados.isEmpty()) {
                muestraMensaje(getString(R.string.buscar_sin_resultados))
            } else {
                pinta(hallados)
                // Para el texto de cada ficha hace falta saber a qué biblioteca
                // pertenece. Solo se busca así cuando se busca en TODO el
                // catálogo; dentro de una biblioteca todo es de la misma.
                if (bibliotecaId == null) resuelveBibliotecas(hallados)
            }
        }
    }

    private fun pinta(hallados: List<Ficha>) {
        // Un grupo por tipo, en filas. Solo se muestra el que tiene algo.
        val porTipo = listOf(
            getString(R.string.grupo_peliculas) to hallados.filter { it.tipo == TipoFicha.PELICULA },
            getString(R.string.grupo_series) to hallados.filter { it.tipo == TipoFicha.SERIE },
            getString(R.string.grupo_episodios) to hallados.filter { it.tipo == TipoFicha.EPISODIO },
        )
        // The adapter holds this same list, so it is cleared and refilled in place and then
        // refreshed, never replaced.
        grupos.clear()
        porTipo.forEach { (titulo, fichas) ->
            if (fichas.isNotEmpty()) {
                // The plural form and the number both come from the group size, e.g. 3 films give
                // "Películas · 3 …".
                val cantidad = resources.getQuantityString(R.plurals.resultados, fichas.size, fichas.size)
                grupos.add(Grupo("$titulo · $cantidad", fichas))
            }
        }
        adaptador.refresca()
        binding.mensaje.visibility = View.GONE
        binding.resultados.visibility = View.VISIBLE
        // A new result set always starts at the top, not at the scroll position of the previous
        // one.
        binding.resultados.scrollToPosition(0)
    }

    /**
     * Por cada ficha, una petición al servidor para saber su biblioteca. Se
     * avisa de cada fila en cuanto llega la suya, no todas de golpe, así la
     * primera fila se ve enseguida.
     */
    private fun resuelveBibliotecas(hallados: List<Ficha>) {
        // The session is read once before the loop, so every lookup in this batch uses the same
        // session.
        val sesion = Sesiones.actual ?: return
        lifecycleScope.launch {
            // Solo las primeras: cada una es una ida y vuelta al servidor.
            for (ficha in hallados.take(MAXIMO_A_RESOLVER)) {
                // Lookups run one after another. A failed one, or one returning null, is skipped,
                // and the loop goes on.
                val nombre = try {
                    Sesiones.servidor().bibliotecaDe(sesion, ficha.id)
                } catch (e: Throwable) { null }
                if (nombre != null) {
                    // The map is in the companion object, so it outlives the activity and is never
                    // emptied here. Entries build up across searches.
                    bibliotecas[ficha.id] = nombre
                    adaptador.avisaDe(ficha.id)
                }
            }
        }
    }

    /**
     * Empties the groups so old results don't reappear behind the message. It also hides the
     * spinner of any cancelled search.
     */
    private fun muestraMensaje(texto: String) {
        grupos.clear()
        adaptador.refresca()
        binding.mensaje.text = texto
        binding.mensaje.visibility = View.VISIBLE
        binding.resultados.visibility = View.GONE
        binding.progreso.visibility = View.GONE
    }

    private fun abre(ficha: Ficha) {
        when (ficha.tipo) {
            TipoFicha.SERIE -> startActivity(
                Intent(this, SerieActivity::class.java).putExtra("serie", ficha.id)
            )
            // Collections and folders both open the library screen flagged as a collection, so a
            // search inside them is limited to that container.
            TipoFicha.COLECCION, TipoFicha.CARPETA -> startActivity(
                Intent(this, BibliotecaActivity::class.java)
                    .putExtra("biblioteca", ficha.id)
                    .putExtra("titulo", ficha.titulo)
                    .putExtra("es_coleccion", true)
            )
            TipoFicha.FOTO -> startActivity(
                Intent(this, FotoActivity::class.java).putExtra("foto", ficha.id)
            )
            else -> startActivity(
                Intent(this, DetalleActivity::class.java).putExtra("ficha", ficha.id)
            )
        }
    }

    override fun dispatchKeyEvent(evento: KeyEvent): Boolean { Foco.anotaPulsacion(evento)
        // A key with no focus target is consumed here and never reaches the default dispatch.
        if (Foco.tragaSiNoHayDestino(this, evento)) return true
        return super.dispatchKeyEvent(evento) }
}
