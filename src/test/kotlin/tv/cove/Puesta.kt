package tv.cove

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.Closeable
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.cove.core.cuenta.Cuentas
import tv.cove.core.cuenta.CuentasEnRed
import tv.cove.stubs.CuentasFalsas
import tv.cove.stubs.EmparejamientoFalso
import tv.cove.stubs.SegmentosFalsos
import tv.cove.stubs.ServidorMediaFalso
import tv.cove.stubs.VersionesFalsas
import tv.cove.tele.Emparejamiento
import tv.cove.ui.Config
import tv.cove.core.segmentos.Fuentes as FuentesSegmentos

/**
 * The app as a person finds it here: the stand-ins of stubs/ up on 127.0.0.1 and the app's settings pointed at
 * them (after Robolectric has created CoveTele, whose onCreate sets the defaults), then screens reached from the
 * manifest's launcher, the way the remote reaches them.
 */
class Puesta(puerto: (String) -> Int = { 0 }) : Closeable {
    val media = ServidorMediaFalso()
    val cuentas = CuentasFalsas()
    val enlace = EmparejamientoFalso()
    val versiones = VersionesFalsas()
    val segmentos = SegmentosFalsos()
    val urlMedia: String = media.arranca(puerto("media"))

    init {
        Cuentas.servicio = CuentasEnRed(base = cuentas.arranca(puerto("cuentas")))
        Emparejamiento.SERVICIO = enlace.arranca(puerto("enlace"))
        versiones.arranca(puerto("versiones"))
        Config.urlVersionesEstable = versiones.urlEstable
        Config.urlVersionesPrueba = versiones.urlPrueba
        val bases = segmentos.arranca(listOf("theintrodb", "introdb", "aniskip", "relaciones").associateWith(puerto))
        FuentesSegmentos.baseTheIntroDb = bases.getValue("theintrodb")
        FuentesSegmentos.baseIntroDbApp = bases.getValue("introdb")
        FuentesSegmentos.baseAniSkip = bases.getValue("aniskip")
        FuentesSegmentos.baseRelacionesAnime = bases.getValue("relaciones")
    }

    override fun close() {
        listOf(media::para, cuentas::para, enlace::para, versiones::para, segmentos::para).forEach { runCatching { it() } }
    }

    companion object {
        /** Starts the manifest's launcher activity and follows it to the screen it opens. */
        fun lanza(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val inicio = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val arranque = Robolectric.buildActivity(Class.forName(inicio.component!!.className) as Class<Activity>, inicio)
                .setup().get()
            return sigue(arranque) ?: arranque
        }

        /** The screen that [desde] started last, built and shown; null when it started none. */
        fun sigue(desde: Activity): Activity? {
            espera()
            val intent = shadowOf(desde).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: return null
            return abre(intent)
        }

        fun abre(intent: Intent): Activity {
            val clase = Class.forName(intent.component!!.className) as Class<Activity>
            val actividad = Robolectric.buildActivity(clase, intent).setup().get()
            espera()
            return actividad
        }

        /** Lets the coroutines and network answers of the screen arrive, up to [ms]. */
        fun espera(ms: Long = 3_000, hasta: () -> Boolean = { false }) {
            val fin = System.currentTimeMillis() + ms
            do {
                ShadowLooper.idleMainLooper()
                if (hasta()) return
                Thread.sleep(50)
            } while (System.currentTimeMillis() < fin)
            ShadowLooper.idleMainLooper()
        }

        /** The texts the screen shows, in view order. */
        fun textos(a: Activity): List<String> = mutableListOf<String>().also { recoge(a.window.decorView, it) }

        private fun recoge(v: View, textos: MutableList<String>) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) textos += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) recoge(v.getChildAt(i), textos)
        }

        /** Saves a picture of the screen as PNG. */
        fun foto(a: Activity, fichero: File) {
            val vista = a.window.decorView
            val mapa = Bitmap.createBitmap(vista.width.coerceAtLeast(1), vista.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(mapa))
            fichero.parentFile?.mkdirs()
            fichero.outputStream().use { mapa.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
