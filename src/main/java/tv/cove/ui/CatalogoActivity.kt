package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewParent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import tv.cove.core.Sesiones
import tv.cove.core.modelo.BloquesPortada
import tv.cove.core.modelo.Categoria
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.SeccionInicio
import tv.cove.core.modelo.Sesion
import tv.cove.core.modelo.TipoBiblioteca
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.modelo.TipoSeccion
import tv.cove.ui.databinding.ActividadCatalogoBinding
import tv.cove.ui.databinding.BloqueHeroeBinding

class CatalogoActivity : AppCompatActivity() {

    internal lateinit var v: ActividadCatalogoBinding
    internal lateinit var adaptador: AdaptadorPortada
    private val bloques = mutableListOf<Bloque>()

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        if (Sesiones.recupera(this) == null) {
            startActivity(Intent(this, ConexionActivity::class.java))
            finish()
            return
        }
        v = ActividadCatalogoBinding.inflate(layoutInflater)
        setContentView(v.root)

        // Tocar la barra de buscar abre la pantalla propia.
        v.pistaBuscar.setOnClickListener {
            startActivity(Intent(this, BuscarActivity::class.java))
        }
        // Con el foco parado en la barra, asoma el texto de buscar.
        v.pistaBuscar.setOnFocusChangeListener { _, tiene ->
            TransitionManager.beginDelayedTransition(
                v.barraBuscar,
                ChangeBounds().setDuration(160)
            )
            v.textoBuscar.visibility = if (tiene) View.VISIBLE else View.GONE
        }
        v.botonCuenta.setOnClickListener {
            startActivity(Intent(this, CuentaActivity::class.java))
        }
        v.botonPrueba.setOnClickListener {
            startActivity(Intent(this, PruebaActivity::class.java))
        }

        adaptador = AdaptadorPortada(
            bloques,
            alTocar = ::abre,
            alEntrar = ::abreBiblioteca,
            alPedirContenido = ::llenaFila,
            alMantener = { ficha ->
                val enContinuar = bloques.any { b ->
                    b is Bloque.Fila &&
                        b.seccion?.tipo == TipoSeccion.CONTINUAR &&
                        b.fichas.any { it.id == ficha.id }
                }
                MenuFicha.muestra(this, this, ficha, enContinuar) {
                    // After a change from the menu, the row that shows this ficha is loaded again
                    // so it reflects the change.
                    refrescaFilaDe(ficha)
                }
            },
            alMontarHeroe = ::ordenaElFoco,
            alLlegarAlFinal = ::pideMas
        )
        v.secciones.adapter = adaptador
        FocoInicial.recuerda(v.secciones)
        reiniciaFilasAlSalir()
        apartaLaBarraAlBajar()
        // Mas bloques ya preparados al bajar.
        v.secciones.setItemViewCacheSize(6)

