package tv.cove.ui

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import coil.load
import kotlinx.coroutines.launch
import tv.cove.core.Imagenes
import tv.cove.core.Sesiones
import tv.cove.core.modelo.Ficha
import tv.cove.core.modelo.Sesion
import tv.cove.ui.databinding.ActividadSerieBinding
import tv.cove.ui.databinding.CabeceraSerieBinding
import tv.cove.ui.databinding.PastillaTemporadaBinding

/**
 * Detalle de una serie: cabecera, selector de temporada y listado de episodios.
 */
class SerieActivity : AppCompatActivity() {

    companion object { const val EXTRA_SERIE = "serie" }

    private lateinit var binding: ActividadSerieBinding
    private val episodios = mutableListOf<Ficha>()
    private lateinit var adaptador: AdaptadorEpisodios

    private var serie: Ficha? = null
    private var temporadas: List<Ficha> = emptyList()
    private var siguiente: Ficha? = null
    private var temporadaElegida: String? = null

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        // The activity closes at once when Sesiones.recupera returns null, before any layout is
        // inflated, so no screen is shown without a session.
        if (Sesiones.recupera(this) == null) { finish(); return }

        binding = ActividadSerieBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The series id comes from the EXTRA_SERIE string extra, and without it the activity
        // closes.
        val id = intent.getStringExtra(EXTRA_SERIE) ?: run { finish(); return }

        // The adapter keeps a reference to the episodios list itself, which is why cargaEpisodios
        // refills that list in place rather than replacing it. The second callback is how the
        // adapter asks this activity to paint the header view.
        adaptador = AdaptadorEpisodios(episodios, { abre(it) }, { cab -> pintaCabecera(cab) })
        binding.episodios.layoutManager = LinearLayoutManager(this)
        binding.episodios.adapter = adaptador

