package tv.cove.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Categoria
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.TipoFicha
import tv.cove.core.servidor.Filtros
import tv.cove.core.servidor.Orden
import tv.cove.ui.databinding.ActividadBibliotecaBinding

/**
 * La rejilla de carátulas de una biblioteca, paginada. Sirve para todo: de películas, de series,
 * las colecciones y las carpetas anidadas. El tipo concreto que trae cada ficha decide a qué
 * pantalla se sale al pulsarla.
 */
class BibliotecaActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_ID = "biblioteca"
        const val EXTRA_TITULO = "titulo"
        const val EXTRA_TIPO = "tipo"
        const val EXTRA_COLECCION = "es_coleccion"

        /** Cuántas fichas se piden en cada llamada. */
        const val POR_PAGINA = 60

        /** A cuántas fichas del final se adelanta la siguiente página. */
        const val ANTICIPO = 12
    }

    lateinit var v: ActividadBibliotecaBinding
    private lateinit var adaptador: AdaptadorRejilla

    val fichas = mutableListOf<Ficha>()
    private var cargando = false
    // La petición de página en curso; reinicia la cancela.
    private var peticion: Job? = null
    private var agotado = false
    private var total = 0

    private var esColeccion = false
    private var bibliotecaId: String? = null

    // Filtros y orden de esta vista. El orden se lee de OrdenRecordado para esta biblioteca.
    private var tipos: Set<TipoFicha> = emptySet()
    private var filtros = Filtros()
    private var orden: Orden = OrdenRecordado.PREDETERMINADO

    // Categoría de género recordada por OrdenRecordado; se aplica a la consulta.
    private var categoria: Categoria? = null

    // Los géneros de esta biblioteca según el servidor; alimentan la multi-selección de la hoja
    // de filtros.
    private var generosDisponibles: List<String> = emptyList()

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        // Without a stored session there is nothing to query, so the screen closes before
        // inflating any views.
        if (Sesiones.recupera(this) == null) {
            finish(); return
        }
        v = ActividadBibliotecaBinding.inflate(layoutInflater)
        setContentView(v.root)

        bibliotecaId = intent.getStringExtra(EXTRA_ID)
        // El orden y la categoría se leen de lo recordado para esta biblioteca.
        orden = OrdenRecordado.de(this, bibliotecaId)
        categoria = OrdenRecordado.categoriaDe(this, bibliotecaId)
        val titulo = intent.getStringExtra(EXTRA_TITULO).orEmpty()
        esColeccion = intent.getBooleanExtra(EXTRA_COLECCION, false)

        // Las colecciones no filtran por tipo; si no llega un tipo concreto, películas y series.
        tipos = if (esColeccion) emptySet() else when (intent.getStringExtra(EXTRA_TIPO)) {
            "PELICULAS" -> setOf(TipoFicha.PELICULA)
            "SERIES" -> setOf(TipoFicha.SERIE)
            "FOTOS" -> setOf(TipoFicha.FOTO)
            else -> setOf(TipoFicha.PELICULA, TipoFicha.SERIE)
        }

        v.barra.title = titulo
        v.barra.setNavigationOnClickListener { finish() }

        // The adapter holds this same list, so every change to fichas must be followed by the
        // matching notify call.
        adaptador = AdaptadorRejilla(fichas) { abre(it) }
        val maniobra = GridLayoutManager(this, columnas())
        v.rejilla.layoutManager = maniobra
        Foco.enLista(v.rejilla)
        v.rejilla.adapter = adaptador
        FocoInicial.recuerda(v.rejilla)
        // El tamaño de la rejilla no depende de su contenido.
        v.rejilla.setHasFixedSize(true)

        // Al acercarse al final se pide la página siguiente.
        v.rejilla.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a load. Scrolling up or a layout pass with dy
                // 0 never requests pages.
                if (dy <= 0) return
                val ultimoVisible = maniobra.findLastVisibleItemPosition()
                // This prefetches before the end is visible. With 60 cards loaded and ANTICIPO 12,
                // the next page is requested once position 48 or later is visible.
                if (ultimoVisible >= fichas.size - ANTICIPO) pagina()
                FocoInicial.enLista(v.rejilla)
            }
        })

        v.barra.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.accion_filtrar -> { abreFiltros(); true }
                R.id.accion_buscar -> {
                    // Se manda también el nombre de esta biblioteca y si es una colección.
                    startActivity(android.content.Intent(this, BuscarActivity::class.java)
                        .putExtra("biblioteca", bibliotecaId)
                        .putExtra("es_coleccion", esColeccion)
                        .putExtra("nombre", v.barra.title?.toString()))
                    true
                }
                else -> false
            }
        }

        // Pastillas de fila que resumen y permiten cambiar en un toque el orden…
        v.selOrden.setOnClickListener { eligeOrden() }
        // …y la categoría de género.
        v.selCategoria.setOnClickListener { eligeCategoria() }
        pintaSelectores()

        // Los géneros de esta biblioteca vienen del servidor y alimentan la multi-selección de la
        // hoja de filtros. Si fallan, la lista queda vacía.
        lifecycleScope.launch {
            val s = Sesiones.actual ?: return@launch
            // Any failure leaves the genre list empty, which only disables the genre selector in
            // the sheet.
            generosDisponibles = runCatching { Sesiones.servidor().generos(s, bibliotecaId) }
                .getOrDefault(emptyList())
        }

        pagina()
    }

    /** Repinta las pastillas de orden y categoría con su valor actual y marca los que no son
     *  el predeterminado. */
    private fun pintaSelectores() {
        v.selOrden.text = getString(nombreDe(orden))
        // Activated marks the chip as differing from the default order. Likewise, the category
        // chip is activated whenever a category is set.
        v.selOrden.isActivated = orden != OrdenRecordado.PREDETERMINADO
        v.selCategoria.text = categoria?.etiqueta ?: getString(R.string.biblioteca_todos_generos)
        v.selCategoria.isActivated = categoria != null
    }

    /** El nombre con el que se rotula cada orden. */
    private fun nombreDe(o: Orden): Int = when (o) {
        Orden.NOMBRE -> R.string.orden_nombre
        Orden.FECHA_ANADIDO -> R.string.orden_anadido
        Orden.FECHA_ESTRENO -> R.string.orden_estreno
        Orden.VALORACION -> R.string.orden_valoracion
        Orden.ALEATORIO -> R.string.orden_aleatorio
    }

    /** Despliega el orden como uno o dos toques: el valor actual ya viene marcado. */
    private fun eligeOrden() {
        val opciones = Orden.entries
        val nombres = opciones.map { getString(nombreDe(it)) }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(R.string.biblioteca_orden)
            .setSingleChoiceItems(nombres, opciones.indexOf(orden)) { d, cual ->
                orden = opciones[cual]
                // La decisión se guarda y la consulta se repite con ella.
                OrdenRecordado.recuerda(this, bibliotecaId, orden)
                pintaSelectores()
                reinicia()
                d.dismiss()
            }
            .show()
    }

    /** Despliega la categoría de género; la primera opción quita la categoría. */
    private fun eligeCategoria() {
        val cats = Categoria.entries
        val nombres = (listOf(getString(R.string.biblioteca_todos_generos)) + cats.map { it.etiqueta }).toTypedArray()
        // Position 0 in the list is the "all genres" entry, so each category's index is shifted by
        // one. No category selects position 0.
        val puesta = categoria?.let { cats.indexOf(it) + 1 } ?: 0
        AlertDialog.Builder(this)
            .setTitle(R.string.biblioteca_genero)
            .setSingleChoiceItems(nombres, puesta) { d, cual ->
                // Se aplica en esta rejilla y se guarda.
                categoria = if (cual == 0) null else cats[cual - 1]
                OrdenRecordado.recuerdaCategoria(this, bibliotecaId, categoria)
                pintaSelectores()
                reinicia()
                d.dismiss()
            }
            .show()
    }

    /**
     * Hoja con el orden, los géneros, el tipo y las marcas de estado. Cada apartado es una línea
     * que se abre en su propio diálogo. El orden que se aplique aquí queda recordado.
     */
    private fun abreFiltros() {
        val hoja = BottomSheetDialog(this)
        val contenido = layoutInflater.inflate(R.layout.hoja_filtros, null)
        hoja.setContentView(contenido)
        hoja.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        hoja.behavior.skipCollapsed = true

        // Borrador; solo pasa a ser real al pulsar aplicar.
        var nOrden = orden
        var nTipo = tipoElegido
        var nGeneros = filtros.generos.toMutableSet()
        var nSinVer = filtros.soloSinVer
        var nEmpezado = filtros.soloEmpezado
        var nFavoritos = filtros.soloFavoritos
        // The 4K mark is kept only as a non-null alturaMinima. Any minimum height therefore reads
        // back as checked.
        var nSolo4K = filtros.alturaMinima != null

        val valOrden = contenido.findViewById<android.widget.TextView>(R.id.selOrden)
        val valTipo = contenido.findViewById<android.widget.TextView>(R.id.selTipo)
        val valGenero = contenido.findViewById<android.widget.TextView>(R.id.selGenero)
        val valEstado = contenido.findViewById<android.widget.TextView>(R.id.selEstado)

        val ordenes = listOf(Orden.NOMBRE to getString(R.string.orden_nombre),
            Orden.FECHA_ANADIDO to getString(R.string.orden_anadido),
            Orden.FECHA_ESTRENO to getString(R.string.orden_estreno),
            Orden.VALORACION to getString(R.string.orden_valoracion),
            Orden.ALEATORIO to getString(R.string.orden_aleatorio))
        val tiposFiltro = listOf(null to getString(R.string.tipo_todo),
            TipoFicha.PELICULA to getString(R.string.grupo_peliculas),
            TipoFicha.SERIE to getString(R.string.grupo_series))

        val estados = listOf(getString(R.string.filtro_sin_ver), getString(R.string.filtro_empezado),
            getString(R.string.filtro_favoritos), getString(R.string.filtro_4k))

        fun refresca() {
            valOrden.text = getString(R.string.sel_orden, ordenes.first { it.first == nOrden }.second)
            valTipo.text = getString(R.string.sel_tipo, tiposFiltro.first { it.first == nTipo }.second)
            valGenero.text = getString(R.string.sel_genero, if (nGeneros.isEmpty())
                getString(R.string.tipo_todo)
            else resources.getQuantityString(R.plurals.generos, nGeneros.size, nGeneros.size))
            val activos = listOf(nSinVer, nEmpezado, nFavoritos, nSolo4K).count { it }
            valEstado.text = getString(R.string.sel_estado,
                if (activos == 0) getString(R.string.sin_filtro) else activos.toString())
        }
        refresca()

        // Un selector de una sola elección con el actual ya marcado.
        valOrden.setOnClickListener {
            AlertDialog.Builder(this).setTitle(R.string.filtro_orden)
                .setSingleChoiceItems(ordenes.map { it.second }.toTypedArray(),
                    ordenes.indexOfFirst { it.first == nOrden }) { d, i ->
                    nOrden = ordenes[i].first; d.dismiss(); refresca()
                }.show()
        }
        valTipo.setOnClickListener {
            AlertDialog.Builder(this).setTitle(R.string.filtro_tipo)
                .setSingleChoiceItems(tiposFiltro.map { it.second }.toTypedArray(),
                    tiposFiltro.indexOfFirst { it.first == nTipo }) { d, i ->
                    nTipo = tiposFiltro[i].first; d.dismiss(); refresca()
                }.show()
        }

        // El desplegable de géneros muestra la lista de esta biblioteca; sin ella no se abre.
        valGenero.setOnClickListener {
            val generos = generosDisponibles
            // Until the server's genre list has arrived, or if that request failed, tapping the
            // genre row does nothing.
            if (generos.isEmpty()) return@setOnClickListener
            val marcados = generos.map { it in nGeneros }.toBooleanArray()
            AlertDialog.Builder(this).setTitle(R.string.filtro_genero)
                .setMultiChoiceItems(generos.toTypedArray(), marcados) { _, i, on ->
                    if (on) nGeneros.add(generos[i]) else nGeneros.remove(generos[i])
                }
                .setPositiveButton(R.string.hecho) { _, _ -> refresca() }
                .show()
        }

        // Varios estados se marcan a la vez.
        valEstado.setOnClickListener {
            // The order of this array must match estados and the index switch below: sin ver,
            // empezado, favoritos, 4K.
            val marcados = booleanArrayOf(nSinVer, nEmpezado, nFavoritos, nSolo4K)
            AlertDialog.Builder(this).setTitle(R.string.filtro_estado)
                .setMultiChoiceItems(estados.toTypedArray(), marcados) { _, i, on ->
                    when (i) { 0 -> nSinVer = on; 1 -> nEmpezado = on; 2 -> nFavoritos = on; 3 -> nSolo4K = on }
                }
                .setPositiveButton(R.string.hecho) { _, _ -> refresca() }
                .show()
        }

        // Aplicar recarga con lo elegido; el orden queda recordado.
        contenido.findViewById<View>(R.id.aplicar).setOnClickListener {
            orden = nOrden
            OrdenRecordado.recuerda(this, bibliotecaId, nOrden)
            tipoElegido = nTipo
            filtros = Filtros(
                generos = nGeneros.toSet(), soloSinVer = nSinVer,
                soloEmpezado = nEmpezado, soloFavoritos = nFavoritos,
                alturaMinima = if (nSolo4K) 1500 else null)
            pintaSelectores(); hoja.dismiss(); reinicia()
        }
        contenido.findViewById<View>(R.id.limpiar).setOnClickListener {
            filtros = Filtros(); orden = Orden.NOMBRE; tipoElegido = null
            OrdenRecordado.recuerda(this, bibliotecaId, orden)
            pintaSelectores(); hoja.dismiss(); reinicia()
        }
        hoja.show()
    }

    // Tipo elegido desde la hoja; manda sobre el que trajera el extra de entrada.
    private var tipoElegido: TipoFicha? = null

    /** Vacía y vuelve a pedir desde cero con el orden o los filtros ya ajustados. */
    private fun reinicia() {
        // The count is taken before clearing because the removal notice needs the old size.
        // Notifying after clear with size 0 would leave stale rows in the adapter.
        val antes = fichas.size
        fichas.clear()
        adaptador.notifyItemRangeRemoved(0, antes)
        // The in-flight flag is reset here so the new query starts at once. A request still
        // pending for the old query is cancelled, so it never appends to the cleared list.
        peticion?.cancel()
        agotado = false; cargando = false; total = 0
        pagina()
    }

    /**
     * Cuántas carátulas caben a lo ancho, medido contra el ancho real de la ventana en dp, con
     * 12 dp de separación por carátula; entre 2 y 9 columnas.
     */
    private fun columnas(): Int {
        val ventana = resources.configuration.screenWidthDp
        val densidad = resources.displayMetrics.density
        // getDimension returns pixels, so dividing by the density converts the width to dp. This
        // makes it comparable with screenWidthDp.
        val anchoCaratula = resources.getDimension(R.dimen.caratula_ancho) / densidad
        // For example, a 960 dp window and a 120 dp cover give 960 / 132 = 7.27, which is 7
        // columns. Narrow windows still get 2 columns and very wide ones are capped at 9.
        return (ventana / (12 + anchoCaratula)).toInt().coerceIn(2, 9)
    }

    override fun onConfigurationChanged(nueva: android.content.res.Configuration) {
        // After a window size change, the column count is recomputed against the new width.
        super.onConfigurationChanged(nueva)
        (v.rejilla.layoutManager as? GridLayoutManager)?.spanCount = columnas()
    }

    /** Pide la siguiente página y la vuelca a la lista. */
    internal fun pagina() {
        // At most one request is in flight at a time. Once the end is reached, scroll callbacks do
        // nothing further.
        if (cargando || agotado) return
        val sesion = Sesiones.actual ?: return
        cargando = true
        v.progreso.visibility = View.VISIBLE

        peticion = lifecycleScope.launch {
            val pagina = runCatching {
                // El tipo elegido en la hoja manda sobre el del extra de entrada. La categoría se
                // aplica como géneros de la consulta, salvo que ya se hayan elegido géneros a mano
                // en la hoja de filtros.
                val tiposConsulta = tipoElegido?.let { setOf(it) } ?: tipos
                val categoriaActual = categoria
                // Hand-picked genres from the filter sheet take precedence over the remembered
                // category. The category's genres are used only when the sheet's genre set is
                // empty.
                val filtrosConsulta = if (categoriaActual != null && filtros.generos.isEmpty())
                    filtros.copy(generos = categoriaActual.generos)
                else filtros
                // The offset is the number of cards already loaded. Pages must therefore be
                // appended in order, and the list may only be cleared through reinicia, which also
                // resets the flags.
                Sesiones.servidor().contenido(
                    sesion, bibliotecaId, tiposConsulta, orden,
                    fichas.size, POR_PAGINA, filtrosConsulta,
                    !esColeccion)
            }.getOrNull()
            // Cancelada por reinicia (o al cerrar): la página ya no es de esta consulta.
            ensureActive()

            // An empty page and a failed request are handled alike: both mark the grid as
            // exhausted. Pagination stops until reinicia clears the flag, so a failing server is
            // not asked again on every scroll.
            if (pagina == null || pagina.fichas.isEmpty()) {
                // Cualquier falta se trata como el final: dejar de pedir evita bucles de errores.
                agotado = true
            } else {
                total = pagina.total
                val desde = fichas.size
                fichas += pagina.fichas
                adaptador.notifyItemRangeInserted(desde, pagina.fichas.size)
                // When the loaded count reaches the server's total, no further page is requested,
                // even if the last page was full.
                if (fichas.size >= total) agotado = true
                // El total encontrado (no lo ya bajado), en plural, y si hay filtros se menciona
                // cuántos.
                v.barra.subtitle = if (filtros.hayAlguno) {
                    getString(R.string.biblioteca_filtrada,
                        resources.getQuantityString(R.plurals.biblioteca_total, total, total),
                        resources.getQuantityString(R.plurals.biblioteca_filtros,
                            filtros.cuantos, filtros.cuantos))
                } else {
                    resources.getQuantityString(R.plurals.biblioteca_total, total, total)
                }
            }
            cargando = false
            // While more pages may come, the spinner stays INVISIBLE so it keeps its space. At the
            // end it becomes GONE.
            v.progreso.visibility = if (agotado) View.GONE else View.INVISIBLE
        }
    }

    /** Según lo que sea, cada ficha abre su propio sitio. Las colecciones y carpetas vuelven a
     *  abrir esta pantalla con su id y su título. */
    private fun abre(ficha: Ficha) {
        val siguiente = when (ficha.tipo) {
            TipoFicha.SERIE -> android.content.Intent(this, SerieActivity::class.java)
                .putExtra("serie", ficha.id)
            // Collections and folders reopen this activity with the collection flag set, so nested
            // levels query without a type filter.
            TipoFicha.COLECCION, TipoFicha.CARPETA -> android.content.Intent(this, BibliotecaActivity::class.java)
                .putExtra(EXTRA_ID, ficha.id)
                .putExtra(EXTRA_TITULO, ficha.titulo)
                .putExtra(EXTRA_COLECCION, true)
            TipoFicha.FOTO -> android.content.Intent(this, FotoActivity::class.java)
                .putExtra("foto", ficha.id)
            else -> android.content.Intent(this, DetalleActivity::class.java)
                .putExtra("ficha", ficha.id)
        }
        startActivity(siguiente)
    }

    override fun dispatchKeyEvent(evento: KeyEvent): Boolean {
        Foco.anotaPulsacion(evento)
        // Key presses with no focus destination are consumed here before normal dispatch.
        if (Foco.tragaSiNoHayDestino(this, evento)) return true
        return super.dispatchKeyEvent(evento)
    }
}
