package tv.cove.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.cove.Puesta
import tv.cove.Puesta.Companion.espera
import tv.cove.Puesta.Companion.pulsa
import tv.cove.Puesta.Companion.vista

/**
 * Job 12: a photo full screen (FotoActivity). The stand-in's catalogue has no photos, so no screen leads to one here;
 * the screen is opened with the intent its callers (CatalogoActivity, BibliotecaActivity, BuscarActivity,
 * DetalleActivity) build for a photo ficha: extra "foto" = the item's id, here one whose image the stand-in serves.
 */
@RunWith(RobolectricTestRunner::class)
class FotoTest {
    private val puesta = Puesta()

    @After
    fun para() = puesta.close()

    /**
     * A null id leaves the "foto" extra out entirely rather than setting it.
     */
    private fun foto(id: String?) = Puesta.abre(Intent(RuntimeEnvironment.getApplication(), FotoActivity::class.java)
        .apply { id?.let { putExtra("foto", it) } })

    @Test
    fun fotoAPantallaCompleta() {
        Puesta.conecta(puesta)
        val foto = foto("pel-1")
        // The progress indicator hides once loading ends, and by then the image must be set.
        espera { vista<View>(foto, R.id.progreso).visibility == View.GONE }
        assertFalse(vista<View>(foto, R.id.progreso).isShown)
        assertNotNull(vista<ImageView>(foto, R.id.imagen).drawable)
        assertFalse(foto.isFinishing)
        pulsa(foto, R.id.botonAtras)
        assertTrue(foto.isFinishing)
    }

    @Test
    fun sinSesionSinFotoOSinImagenSeCierra() {
        // Before conecta there is no session, so the screen closes at once.
        assertTrue(foto("pel-1").isFinishing)
        Puesta.conecta(puesta)
        // Without the "foto" extra the screen closes at once.
        assertTrue(foto(null).isFinishing)
        // An unknown id closes only after its image fails to load, hence the wait.
        val perdida = foto("no-existe")
        espera { perdida.isFinishing }
        assertTrue(perdida.isFinishing)
    }
}
