package tv.cove.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import tv.cove.core.cuenta.Cuentas
import tv.cove.core.cuenta.Plan
import tv.cove.core.cuenta.Suscripcion
import tv.cove.ui.databinding.ActividadPlanesBinding
import tv.cove.ui.databinding.CeldaPlanBinding

/**
 * Elección de plan: muestra las ofertas y, al elegir una, activa la suscripción
 * de pruebas en la cuenta guardada.
 */
class PlanesActivity : AppCompatActivity() {

    private data class Oferta(
        val plan: Plan,
        @StringRes val nombre: Int,
        val precio: String,
        @StringRes val detalle: Int,
        val recomendado: Boolean = false,
    )

    /**
     * List order is display order. onCreate focuses index 1, so reordering changes which offer
     * starts focused.
     */
    private val ofertas = listOf(
        Oferta(Plan.MENSUAL, R.string.plan_mensual, "2,99 €", R.string.plan_mensual_detalle),
        Oferta(
            Plan.ANUAL, R.string.plan_anual, "24,99 €", R.string.plan_anual_detalle,
            recomendado = true,
        ),
        Oferta(Plan.PERPETUO, R.string.plan_perpetuo, "69,99 €", R.string.plan_perpetuo_detalle),
    )

    override fun onCreate(estado: Bundle?) {
        super.onCreate(estado)
        val v = ActividadPlanesBinding.inflate(layoutInflater)
        setContentView(v.root)

        for (oferta in ofertas) {
            // The parent is passed so the cell's root params are built for v.planes. Attaching is
            // left false because addView adds it below.
            val celda = CeldaPlanBinding.inflate(layoutInflater, v.planes, false)
            celda.nombre.setText(oferta.nombre)
            // Prices are literal strings rather than resources, so they show the same in every
            // locale.
            celda.precio.text = oferta.precio
            celda.detalle.setText(oferta.detalle)
            if (oferta.recomendado) celda.etiqueta.visibility = View.VISIBLE
            celda.root.setOnClickListener { elige() }
            v.planes.addView(celda.root)
        }
        // El foco arranca en la segunda oferta (la anual).
        v.planes.getChildAt(1)?.requestFocus()
    }

    /** Activa una suscripción de pruebas en la cuenta guardada y vuelve al arranque. */
    private fun elige() {
        // With no saved account nothing happens and this screen stays open.
        val cuenta = Cuentas.recupera(this) ?: return
        Cuentas.guarda(this, cuenta.copy(suscripcion = Suscripcion.enPruebas()))
        startActivity(Intent(this, ArranqueActivity::class.java))
        // Finishing removes this screen, so Back from ArranqueActivity does not return here.
        finish()
    }
}
