package tv.cove.ui

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Paneles de opciones y de estadísticas.
 */
object Paneles {

    /** Una opción de lista. */
    data class Opcion(val texto: String, val marcada: Boolean = false, val alElegir: () -> Unit = {})

    /** Panel con un título, un pie opcional y una fila por opción. */
    fun opciones(
        inflador: LayoutInflater,
        padre: ViewGroup,
        titulo: String,
        pie: String? = null,
        opciones: List<Opcion>,
    ): View {
        val panel = inflador.inflate(R.layout.panel_opciones, padre, false)
        (panel.findViewById<TextView>(R.id.panelTitulo)).text = titulo
        val panelPie = panel.findViewById<TextView>(R.id.panelPie)
        panelPie.text = pie.orEmpty()
        // The footer is hidden when it is null or only whitespace, even though its text is still
        // set.
        panelPie.visibility = if (pie.isNullOrBlank()) View.GONE else View.VISIBLE

        val lista = panel.findViewById<LinearLayout>(R.id.panelLista)
        opciones.forEach { opcion ->
            val fila = (inflador.inflate(R.layout.fila_opcion, lista, false) as TextView).apply {
                text = opcion.texto
                if (opcion.marcada) {
                    // La opción marcada lleva el icono de visto al final, teñido con el color de acento.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_visto, 0)
                    compoundDrawableTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.acento),
                        )
                }
                setOnClickListener { opcion.alElegir() }
            }
            lista.addView(fila)
        }
        return panel
    }

    /** Panel de estadísticas; de los fallos solo se muestran las últimas 8 líneas. */
    fun datos(inflador: LayoutInflater, padre: ViewGroup, texto: String, fallos: String?): View {
        val panel = inflador.inflate(R.layout.panel_estadisticas, padre, false)
        // trimEnd drops the trailing newline that each linea adds, so no blank line is left at the
        // end.
        panel.findViewById<TextView>(R.id.estadDatos).text = texto.trimEnd()

        val estadFallos = panel.findViewById<TextView>(R.id.estadFallos)
        val hay = !fallos.isNullOrBlank()
        estadFallos.visibility = if (hay) View.VISIBLE else View.GONE
        // The text is trimmed first so a trailing newline does not count as a line. For example,
        // 10 lines show lines 3 to 10.
        if (hay) estadFallos.text = fallos!!.trim().lines().takeLast(8).joinToString("\n")
        return panel
    }

    /** Una línea "etiqueta:   valor" con la etiqueta en una columna de 16; vacía si no hay valor. */
    fun linea(etiqueta: String, valor: String?): String =
        if (valor.isNullOrBlank()) "" else "%-16s%s\n".format("$etiqueta:", valor)
}