        montaPortada()
    }

    /**
     * Arma la portada: el heroe con los destacados, continuar viendo,
     * favoritos, los accesos a las bibliotecas y una fila por categoria.
     */
    private fun montaPortada() {
        val sesion = Sesiones.actual ?: return
        val servidor = Sesiones.servidor()
        v.progreso.visibility = View.VISIBLE

        lifecycleScope.launch {
            // Each call fails on its own into an empty list, so one server error drops only its
            // block and the cover page still shows.
            val declaradas = runCatching { servidor.seccionesInicio(sesion) }
                .getOrElse { emptyList() }
            val bibliotecas = runCatching { servidor.bibliotecas(sesion) }
                .getOrElse { emptyList() }

            val continuar = runCatching {
                servidor.continuarViendo(sesion, POR_FILA)
            }.getOrElse { emptyList() }
            // Los destacados: de aca sale el heroe de arriba de todo.
            val destaques = runCatching {
                servidor.destacados(sesion, DESTACADOS)
            }.getOrElse { emptyList() }
            // Lo marcado con corazon: una fila.
            val corazones = runCatching {
                servidor.contenidoDeSeccion(
                    sesion,
                    SeccionInicio("favorites", "", TipoSeccion.FAVORITOS),
                    POR_FILA
                )
            }.getOrElse { emptyList() }

            // Cleared only after every request has answered, so the old blocks stay on screen
            // while loading.
            bloques.clear()
            // Arriba de todo, el heroe con los destacados.
            Bloque.Heroe().also {
                it.fichas = destaques
                bloques.add(it)
            }
            if (continuar.isNotEmpty()) {
                bloques.add(filaYaLlena(
                    getString(R.string.catalogo_continuar),
                    SeccionInicio("resume", "", TipoSeccion.CONTINUAR),
                    continuar
                ))
            }
            // Despues, la fila de favoritos.
            if (corazones.isNotEmpty()) bloques.add(filaFavoritos(corazones))
            if (bibliotecas.isNotEmpty()) {
                bloques.add(Bloque.Accesos(getString(R.string.portada_bibliotecas), bibliotecas))
            }

            // Por cada bloque de bibliotecas: su rotulo, si lo tiene, y una
            // fila por categoria.
            for (bloque in BloquesPortada.de(bibliotecas) { carpeta ->
                getString(R.string.portada_en_calidad, carpeta)
            }) {
                bloque.rotulo?.let { bloques.add(Bloque.Rotulo(it)) }
                // One row per Categoria entry for each block; these rows start empty and fill when
                // the adapter asks for them.
                for (c in Categoria.entries) bloques.add(Bloque.Fila(
                    c.etiqueta, null,
                    categoria = c,
                    bibliotecasCategoria = if (bloque.abarcaTodo) listOf("") else bloque.bibliotecaIds,
                    calidad = bloque.rotulo
                ))
            }

            // The whole list is replaced at once, so only a full refresh fits here.
            adaptador.notifyDataSetChanged()
            v.progreso.visibility = View.GONE
            // Only a hero with nothing to show counts as empty.
            v.textoVacio.visibility =
                if (bloques.all { it is Bloque.Heroe && it.fichas.isEmpty() }) View.VISIBLE else View.GONE
            poneElFocoEnElContenido()
        }
    }

    /**
     * Ordena el foco de los botones del heroe: al tomarlo, la lista vuelve
     * arriba; hacia arriba llevan a la barra de buscar y a la cuenta.
     */
    private fun ordenaElFoco(heroe: BloqueHeroeBinding) {
        listOf(heroe.heroeVer, heroe.heroeInfo).forEach { boton ->
            val anterior = boton.onFocusChangeListener
            boton.setOnFocusChangeListener { vista, tiene ->
                anterior?.onFocusChange(vista, tiene)
                // Focus on a hero button scrolls the list back to the top, so the hero shows
                // whole.
                if (tiene) v.secciones.smoothScrollToPosition(0)
            }
        }
        // A la izquierda de "Ver" y a la derecha de "Info" el foco se
        // queda donde esta.
        heroe.heroeVer.nextFocusLeftId = heroe.heroeVer.id
        heroe.heroeVer.nextFocusRightId = heroe.heroeInfo.id
        heroe.heroeInfo.nextFocusLeftId = heroe.heroeVer.id
        heroe.heroeInfo.nextFocusRightId = heroe.heroeInfo.id
        heroe.heroeVer.nextFocusUpId = v.pistaBuscar.id
        heroe.heroeInfo.nextFocusUpId = v.botonCuenta.id
    }

    /**
     * Al bajar la lista, la barra de buscar se aparta; vuelve arriba del todo y, en la TV,
     * en cuanto el foco entra en ella.
     */
    private fun apartaLaBarraAlBajar() {
        // 40 dp in pixels; for example at density 2.0 it is 80 px in a single scroll step.
        val umbral = (40 * resources.displayMetrics.density).toInt()
        var escondida = false
        fun mueve(arriba: Boolean) {
            // Moves up by the bar's own height plus 16 px, so the bar is fully out of view and not
            // just partly.
            val toca = if (arriba) 0f else -(v.barraBuscar.height + 16f)
            v.barraBuscar.animate().translationY(toca)
                .alpha(if (arriba) 1f else 0f).setDuration(200).start()
        }
        v.secciones.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Needs one downward step larger than the threshold; slow scrolling in small steps
                // never hides the bar.
                if (!escondida && dy > umbral) {
                    escondida = true
                    mueve(false)
                } else if (escondida && !rv.canScrollVertically(-1)) {
                    // De vuelta arriba del todo la barra vuelve, también sin foco (pantalla táctil).
                    escondida = false
                    mueve(true)
                }
            }
        })
        // Con el foco en la barra, la barra vuelve.
        v.secciones.viewTreeObserver.addOnGlobalFocusChangeListener { _, nuevo ->
            if (!Config.esTelevisor) return@addOnGlobalFocusChangeListener
            val enLaBarra = nuevo?.let {
                // Walks up the parents of the newly focused view; focus on any child of
                // barraBuscar counts as being in the bar.
                generateSequence<ViewParent>(it.parent) { p -> (p as? View)?.parent }.any { p ->
                    p === v.barraBuscar
                }
            } ?: false
            if (enLaBarra && escondida) { escondida = false; mueve(true) }
        }
    }

    private fun poneElFocoEnElContenido() {
        if (!Config.esTelevisor) return
        // Posted so the first row's view holder exists after notifyDataSetChanged; before the next
        // layout findViewHolderForAdapterPosition(0) would return null.
        v.secciones.post {
            // Only steps in when nothing has focus or focus is still on the search bar, so focus
            // the user already moved is never taken away.
            if (currentFocus != null && currentFocus !== v.pistaBuscar) return@post
            v.secciones.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }

    // ---- llenado de cada fila ----

    private fun llenaFila(indice: Int) {
        llenaSolo(indice)
        lifecycleScope.launch { cargaFila(indice) }
    }

    /** "Más": otra tanda para la fila. */
    private fun pideMas(indice: Int) {
        val bloque = bloques.getOrNull(indice) as? Bloque.Fila ?: return
        val cat = bloque.categoria ?: return
        // Exhausted rows, rows already asking for more, and rows not yet LISTA are ignored, so
        // repeated "no room" callbacks start at most one request per row.
        if (bloque.agotada || bloque.pidiendoMas || bloque.estado != Estado.LISTA) return
        val sesion = Sesiones.actual ?: return
        // Set before launching so a second call arriving before the coroutine runs is turned away
        // by the check above.
        bloque.pidiendoMas = true
        lifecycleScope.launch(Dispatchers.Main) { cargaMas(bloque, this@CatalogoActivity, indice, sesion, cat) }
    }

    /** Trae la siguiente página de una fila cuando se llega al borde. */
    private suspend fun CoroutineScope.cargaMas(
        bloque: Bloque.Fila,
        activity: CatalogoActivity,
        indice: Int,
        sesion: Sesion,
        categoria: Categoria,
    ) {
        // Starts from the larger of pages already requested and items held, so an earlier request that
        // returned short is not re-asked from the same offset.
        val desde = maxOf(bloque.pedidas, bloque.fichas.size)
        // Any library failing yields an empty list, which then marks the row exhausted.
        val mas = runCatching {
            bloque.bibliotecasCategoria
                .map { bibliotecaId -> async { pideMasFichas(sesion, bibliotecaId, desde, categoria) } }
                .awaitAll().flatten()
        }.getOrDefault(emptyList())

        // Se deduplica por título y año; si no entra nada nuevo, la fila queda agotada.
        val yaEstan = bloque.fichas.map { it.titulo.trim().lowercase() to it.anio }.toMutableSet()
        // The set add returns false for repeats, dropping items already shown and duplicates within
        // this batch.
        val nuevas = mas.filter { yaEstan.add(it.titulo.trim().lowercase() to it.anio) }

        // Advances the offset by twenty whether or not anything new arrived.
        bloque.pedidas = desde + POR_FILA
        bloque.pidiendoMas = false
        if (nuevas.isEmpty()) {
            bloque.agotada = true
        } else {
            bloque.fichas = bloque.fichas + nuevas
            activity.adaptador.notifyItemChanged(indice)
        }
    }

    /** Rehace la fila de continuar viendo. */
    private fun refrescaContinuar() {
        val indice = bloques.indexOfFirst {
            it is Bloque.Fila && it.seccion?.tipo == TipoSeccion.CONTINUAR
        }
        if (indice < 0) return
        val bloque = bloques[indice] as Bloque.Fila
        val sesion = Sesiones.actual ?: return
        // Cancels any load still running for this row, so an older answer cannot overwrite the
        // fresh one.
        bloque.tarea?.cancel()
        bloque.tarea = lifecycleScope.launch {
            cargaContinuar(bloque, this@CatalogoActivity, indice, sesion)
        }
    }

    /** Refresca la fila "Continuar viendo" si han cambiado sus fichas. */
    private suspend fun CoroutineScope.cargaContinuar(
        bloque: Bloque.Fila,
        activity: CatalogoActivity,
        indice: Int,
        sesion: Sesion,
    ) {
        // A failed request keeps the current row untouched.
        val frescas = runCatching { Sesiones.servidor().continuarViendo(sesion, POR_FILA) }.getOrNull() ?: return
        // Compares ids in order, so a reordering also refreshes.
        if (bloque.fichas.map { it.id } == frescas.map { it.id }) return
        bloque.fichas = frescas
        bloque.estado = if (frescas.isEmpty()) Estado.VACIA else Estado.LISTA
        activity.adaptador.notifyItemChanged(indice)
    }

    private var primeraVuelta = true
    override fun onResume() {
        super.onResume()
        // Un retorno al catalogo rehace la fila de continuar. No se cuenta
        // el primer arranque (la fila ya nace en la carga).
        if (primeraVuelta) { primeraVuelta = false; return }
        refrescaContinuar()
    }

    /** Llena la fila si todavia esta vacia. */
    internal fun llenaSolo(indice: Int) {
        val bloque = bloques.getOrNull(indice) as? Bloque.Fila ?: return
        // Only an empty row starts a load; PIDIENDO and LISTA rows are left alone, so a row that
        // scrolls in again is not requested twice.
        if (bloque.estado != Estado.VACIA) return
        val sesion = Sesiones.actual ?: return
        // Marked PIDIENDO before launching, so a second call for the same index returns at the
        // check above.
        bloque.estado = Estado.PIDIENDO
        bloque.tarea = lifecycleScope.launch(Dispatchers.Main) {
            cargaSolo(bloque, this@CatalogoActivity, indice, sesion)
        }
    }

    /** Vuelve a pedir la fila que muestra la ficha. */
    private fun refrescaFilaDe(ficha: Ficha) {
        val indice = bloques.indexOfFirst { b ->
            b is Bloque.Fila && b.fichas.any { it.id == ficha.id }
        }
        if (indice < 0) return
        val fila = bloques[indice] as Bloque.Fila
        fila.tarea?.cancel()
        // Going back to VACIA is what lets llenaSolo accept the row again; without it the LISTA
        // state would make llenaFila do nothing.
        fila.estado = Estado.VACIA
        llenaFila(indice)
    }

    /**
     * Soltar una fila la manda al comienzo.
     */
    private fun reiniciaFilasAlSalir() {
        v.secciones.viewTreeObserver.addOnGlobalFocusChangeListener { anterior, nuevo ->
            val filaAnterior = anterior?.let { filaQueContiene(it) } ?: return@addOnGlobalFocusChangeListener
            // Recorrer una fila no la reinicia: solo salir de ella.
            if (nuevo != null && filaQueContiene(nuevo) === filaAnterior)
                return@addOnGlobalFocusChangeListener
            // Posted so the scroll runs after the focus change settles; the row that lost focus
            // goes back to its first card.
            filaAnterior.post { filaAnterior.scrollToPosition(0) }
        }
    }

    private fun filaQueContiene(vista: View): FilaHorizontal? {
        var p: ViewParent? = vista.parent
        while (p != null) {
            if (p is FilaHorizontal) return p
            p = p.parent
        }
        return null
    }

    // ---- bloques que vienen de otro lado ----

    /** "Favoritos" reusa la fila, nace llena y no se vuelve a pedir. */
    private fun filaFavoritos(fichas: List<Ficha>): Bloque.Fila =
        filaYaLlena(getString(R.string.catalogo_favoritos),
            SeccionInicio("favorites", "", TipoSeccion.FAVORITOS), fichas)

    private fun filaYaLlena(titulo: String, seccion: SeccionInicio, fichas: List<Ficha>) =
        Bloque.Fila(titulo, seccion).apply {
            this.fichas = fichas
            estado = Estado.LISTA
        }

    // ---- navegacion ----

    private fun aColeccion(tipo: TipoBiblioteca): String? = when (tipo) {
        TipoBiblioteca.PELICULAS -> "movies"
        TipoBiblioteca.SERIES -> "tvshows"
        else -> null
    }

    private fun abre(ficha: Ficha) {
        startActivity(
            when (ficha.tipo) {
            TipoFicha.SERIE ->
                Intent(this, SerieActivity::class.java).putExtra("serie", ficha.id)
            // Una colección o carpeta se entra como si fuera biblioteca.
            TipoFicha.COLECCION, TipoFicha.CARPETA ->
                Intent(this, BibliotecaActivity::class.java)
                    .putExtra("biblioteca", ficha.id)
                    .putExtra("titulo", ficha.titulo)
                    .putExtra("es_coleccion", true)
            // Una foto se abre en su propia pantalla.
            TipoFicha.FOTO ->
                Intent(this, FotoActivity::class.java).putExtra("foto", ficha.id)
            else -> Intent(this, DetalleActivity::class.java).putExtra("ficha", ficha.id)
        })
    }

    private fun abreBiblioteca(id: String, titulo: String, tipo: String?) {
        startActivity(
            Intent(this, BibliotecaActivity::class.java)
                .putExtra("biblioteca", id)
                .putExtra("titulo", titulo)
                .putExtra("tipo", tipo.orEmpty())
        )
    }

    override fun dispatchKeyEvent(evento: KeyEvent): Boolean {
        Foco.anotaPulsacion(evento)
        // A key press with nowhere to send focus is consumed here and never reaches the normal
        // dispatch.
        if (Foco.tragaSiNoHayDestino(this, evento)) return true
        return super.dispatchKeyEvent(evento)
    }

    companion object {
        /** Tope de fichas por fila. */
        const val POR_FILA = 20
        const val DESTACADOS = 8
        const val FILAS_POR_DELANTE = 3
        const val NOTA_MINIMA = 6.5
    }
}