        carga(id)
    }

    /** Carga los datos de la serie, sus temporadas y abre la temporada del "siguiente". */
    private fun carga(serieId: String) {
        val ses = Sesiones.actual ?: run { finish(); return }
        val servidor = Sesiones.servidor()
        // The spinner shown here is hidden only at the end of cargaEpisodios, so it stays visible
        // through all three calls in carga plus the episode request.
        binding.progreso.visibility = View.VISIBLE

        lifecycleScope.launch {
            // Only a failed detail request closes the screen. A failure fetching seasons or the
            // next episode just leaves an empty list or null.
            val s = runCatching { servidor.detalle(ses, serieId) }.getOrNull() ?: run {
                finish(); return@launch
            }
            serie = s
            // Redraws the header as soon as the detail arrives, before seasons and the next
            // episode are known. The notifyItemChanged(0) below redraws it again with them.
            adaptador.notifyItemChanged(0)

            // These requests run one after another inside the coroutine, so the chosen season is
            // known before the episodes are requested.
            temporadas = runCatching { servidor.temporadas(ses, serieId) }.getOrNull().orEmpty()
            siguiente = runCatching { servidor.siguientePorVer(ses, serieId) }.getOrNull()

            // Empieza en la temporada del siguiente episodio; en cualquier otro caso, la primera.
            temporadaElegida = siguiente?.temporada
                ?.let { t -> temporadas.firstOrNull { it.episodio == t || it.temporada == t } ?: temporadas.getOrNull(t - 1) }
                ?.id ?: temporadas.firstOrNull()?.id
            adaptador.notifyItemChanged(0)

            cargaEpisodios(serieId, temporadaElegida)
        }
    }

    /** Carga los episodios de una temporada. */
    private fun cargaEpisodios(serieId: String, temporadaId: String?) {
        val ses = Sesiones.actual ?: return
        // temporadaElegida is set synchronously, before the coroutine starts, so pintaTemporadas
        // called right after a pill click already highlights the new season.
        temporadaElegida = temporadaId
        binding.progreso.visibility = View.VISIBLE

        lifecycleScope.launch {
            val eps = runCatching { Sesiones.servidor().episodios(ses, serieId, temporadaId) }
                .getOrNull().orEmpty()
            // The list is cleared and refilled in place because the adapter reads this same list
            // instance.
            episodios.clear(); episodios.addAll(eps)

            // Si no hay "siguiente" informado, lo deduce: el primero a medias, si no el primero sin ver, si no el primero.
            if (siguiente == null && eps.isNotEmpty()) {
                // For example, with episodes at progress 0.0 seen, 0.4 unseen and 0.0 unseen, the
                // second one is picked. If every episode is seen, the first one is picked.
                siguiente = eps.firstOrNull { it.progreso > 0.01f && !it.vista }
                    ?: eps.firstOrNull { !it.vista } ?: eps.first()
                adaptador.notifyItemChanged(0)
            }
            adaptador.notifyItemChanged(1)
            binding.progreso.visibility = View.GONE
        }
    }

    /** Pinta la cabecera (posicion 0): logo/titulo, sinopsis, acciones y boton Ver. */
    private fun pintaCabecera(c: CabeceraSerieBinding) {
        // The header can be bound before the detail arrives, and then it stays blank.
        val s = serie ?: return
        val ses = Sesiones.actual ?: return

        c.antetitulo.text = getString(R.string.serie_antetitulo)
        c.antetitulo.visibility = View.VISIBLE

        if (s.logoId != null) {
            c.logo.visibility = View.VISIBLE
            c.logo.load(Imagenes.logo(this, ses, s.logoId!!))
            c.titulo.visibility = View.GONE
        } else {
            c.logo.visibility = View.GONE
            c.titulo.visibility = View.VISIBLE
            c.titulo.text = s.titulo
        }

        // Missing parts are dropped, so a series with a year and a rating but no seasons and no
        // classification shows "2019  ·  ★ 8.2".
        c.datos.text = listOfNotNull(
            s.anio?.toString(),
            temporadas.size.takeIf { it > 0 }?.let {
                resources.getQuantityString(R.plurals.temporadas, it, it)
            },
            s.valoracion?.let { "★ %.1f".format(it) },
            s.clasificacion
        ).joinToString("  ·  ")

        c.generos.text = s.generos.take(3).joinToString("  ·  ")
        c.generos.visibility = if (s.generos.isEmpty()) View.GONE else View.VISIBLE

        c.sinopsis.text = s.sinopsis ?: ""
        c.sinopsis.visibility =
            if (s.sinopsis.isNullOrBlank()) View.GONE else View.VISIBLE
        Pantalla.sinopsis(c.sinopsis, c.verMas)

        // The backdrop image is preferred. When only the main image exists, it is loaded as a
        // cover sized to the screen width in dp.
        val fondoId = s.imagenFondoId ?: s.imagenPrincipalId
        fondoId?.let {
            val ancho = resources.configuration.screenWidthDp
            val modelo = if (s.imagenFondoId != null) Imagenes.fondoGrande(this, ses, it)
            else Imagenes.caratula(this, ses, it, ancho)
            c.fondo.load(modelo)
        }

        pintaBotonVer(c)
        pintaAcciones(c, s, ses)
        pintaTemporadas(c, s)
    }

    /**
     * pintaBotonVer runs on every header repaint, and this flag makes sure the Ver button takes
     * focus only once, so later reloads do not pull focus away from where the user moved it.
     */
    private var focoColocado = false

    /** El botón principal lanza el "siguiente" episodio de la serie (continuar si está a medias). */
    private fun pintaBotonVer(c: CabeceraSerieBinding) {
        val sig = siguiente
        if (sig == null) {
            c.botonVer.text = getString(R.string.serie_ver_generico)
            c.botonVer.isEnabled = false
            c.botonVer.marcaProgreso(null)
            return
        }
        c.botonVer.isEnabled = true
        val t = sig.temporada; val e = sig.episodio
        // Progress at or below 0.01 counts as not started, so 0.005 shows "ver" with no progress
        // mark, while 0.3 shows "continuar" with the mark.
        val aMedias = sig.progreso > 0.01f
        c.botonVer.text = when {
            t != null && e != null && aMedias -> getString(R.string.serie_continuar, t, e)
            t != null && e != null -> getString(R.string.serie_ver, t, e)
            else -> getString(R.string.serie_ver_generico)
        }
        c.botonVer.marcaProgreso(if (aMedias) sig.progreso else null)
        c.botonVer.setOnClickListener { reproduce(sig) }
        // The focus request is posted so that it runs after the view has been laid out.
        if (!focoColocado) { focoColocado = true; c.botonVer.post { c.botonVer.requestFocus() } }
    }

    private fun pintaAcciones(c: CabeceraSerieBinding, s: Ficha, ses: Sesion) {
        val color = ContextCompat.getColor(
            this, if (s.favorita) R.color.acento else R.color.texto_suave
        )
        c.accionFavorito.iconTint = ColorStateList.valueOf(color)
        c.accionFavorito.setTextColor(color)
        c.accionFavorito.text =
            getString(if (s.favorita) R.string.accion_favorito_si else R.string.accion_favorito)
        c.accionFavorito.contentDescription = c.accionFavorito.text
        c.accionFavorito.setOnClickListener {
            lifecycleScope.launch {
                // The new value is computed from the Ficha captured when the header was painted.
                // On success the whole series is reloaded, so the header repaints with the stored
                // state.
                val nuevo = !s.favorita
                if (Sesiones.servidor().marcaFavorito(ses, s.id, nuevo)) carga(s.id)
            }
        }

        val trailer = s.trailerUrl
        c.botonTrailer.visibility =
            if (trailer.isNullOrBlank()) View.GONE else View.VISIBLE
        c.botonTrailer.setOnClickListener {
            trailer ?: return@setOnClickListener
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(trailer))) }
        }
    }

    /**
     * Lista las temporadas como pastillas que se resaltan al elegir una y abren sus episodios.
     */
    private fun pintaTemporadas(c: CabeceraSerieBinding, s: Ficha) {
        // Pills are rebuilt only when their count differs from the number of seasons. Otherwise
        // the existing pills are kept and only their highlight is updated.
        if (c.temporadas.childCount != temporadas.size) {
            c.temporadas.removeAllViews()
            temporadas.forEach { t ->
                val pastilla = PastillaTemporadaBinding.inflate(layoutInflater, c.temporadas, false)
                pastilla.etiqueta.text = t.titulo
                pastilla.etiqueta.tag = t.id
                // cargaEpisodios runs first because it sets temporadaElegida, which the repaint
                // then uses to move the highlight.
                pastilla.etiqueta.setOnClickListener { cargaEpisodios(s.id, t.id); pintaTemporadas(c, s) }
                c.temporadas.addView(pastilla.root)
            }
        }
        for (i in 0 until c.temporadas.childCount) {
            val v = c.temporadas.getChildAt(i)
            // Each pill's tag holds its season id, so exactly the pills whose id equals the chosen
            // season are activated.
            v.isActivated = v.tag == temporadaElegida
        }
    }

    /** Reproduce un episodio con una breve animación de salida. */
    private fun reproduce(episodio: Ficha) {
        // The animation leaves the root faded and scaled, and onResume puts it back.
        binding.root.animate().alpha(0.35f).scaleX(1.04f).scaleY(1.04f)
            .setDuration(200).setInterpolator(AccelerateInterpolator()).start()
        startActivity(Intent(this, ReproduccionActivity::class.java)
            .putExtra("ficha", episodio.id))
    }

    override fun onResume() {
        super.onResume()
        // Al volver, restaura la vista y recarga la serie con el progreso al día.
        binding.root.animate().cancel()
        // Setting these values after cancel() returns the view to full opacity and normal size
        // even if the animation stopped partway.
        binding.root.alpha = 1f; binding.root.scaleX = 1f; binding.root.scaleY = 1f
        // On the first resume serie is still null, so this does not duplicate the load that
        // onCreate started. Clearing siguiente makes carga fetch it again, or cargaEpisodios work
        // it out again, with the updated progress.
        serie?.let { s -> siguiente = null; carga(s.id) }
    }

    /** Desde un episodio concreto se abre su DetalleActivity. */
    private fun abre(episodio: Ficha) {
        startActivity(Intent(this, DetalleActivity::class.java)
            .putExtra("ficha", episodio.id))
    }

    /**
     * Anota cada pulsación y se traga las que no tienen destino de foco.
     */
    override fun dispatchKeyEvent(evento: KeyEvent): Boolean {
        Foco.anotaPulsacion(evento)
        // When Foco reports that the key was swallowed, returning true consumes the event and the
        // default dispatch is skipped.
        if (Foco.tragaSiNoHayDestino(this, evento)) return true
        return super.dispatchKeyEvent(evento)
    }
}
