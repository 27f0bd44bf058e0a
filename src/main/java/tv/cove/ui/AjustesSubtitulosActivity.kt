package tv.cove.ui

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import tv.cove.player.EstiloSubtitulos

/**
 * Ajustes de la apariencia de los subtítulos: el usuario elige tamaño, color, borde, fondo y
 * margen.
 *
 * Listas de botones con foco que se recorren con mando/teclado. Cambiar una opción la guarda y
 * refresca la pantalla para que se vea la elección marcada.
 *
 * Al final se muestra un aviso de que el cambio se aplica más adelante.
 */
class AjustesSubtitulosActivity : AppCompatActivity() {

    private lateinit var caja: LinearLayout
    private lateinit var estilo: EstiloSubtitulos

    override fun onCreate(estadoGuardado: Bundle?) {
        super.onCreate(estadoGuardado)
        estilo = EstiloSubtitulos.de(this)
        caja = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        val scroll = ScrollView(this).apply {
            addView(caja, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(scroll)
        pinta()
    }

    private fun pinta() {
        // Every view is discarded before rebuilding, so each change redraws the whole screen
        // without duplicating rows.
        caja.removeAllViews()
        titulo(getString(R.string.ajuste_estilo_subtitulos))

        fila(
            getString(R.string.estilo_tamano),
            EstiloSubtitulos.Tamano.entries.map { it.etiqueta },
            EstiloSubtitulos.Tamano.entries.indexOf(estilo.tamano)
        ) { i -> guarda(estilo.copy(tamano = EstiloSubtitulos.Tamano.entries[i])) }

        fila(
            getString(R.string.estilo_color),
            EstiloSubtitulos.Color.entries.map { it.etiqueta },
            EstiloSubtitulos.Color.entries.indexOf(estilo.color)
        ) { i -> guarda(estilo.copy(color = EstiloSubtitulos.Color.entries[i])) }

        fila(
            getString(R.string.estilo_borde),
            EstiloSubtitulos.Borde.entries.map { it.etiqueta },
            EstiloSubtitulos.Borde.entries.indexOf(estilo.borde)
        ) { i -> guarda(estilo.copy(borde = EstiloSubtitulos.Borde.entries[i])) }

        // Index 0 is "no" and index 1 is "yes", matching the boolean check in the callback.
        fila(
            getString(R.string.estilo_fondo),
            listOf(getString(R.string.estilo_no), getString(R.string.estilo_si)),
            if (estilo.fondo) 1 else 0
        ) { i -> guarda(estilo.copy(fondo = i == 1)) }

        // The margin options are 0, 10, 20 … 100, which gives 11 buttons.
        val margenes = (0..100 step 10).toList()
        fila(
            getString(R.string.estilo_margen),
            margenes.map { it.toString() },
            margenes.indexOfFirst { it >= estilo.margen }.coerceAtLeast(0)
        ) { i -> guarda(estilo.copy(margen = margenes[i])) }

        aviso(getString(R.string.estilo_se_aplica_luego))
    }

    private fun guarda(nuevo: EstiloSubtitulos) {
        // The field is updated before repainting so that pinta marks the option just chosen, not
        // the previous one.
        estilo = nuevo
        EstiloSubtitulos.guarda(this, nuevo)
        pinta()
    }

    private fun titulo(texto: String) {
        caja.addView(TextView(this).apply { text = texto; textSize = 26f; setPadding(0, 0, 0, 32) })
    }

    private fun aviso(texto: String) {
        caja.addView(TextView(this).apply { text = texto; textSize = 14f; alpha = 0.7f; setPadding(0, 40, 0, 0) })
    }

    /** Una fila de opciones claras: etiqueta + botones; la elegida queda más marcada. */
    private fun fila(etiqueta: String, opciones: List<String>, seleccionada: Int, alElegir: (Int) -> Unit) {
        caja.addView(TextView(this).apply {
            text = etiqueta; textSize = 18f; setPadding(0, 28, 0, 8)
        })
        val linea = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        opciones.forEachIndexed { i, op ->
            val boton = Button(this).apply {
                text = op
                isFocusable = true
                gravity = Gravity.CENTER
                // The chosen option is the only fully opaque button. The rest are dimmed, and a
                // selection index of -1 leaves them all dimmed.
                alpha = if (i == seleccionada) 1f else 0.55f
                // The callback receives only the position. Each row maps it back to its own list
                // of values.
                setOnClickListener { alElegir(i) }
            }
            linea.addView(boton)
        }
        // Las opciones pueden ser muchas: se desplazan en horizontal si no caben.
        caja.addView(HorizontalScrollView(this).apply { addView(linea) })
    }
}
