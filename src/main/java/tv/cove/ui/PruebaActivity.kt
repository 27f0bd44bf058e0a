package tv.cove.ui

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.cove.core.PruebaConexion
import tv.cove.core.Red
import tv.cove.core.Sesiones
import tv.cove.core.servidor.Capacidades
import tv.cove.player.DetectorCapacidades
import tv.cove.ui.databinding.ActividadPruebaBinding
import tv.cove.ui.databinding.PruebaColumnaBinding

/**
 * Prueba de conexión, en tres columnas: lo que el aparato decodifica, cómo está su red y, al pulsar
 * Medir, el bitrate que sostiene la conexión con el servidor. Con la medida sale el veredicto: el
 * nivel de la conexión y hasta qué calidad llega.
 */
class PruebaActivity : AppCompatActivity() {

    private lateinit var v: ActividadPruebaBinding
    private lateinit var capacidades: Capacidades
    private lateinit var red: Red.Estado

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        v = ActividadPruebaBinding.inflate(layoutInflater)
        setContentView(v.root)
        v.botonAtras.setOnClickListener { finish() }
        FocoInicial.en(v.botonMedir)

        v.aparato.text = "${Sesiones.nombreDispositivo()} · Android ${Build.VERSION.RELEASE}"
        capacidades = DetectorCapacidades.detecta(this)
        red = Red.estado(this)
        pintaAparato()
        pintaRed()
        pintaReproductor(null)
        // El aviso de la red, si lo hay, queda a la vista junto al botón de medir.
        v.leyenda.text = red.aviso.orEmpty()
        // Hasta medir no hay veredicto.
        v.veredicto.visibility = View.INVISIBLE
        v.botonMedir.setOnClickListener { mide() }
    }

    private fun pintaAparato() {
        val c = capacidades
        columna(
            v.colAparato, "Aparato", c.codecsVideo.joinToString(" · ") { it.uppercase() },
            "${c.resolucionMaxima}", "p", "resolución máxima",
            listOf(
                "10 bits: " + siNo(c.soportaDiezBits),
                "Dolby Vision: " + siNo(c.perfilesDolbyVision.isNotEmpty()),
                "Canales de audio: ${c.canalesMaximos}",
                "Passthrough: " + siNo(c.passthroughAudio),
            ),
        )
    }

    private fun pintaRed() {
        columna(
            v.colRed, "Red", listOfNotNull(red.comoSeLlama.ifBlank { null }, red.nombreRed).joinToString(" · "),
            red.enlaceMbps?.toString(), "Mbps", "enlace",
            listOfNotNull(
                red.bandaGhz?.let { "Banda: %.1f GHz".format(it) },
                red.senalDbm?.let { "Señal: $it dBm" },
            ),
        )
    }

    /** Sin medida (o fallida), la columna solo dice contra qué servidor se mide. */
    private fun pintaReproductor(r: PruebaConexion.Resultado?) {
        val servidor = Sesiones.actual?.servidor?.nombre
        if (r == null || !r.valido) {
            columna(v.colReproductor, "Reproductor", servidor, null, "Mbps", null, emptyList())
            return
        }
        columna(
            v.colReproductor, "Reproductor", servidor,
            "${PruebaConexion.bitrateSostenidoMbps(r, red.enlaceMbps)}", "Mbps", "sostenidos",
            listOf("Medidos: %.0f Mbps".format(r.megabitsPorSegundo), "Descargados: ${r.megasDescargados} MB"),
        )
    }

    private fun mide() {
        val sesion = Sesiones.actual ?: return
        v.botonMedir.isEnabled = false
        lifecycleScope.launch {
            // Mientras mide, la etapa ("preparando", "midiendo") hace de epígrafe.
            val r = PruebaConexion.mide(sesion) { v.colReproductor.epigrafe.text = it }
            v.botonMedir.isEnabled = true
            pintaReproductor(r)
            pintaVeredicto(r)
        }
    }

    private fun pintaVeredicto(r: PruebaConexion.Resultado) {
        v.veredicto.visibility = View.VISIBLE
        if (!r.valido) {
            v.iconoVeredicto.text = "✕"
            v.veredictoTitulo.text = getString(R.string.error_sin_red)
            v.veredictoTexto.text = ""
            return
        }
        val nivel = PruebaConexion.nivel(PruebaConexion.bitrateSostenidoMbps(r, red.enlaceMbps))
        v.iconoVeredicto.text = if (nivel >= PruebaConexion.Nivel.BUENA) "✓" else "!"
        v.veredictoTitulo.text = nivel.name.lowercase().replaceFirstChar { it.titlecase() }
        // Llega hasta lo menos que permitan la conexión y el aparato.
        v.veredictoTexto.text = "Hasta ${minOf(alturaPara(nivel), capacidades.resolucionMaxima)}p"
    }

    /** La altura de vídeo que da cada nivel: 16 Mbps sostenidos bastan para 1080p y 40 para 4K. */
    private fun alturaPara(nivel: PruebaConexion.Nivel) = when (nivel) {
        PruebaConexion.Nivel.BAJA -> 720
        PruebaConexion.Nivel.MEDIA -> 1080
        PruebaConexion.Nivel.BUENA, PruebaConexion.Nivel.EXCELENTE -> 2160
    }

    private fun siNo(si: Boolean) = getString(if (si) R.string.estilo_si else R.string.estilo_no)

    private fun columna(
        c: PruebaColumnaBinding,
        cabeza: String,
        subcabeza: String?,
        cifra: String?,
        unidad: String,
        epigrafe: String?,
        lineas: List<String>,
    ) {
        c.cabeza.text = cabeza
        c.subcabeza.text = subcabeza.orEmpty()
        c.subcabeza.visibility = if (subcabeza.isNullOrBlank()) View.GONE else View.VISIBLE
        c.cifra.text = cifra ?: "—"
        c.unidad.text = unidad
        c.epigrafe.text = epigrafe.orEmpty()
        c.lista.removeAllViews()
        val color = ContextCompat.getColor(this, R.color.texto_suave)
        lineas.forEach { c.lista.addView(TextView(this).apply { text = it; textSize = 13f; setTextColor(color) }) }
    }
}
