/*
 * Shows the detail page of one item fetched from the server by the id in the launching intent, and
 * lets the user play it, mark it as favourite or watched, pick a source version and open similar
 * items. onCreate sets up the layout, scroll and focus listeners, then checks for an id and a
 * session before carga fetches the item in a coroutine. carga stores the item and resets the
 * chosen source, audio and subtitle. It then calls pinta to fill every view and cargaSimilares for
 * the similar-items row. The fields ficha, fuenteElegida, audioElegido and subtituloElegido are
 * shared state that reproduce turns into extras for the player, and onResume reloads the item
 * after returning.
 */
package tv.cove.ui

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import kotlinx.coroutines.launch
import java.util.Locale
import tv.cove.core.Imagenes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.ClasePista
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.FuenteMedia
import tv.cove.core.modelo.Pista
import tv.cove.core.modelo.TipoFicha
import tv.cove.player.DetectorCapacidades
import tv.cove.ui.databinding.ActividadDetalleBinding

class DetalleActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other method runs; every listener and painter below reads views
     * through it.
     */
    private lateinit var binding: ActividadDetalleBinding
    /**
     * Last item loaded successfully; null until the first carga finishes, and onResume and the
     * audio and subtitle dialogs use it to reload or repaint.
     */
    private var ficha: Ficha? = null
    /**
     * Reset to the first source on every carga, so a reload after a favourite toggle or on resume
     * discards a version picked in eligeVersion.
     */
    private var fuenteElegida: FuenteMedia? = null
    /**
     * Passed to the player as its indice, or -1 when null; subtituloElegido below is handled the
     * same way.
     */
    private var audioElegido: Pista? = null
    private var subtituloElegido: Pista? = null

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        binding = ActividadDetalleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.botonAtras.setOnClickListener { finish() }

        // Layout and scroll listeners are installed before the data arrives, so they already apply
        // to the first paint.
        ajustaMitades()
        ajustaPliegue()
        preparaDesplazamiento()
        // These five controls scroll the page back to the top whenever they receive focus.
        listOf(binding.botonVer, binding.botonDesdeCero, binding.accionFavorito,
            binding.accionVisto, binding.botonAtras).also { subeDelTodoAlEnfocar(*it.toTypedArray()) }

        val id = intent.getStringExtra(EXTRA_FICHA)
        // The page needs both an item id extra and a non-null result from Sesiones.recupera;
        // otherwise it closes immediately.
        if (id == null || Sesiones.recupera(this) == null) {
            finish()
            return
        }
        carga(id)
    }

    /**
     * En pantallas estrechas la mitad izquierda se ajusta a su contenido, la derecha
     * se separa 14dp y el póster toma el 38% del ancho de la pantalla.
     */
    private fun ajustaMitades() {
        // With the poster hidden, the half-width layout from the resources is left as is.
        if (binding.poster.visibility != View.VISIBLE) return
        if (resources.configuration.screenWidthDp >= ANCHO_PARA_DOS_MITADES) return

        val izquierda = binding.mitadIzquierda.layoutParams as LinearLayout.LayoutParams
        izquierda.width = LinearLayout.LayoutParams.WRAP_CONTENT
        izquierda.weight = 0f
        binding.mitadIzquierda.layoutParams = izquierda

        val derecha = binding.mitadDerecha.layoutParams as LinearLayout.LayoutParams
        // At density 2 the 14 dp margin becomes 28 px.
        derecha.marginStart = (14 * resources.displayMetrics.density).toInt()
        binding.mitadDerecha.layoutParams = derecha

        val poster = binding.poster.layoutParams
        // For example, a 400 dp wide screen at density 2 gives 400 × 0.38 × 2 = 304 px for the
        // poster.
        poster.width = (resources.configuration.screenWidthDp * 0.38f *
            resources.displayMetrics.density).toInt()
        binding.poster.layoutParams = poster
    }

    /**
     * Mantiene el bloque pegado abajo: el espaciador `empuje` rellena lo que sobra de
     * la altura del scroll, descontado el margen seguro. Solo actúa si el scroll ya
     * tiene altura.
     */
    private fun ajustaPliegue() {
        val margen = resources.getDimensionPixelSize(R.dimen.margen_seguro_alto)
        // Runs after each layout of bloque; arriba and abajo are its new top and bottom.
        binding.bloque.addOnLayoutChangeListener { _, _, arriba, _, abajo, _, _, _, _ ->
            val hueco = binding.scroll.height
            if (hueco <= 0) return@addOnLayoutChangeListener
            // For example, a 1000 px scroll, a 48 px margin and a 600 px block give a 352 px
            // spacer; a taller block gives 0.
            val empuje = (hueco - margen - (abajo - arriba)).coerceAtLeast(0)
            // Layout params are reassigned only when the height changes, because reassigning them
            // requests a new layout that would fire this listener again.
            if (binding.empuje.layoutParams.height != empuje) {
                binding.empuje.layoutParams = binding.empuje.layoutParams.apply { height = empuje }
            }
        }
    }

    /**
     * Al desplazar, el fondo sube con parallax y se desvanece, el texto se apaga y
     * aparece una cabecera compacta con el título.
     */
    private fun preparaDesplazamiento() {
        val recorrido = resources.getDimensionPixelSize(R.dimen.detalle_recorrido_desvanecido).toFloat()
        binding.scroll.setOnScrollChangeListener { _, _, y, _, _ ->
            val avance = (y / recorrido).coerceIn(0f, 1f)
            binding.fondo.translationY = -y * 0.5f   // parallax: sube más despacio
            binding.fondo.alpha = 1f - 0.75f * avance
            // Sinopsis, "ver más" y fecha de alta se desvanecen antes y más rápido que el fondo
            val restante = (1f - 1.4f * avance).coerceIn(0f, 1f)
            binding.sinopsis.alpha = restante
            binding.verMas.alpha = restante
            binding.anadido.alpha = restante
            // La cabecera compacta entra a partir de la mitad del recorrido
            val cabecera = ((avance - 0.5f) * 2f).coerceIn(0f, 1f)
            // Visibility changes only when the header crosses the halfway point, so ordinary
            // scroll ticks just update alpha.
            if (cabecera > 0f) {
                if (binding.cabeceraCompacta.visibility != View.VISIBLE) {
                    binding.cabeceraCompacta.visibility = View.VISIBLE
                }
                binding.cabeceraCompacta.alpha = cabecera
            } else if (binding.cabeceraCompacta.visibility == View.VISIBLE) {
                binding.cabeceraCompacta.alpha = 0f
                binding.cabeceraCompacta.visibility = View.GONE
            }
        }
    }

    private fun carga(id: String) {
        // Without a current session the page closes instead of loading.
        val sesion = Sesiones.actual ?: return finish()
        lifecycleScope.launch {
            // Any exception from the server call becomes null here, which closes the page.
            val f = runCatching { Sesiones.servidor().detalle(sesion, id) }.getOrNull()
                ?: return@launch finish()
            ficha = f
            fuenteElegida = f.fuentes.firstOrNull()
            // The audio track marked predeterminada is preferred; otherwise the first audio track
            // is used, or null when the source has none.
            audioElegido = fuenteElegida?.audios?.firstOrNull { it.predeterminada }
                ?: fuenteElegida?.audios?.firstOrNull()
            subtituloElegido = null
            // pinta runs before cargaSimilares, so the main content is filled while the similar
            // items are still being fetched.
            pinta(f)
            cargaSimilares(f)
        }
    }

    private fun pinta(f: Ficha) {
        val sesion = Sesiones.actual ?: return
        Sesiones.servidor()

        binding.titulo.text = f.titulo
        binding.tituloCompacto.text = f.titulo
        // Logotipo cuando existe y el diseño le da alto: si no, el título en texto
        val logo = f.logoId
        // A height above zero means the layout gives the logo an explicit size, since WRAP_CONTENT
        // and MATCH_PARENT are negative constants.
        if (logo != null && binding.logo.layoutParams.height > 0) {
            binding.logo.visibility = View.VISIBLE
            binding.titulo.visibility = View.GONE
            Sesiones.actual?.let { binding.logo.load(Imagenes.logo(this, it, logo)) }
        } else {
            binding.logo.visibility = View.GONE
            binding.titulo.visibility = View.VISIBLE
        }

        // Antetítulo del episodio: serie y temporada
        val antetitulo = if (f.tipo == TipoFicha.EPISODIO && f.serieTitulo != null) {
            if (f.temporada != null) {
                getString(R.string.detalle_antetitulo_episodio, f.serieTitulo, f.temporada)
            } else f.serieTitulo
        } else null
        binding.antetitulo.text = antetitulo.orEmpty()
        binding.antetitulo.visibility = if (antetitulo == null) View.GONE else View.VISIBLE

        // Null parts are dropped. For example, season 2, episode 5, 5,400,000 ms and rating 7.4
        // give "T02E05  ·  1 h 30 min  ·  ★ 7.4", followed by the rating class if present.
        binding.datos.text = listOfNotNull(
            if (f.tipo == TipoFicha.EPISODIO) {
                f.temporada?.let { t ->
                    f.episodio?.let { e ->
                        String.format(Locale.getDefault(), "T%02dE%02d", t, e)
                    }
                }
            } else f.anio?.toString(),
            f.duracionMs?.let { minutos(it) },
            f.valoracion?.let { String.format(Locale.getDefault(), "★ %.1f", it) },
            f.clasificacion
        ).joinToString("  ·  ")

        // Hasta cuatro géneros en su propia línea
        binding.generos.text = f.generos.take(4).joinToString(" · ")
        binding.generos.visibility = if (f.generos.isEmpty()) View.GONE else View.VISIBLE

        // Cuándo llegó a la biblioteca
        val anadido = f.anadidoEn?.take(10)?.let { fecha ->
            runCatching {
                val p = fecha.split("-")          // AAAA-MM-DD
                "${p[2]}/${p[1]}/${p[0]}"
            }.getOrNull()
        }
        binding.anadido.text = anadido?.let { getString(R.string.detalle_anadido, it) }.orEmpty()
        binding.anadido.visibility = if (anadido == null) View.GONE else View.VISIBLE

        // Sinopsis; si falta o está en blanco, el texto por defecto
        binding.sinopsis.text = f.sinopsis?.takeIf { it.isNotBlank() }
            ?: getString(R.string.detalle_sin_sinopsis)
        Pantalla.sinopsis(binding.sinopsis, binding.verMas)

        // Fondo grande; si falta, la carátula al ancho de la pantalla
        f.imagenFondoId?.let { binding.fondo.load(Imagenes.fondoGrande(this, sesion, it)) }
            ?: f.imagenPrincipalId?.let {
                binding.fondo.load(Imagenes.caratula(this, sesion, it,
                    resources.configuration.screenWidthDp))
            }

        // Póster: en los episodios, el de la serie si se conoce
        val idPoster = when (f.tipo) {
            // An episode uses serieId as the image id, so it shows the series poster when that is
            // known.
            TipoFicha.EPISODIO -> f.serieId ?: f.imagenPrincipalId
            else -> f.imagenPrincipalId
        }
        // The pixel dimension is converted to dp for the image request; for example, 300 px at
        // density 2 gives 150.
        val anchoPoster = (resources.getDimensionPixelSize(R.dimen.ficha_poster) /
            resources.displayMetrics.density).toInt()
        if (idPoster != null) {
            binding.poster.load(Imagenes.caratula(this, sesion, idPoster, anchoPoster))
        }

        // More than one minute of saved progress turns the main button into "continue". For
        // example, 5,430,000 ms shows as "01:30", and the restart button appears.
        if (f.posicionMs > 60_000) {
            binding.botonVer.text = getString(R.string.detalle_continuar, reloj(f.posicionMs))
            binding.botonDesdeCero.visibility = View.VISIBLE
            binding.botonDesdeCero.setOnClickListener { reproduce(f, desdeCero = true) }
            binding.botonVer.marcaProgreso(f.progreso)
        } else {
            binding.botonVer.setText(R.string.destacado_ver)
            binding.botonDesdeCero.visibility = View.GONE
            binding.botonVer.marcaProgreso(null)
        }
        // The main button never asks for a restart; it plays from the saved position.
        binding.botonVer.setOnClickListener { reproduce(f) }

        pintaTrailer(f)
        pintaAcciones(f)
        FocoInicial.en(binding.botonVer)
        pintaOpciones(f)
        pintaReparto(f)
    }

    /**
     * Tráiler: el botón solo se muestra si hay enlace y alguna app capaz de abrirlo.
     */
    private fun pintaTrailer(f: Ficha) {
        val url = f.trailerUrl?.takeIf { it.isNotBlank() }
        val intencion = url?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        // resolveActivity returns null when no installed app handles the link, and then the button
        // stays hidden.
        val disponible = intencion?.resolveActivity(packageManager) != null
        binding.botonTrailer.visibility = if (disponible) View.VISIBLE else View.GONE
        if (!disponible) return
        binding.botonTrailer.setOnClickListener {
            // This line is reached only when an intent was built, and runCatching absorbs any
            // failure to start the activity.
            runCatching { startActivity(intencion!!) }
        }
    }

    /**
     * Al enfocar cualquiera de estos controles la página vuelve arriba del todo.
     * Se encadena con el listener de foco que ya tuviera cada control.
     */
    private fun subeDelTodoAlEnfocar(vararg controles: View) {
        for (control in controles) {
            // The existing listener is kept and called first; a listener set on the same control
            // later would replace this chained one.
            val anterior = control.onFocusChangeListener
            control.setOnFocusChangeListener { vista, tieneFoco ->
                anterior?.onFocusChange(vista, tieneFoco)
                if (tieneFoco) binding.scroll.smoothScrollTo(0, 0)
            }
        }
    }

    /**
     * Acción con dos estados: el icono y el texto se pintan en el color acento cuando
     * el estado es "puesto", y el texto cambia según el estado.
     */
    private fun marca(boton: Boton, puesto: Boolean, siNo: Int, siSi: Int) {
        // For example, a favourite item gets the accent colour and the siSi text; otherwise the
        // soft text colour and siNo are used.
        val color = ContextCompat.getColor(this,
            if (puesto) R.color.acento else R.color.texto_suave)
        boton.iconTint = ColorStateList.valueOf(color)
        boton.setTextColor(color)
        boton.text = getString(if (puesto) siSi else siNo)
        // The spoken description follows the visible text, so it also changes with the state.
        boton.contentDescription = boton.text
    }

    /**
     * Ver, favorito y visto siempre a la vista; favorito y visto alternan su estado
     * en el servidor y recargan la ficha si el cambio se acepta.
     */
    private fun pintaAcciones(f: Ficha) {
        listOf(binding.botonVer, binding.accionFavorito, binding.accionVisto)
            .forEach { it.visibility = View.VISIBLE }
        // En el televisor, si nada tiene el foco, se lo lleva el botón principal
        if (Pantalla.esTelevisor(binding.root) && binding.root.findFocus() == null) {
            // post delays the focus request until after the current layout pass.
            binding.botonVer.post { binding.botonVer.requestFocus() }
        }

        marca(binding.accionFavorito, f.favorita, R.string.accion_favorito, R.string.accion_favorito_si)
        marca(binding.accionVisto, f.vista, R.string.accion_visto, R.string.accion_visto_si)

        // Without a session the buttons are painted, but no click listeners are installed in this
        // call.
        val sesion = Sesiones.actual ?: return
        binding.accionFavorito.setOnClickListener {
            lifecycleScope.launch {
                // Sends the opposite of the state loaded with this item. On success carga reloads
                // everything, which also repaints these buttons and resets the chosen tracks.
                val ok = Sesiones.servidor().marcaFavorito(sesion, f.id, !f.favorita)
                if (ok) carga(f.id)
            }
        }
        binding.accionVisto.setOnClickListener {
            lifecycleScope.launch {
                val ok = Sesiones.servidor().marcaVisto(sesion, f.id, !f.vista)
                if (ok) carga(f.id)
            }
        }
    }

    private fun pintaOpciones(f: Ficha) {
        val fuente = fuenteElegida
        // An item with no sources hides the whole options block and skips the compatibility check.
        if (fuente == null) {
            binding.opciones.visibility = View.GONE
            return
        }
        binding.opciones.visibility = View.VISIBLE

        binding.opcionVersion.text = getString(R.string.opcion_version, describeFuente(fuente))
        binding.opcionVersion.visibility = if (f.fuentes.size > 1) View.VISIBLE else View.GONE
        binding.opcionVersion.setOnClickListener { eligeVersion(f) }

        // El bloque solo se ve si hay versiones entre las que elegir
        val hayTarjeta = binding.opcionVersion.visibility == View.VISIBLE
        binding.opciones.visibility = if (hayTarjeta) View.VISIBLE else View.GONE

        // The check runs for any chosen source, even when the options block ends up hidden.
        compruebaCompatibilidad(fuente)
    }

    /**
     * Avisa antes de reproducir si la fuente elegida supera lo que este aparato puede
     * mostrar: resolución, vídeo de 10 bits o códec no soportado.
     */
    private fun compruebaCompatibilidad(fuente: FuenteMedia) {
        val cap = DetectorCapacidades.detecta(this)
        val video = fuente.video
        val motivos = mutableListOf<String>()
        // For example, a 2160-line video on a device whose resolucionMaxima is 1080 adds a
        // resolution reason.
        video?.altura?.let { alto ->
            if (alto > cap.resolucionMaxima) {
                motivos += getString(R.string.motivo_resolucion, alto, cap.resolucionMaxima)
            }
        }
        // A missing bit depth counts as 8, so only an explicit value above 8 can add this reason.
        if ((video?.bitsPorColor ?: 8) > 8 && !cap.soportaDiezBits) {
            motivos += getString(R.string.motivo_bits)
        }
        // The codec is compared in lowercase against the supported list and shown in uppercase in
        // the warning.
        val codec = video?.codec?.lowercase()
        if (codec != null && codec !in cap.codecsVideo) {
            motivos += getString(R.string.motivo_codec, codec.uppercase())
        }
        if (motivos.isEmpty()) {
            binding.aviso.visibility = View.GONE
        } else {
            binding.aviso.text = getString(R.string.aviso_incompatible, motivos.joinToString(", "))
            binding.aviso.visibility = View.VISIBLE
        }
    }

    private fun eligeVersion(f: Ficha) {
        val nombres = f.fuentes.map(::describeFuente).toTypedArray()
        // If the chosen source is not in the list, indexOf gives -1 and the dialog opens with no
        // item checked.
        val actual = f.fuentes.indexOf(fuenteElegida)
        AlertDialog.Builder(this)
            .setTitle(R.string.elige_version)
            .setSingleChoiceItems(nombres, actual) { d, i ->
                fuenteElegida = f.fuentes[i]
                // Picking a version resets audio and subtitles exactly as carga does, then
                // repaints the options.
                audioElegido = fuenteElegida?.audios?.firstOrNull { it.predeterminada }
                    ?: fuenteElegida?.audios?.firstOrNull()
                subtituloElegido = null
                d.dismiss()
                pintaOpciones(f)
            }
            .show()
    }

    private fun eligeAudio(fuente: FuenteMedia) {
        val pistas = fuente.audios
        val nombres = pistas.map(::describePista).toTypedArray()
        val actual = pistas.indexOf(audioElegido)
        AlertDialog.Builder(this)
            .setTitle(R.string.pista_audio)
            .setSingleChoiceItems(nombres, actual) { d, i ->
                audioElegido = pistas[i]; d.dismiss(); ficha?.let { pintaOpciones(it) }
            }
            .show()
    }

    private fun eligeSubtitulo(fuente: FuenteMedia) {
        val pistas = fuente.subtitulos
        // Item 0 is the no-subtitles entry, so track i in the dialog maps to pistas[i - 1].
        val nombres = (listOf(getString(R.string.sin_subtitulos)) +
                pistas.map(::describePista)).toTypedArray()
        // A chosen track at index 1 checks item 2; a track not found in pistas gives -1 + 1 = 0,
        // which checks the no-subtitles entry.
        val actual = subtituloElegido?.let { pistas.indexOf(it) + 1 } ?: 0
        AlertDialog.Builder(this)
            .setTitle(R.string.pista_subtitulos)
            .setSingleChoiceItems(nombres, actual) { d, i ->
                subtituloElegido = if (i == 0) null else pistas[i - 1]
                d.dismiss(); ficha?.let { pintaOpciones(it) }
            }
            .show()
    }

    private fun describeFuente(f: FuenteMedia): String {
        val video = f.video
        // For example, 2160 gives "4K", 1080 gives "FHD" and 720 gives "720p".
        val res = video?.altura?.let {
            when {
                it >= 2000 -> "4K"
                it >= 1000 -> "FHD"
                else -> "${it}p"
            }
        }
        // The dynamic range is shown unless it is blank or equals "SDR" in any case.
        val hdr = video?.rango?.takeIf { it.isNotBlank() && !it.equals("SDR", true) }
        val codec = video?.codec?.uppercase()
        // Uses decimal gigabytes; 4,500,000,000 bytes gives "4.5 GB", with the locale's decimal
        // separator.
        val gb = f.tamanoBytes?.let {
            String.format(Locale.getDefault(), "%.1f GB", it / 1_000_000_000.0)
        }
        // For example, "4K · HDR10 · HEVC · 4.5 GB". When every part is missing, the container
        // name in uppercase is used, or a dash.
        return listOfNotNull(res, hdr, codec, gb).joinToString(" · ").ifBlank {
            f.contenedor?.uppercase() ?: "—"
        }
    }

    private fun describePista(p: Pista): String {
        val idioma = p.idioma?.let {
            // The language code becomes the language name in the device's own language, and its
            // first letter is capitalised.
            runCatching { Locale(it).displayLanguage }.getOrNull()
                ?.replaceFirstChar(Char::titlecase)
        }
        return listOfNotNull(
            idioma,
            p.codec?.uppercase(),
            p.canales?.let { if (p.clase == ClasePista.AUDIO) "$it canales" else null },
            if (p.forzada) getString(R.string.pista_forzada) else null
        ).joinToString(" · ").ifBlank { p.titulo ?: "—" }
    }

    private fun pintaReparto(f: Ficha) {
        // Up to 20 cast members with the role "Actor" are preferred; if there are none, the first
        // 20 of any role are used.
        val actores = f.reparto.filter { it.papel == "Actor" }.take(20).ifEmpty {
            f.reparto.take(20)
        }
        // An empty cast returns early, leaving the title and list with their visibility from the
        // layout.
        if (actores.isEmpty()) return
        binding.tituloReparto.visibility = View.VISIBLE
        binding.reparto.visibility = View.VISIBLE
        binding.reparto.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        Foco.enLista(binding.reparto)
        binding.reparto.adapter = AdaptadorReparto(actores)
    }

    private fun cargaSimilares(f: Ficha) {
        val sesion = Sesiones.actual ?: return
        lifecycleScope.launch {
            // A failed request counts as an empty list, which keeps the section hidden.
            val lista = runCatching { Sesiones.servidor().similares(sesion, f.id) }
                .getOrNull().orEmpty()
            if (lista.isEmpty()) return@launch
            binding.tituloSimilares.visibility = View.VISIBLE
            binding.similares.visibility = View.VISIBLE
            binding.similares.layoutManager =
                LinearLayoutManager(this@DetalleActivity, LinearLayoutManager.HORIZONTAL, false)
            Foco.enLista(binding.similares)
            binding.similares.adapter = AdaptadorSimilares(lista) { abre(it) }
        }
    }

    private fun abre(otra: Ficha) {
        // Series and photos open their own screens with their own extra keys; any other type opens
        // another detail page on top of this one.
        val destino = when (otra.tipo) {
            TipoFicha.SERIE -> Intent(this, SerieActivity::class.java)
                .putExtra("serie", otra.id)
            TipoFicha.FOTO -> Intent(this, FotoActivity::class.java).putExtra("foto", otra.id)
            else -> Intent(this, DetalleActivity::class.java).putExtra(EXTRA_FICHA, otra.id)
        }
        startActivity(destino)
    }

    private fun reproduce(f: Ficha, desdeCero: Boolean = false) {
        // Salida suave hacia el reproductor
        binding.root.animate()
            .alpha(0.35f).scaleX(1.04f).scaleY(1.04f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .start()

        startActivity(
            Intent(this, ReproduccionActivity::class.java)
                .putExtra("ficha", f.id)
                .putExtra("desde_cero", desdeCero)
                .putExtra("fuente", fuenteElegida?.id)
                .putExtra("audio", audioElegido?.indice ?: -1)
                .putExtra("subtitulo", subtituloElegido?.indice ?: -1)
        )
    }

    /**
     * On first start ficha is still null, so nothing reloads; after returning from the player the
     * item reloads to refresh progress and watched state.
     */
    override fun onResume() {
        super.onResume()
        // Al volver del reproductor: recupera la capa y refresca el progreso/visto
        binding.root.animate().cancel()
        binding.root.alpha = 1f
        binding.root.scaleX = 1f
        binding.root.scaleY = 1f
        ficha?.let { carga(it.id) }
    }

    // Anota cada pulsación para Foco y se traga las que no tienen destino de foco
    override fun dispatchKeyEvent(evento: KeyEvent): Boolean {
        Foco.anotaPulsacion(evento)
        // When this returns true the event is consumed and never reaches the default dispatch.
        if (Foco.tragaSiNoHayDestino(this, evento)) return true
        return super.dispatchKeyEvent(evento)
    }

    private fun minutos(ms: Long): String {
        // Integer division drops the leftover seconds. For example, 5,400,000 ms gives "1 h 30
        // min" and 2,700,000 ms gives "45 min".
        val total = ms / 60_000
        return (if (total >= 60) "${total / 60} h ${total % 60}" else "$total") + " min"
    }

    private fun reloj(ms: Long): String {
        // Shows hours and minutes only; for example, 3,725,000 ms is 3725 s, shown as "01:02".
        val total = ms / 1000
        return String.format(Locale.getDefault(), "%02d:%02d",
            total / 3600, (total % 3600) / 60)
    }

    companion object {
        /**
         * Key for the item id, read in onCreate and used by abre to open another detail page.
         */
        const val EXTRA_FICHA = "ficha"
        // Desde este ancho (dp) se mantienen las dos mitades tal cual
        private const val ANCHO_PARA_DOS_MITADES = 600
    }
}
