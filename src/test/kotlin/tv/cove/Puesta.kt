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
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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
import tv.cove.ui.R
import tv.cove.core.segmentos.Fuentes as FuentesSegmentos

/**
 * The app as a person finds it here: the stand-ins of stubs/ up on 127.0.0.1 and the app's settings pointed at
 * them (after Robolectric has created CoveTele, whose onCreate sets the defaults), then screens reached from the
 * manifest's launcher, the way the remote reaches them.
 */
class Puesta(datos: File = ServidorMediaFalso.catalogoPorDefecto(), puerto: (String) -> Int = { 0 }) : Closeable {
    val media = ServidorMediaFalso(datos)
    val cuentas = CuentasFalsas()
    val enlace = EmparejamientoFalso()
    val versiones = VersionesFalsas()
    val segmentos = SegmentosFalsos()
    val urlMedia: String = media.arranca(puerto("media"))

    init {
        // A new Puesta is a new process: the session and account an earlier test left in memory are dropped.
        RuntimeEnvironment.getApplication().let { tv.cove.core.Sesiones.cierra(it); Cuentas.cierra(it) }
        // The account service is replaced only after Cuentas.cierra, so the closed account cannot
        // be carried over to the new base.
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
            // The manifest must declare a launcher activity, or this fails here.
            val inicio = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            val arranque = Robolectric.buildActivity(Class.forName(inicio.component!!.className) as Class<Activity>, inicio)
                .setup().get()
            // When the launcher starts nothing, the launcher itself is the screen.
            return sigue(arranque) ?: arranque
        }

        /**
         * The next screen the app started (waiting up to [ms] for it), built and shown; a screen that only routes
         * and finishes (ArranqueActivity) is followed to the one it opens. Null when none was started.
         */
        fun sigue(desde: Activity? = null, ms: Long = 5_000): Activity? {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            // Returns as soon as a start is queued; otherwise it gives up after ms and the next
            // line yields null.
            espera(ms) { app.peekNextStartedActivity() != null }
            val intent = app.nextStartedActivity ?: return null
            val actividad = abre(intent)
            // A finishing screen is followed on. If it started nothing, the finishing screen
            // itself is returned, not null.
            return if (actividad.isFinishing) sigue(actividad, ms) ?: actividad else actividad
        }

        /** The next screen the app asked to start (waiting up to [ms] for it), left unopened; null when none. */
        fun pedida(ms: Long = 5_000): Intent? {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            espera(ms) { app.peekNextStartedActivity() != null }
            // Taking the intent removes it from the queue, so a later sigue or pedida will not see
            // it.
            return app.nextStartedActivity
        }

        fun abre(intent: Intent): Activity {
            val clase = Class.forName(intent.component!!.className) as Class<Activity>
            val actividad = Robolectric.buildActivity(clase, intent).setup().get()
            // 300 ms lets the screen's first loads arrive before the caller reads it.
            espera(300)
            return actividad
        }

        fun <T : View> vista(a: Activity, id: Int): T = a.findViewById(id)

        fun pulsa(a: Activity, id: Int) {
            vista<View>(a, id).performClick()
            espera(100)
        }

        fun escribe(a: Activity, id: Int, texto: String) = vista<TextView>(a, id).setText(texto)

        /** Welcome → sign in with an account of the stand-in → plans → trial: returns the screen that follows. */
        fun entraConPrueba(correo: String = "ana@correo.example", clave: String = "clave-ana-1"): Activity {
            val bienvenida = lanza()
            pulsa(bienvenida, R.id.botonEntrar)
            val login = sigue(bienvenida)!!
            escribe(login, R.id.campoCorreo, correo)
            escribe(login, R.id.campoClave, clave)
            pulsa(login, R.id.botonEntrar)
            val planes = sigue(login)!!
            // The second child of R.id.planes; the doc comment names this step the trial.
            vista<ViewGroup>(planes, R.id.planes).getChildAt(1).performClick()
            return sigue(planes)!!
        }

        /**
         * …then, from the pairing screen, the manual form against the media stand-in (user ana): returns the
         * catalogue.
         */
        fun conecta(puesta: Puesta, usuario: String = "ana", clave: String = "clave1"): Activity {
            val emparejar = entraConPrueba()
            pulsa(emparejar, R.id.botonManual)
            val conexion = sigue(emparejar)!!
            escribe(conexion, R.id.campoUrl, puesta.urlMedia)
            pulsa(conexion, R.id.botonComprobar)
            // The user and password fields only show once the server check has answered. Waits up
            // to 3 s.
            espera { vista<View>(conexion, R.id.campoUsuario).isShown }
            escribe(conexion, R.id.campoUsuario, usuario)
            escribe(conexion, R.id.campoClave, clave)
            pulsa(conexion, R.id.botonEntrar)
            return sigue(conexion)!!
        }

        /** Lets the coroutines and network answers of the screen arrive, up to [ms]. */
        fun espera(ms: Long = 3_000, hasta: () -> Boolean = { false }) {
            // The deadline is wall time. Example: espera(300) runs about six idle/sleep rounds.
            // With the default `hasta` it always waits the full span.
            val fin = System.currentTimeMillis() + ms
            do {
                ShadowLooper.idleMainLooper()
                if (hasta()) return
                Thread.sleep(50)
            } while (System.currentTimeMillis() < fin)
            // A last idle runs whatever was queued during the final sleep.
            ShadowLooper.idleMainLooper()
        }

        /** Lets [ms] of the app's clock go by (its delays and timers run), then the answers that follow. */
        fun pasa(ms: Long) {
            // Advances the main looper's clock, so delayed messages due within ms run now.
            ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS)
            espera(300)
        }

        /**
         * The stand-in's catalogue with [peliculas] more films in bib-peliculas ("Película 1"…, of [genero], rated 7,
         * added before the others) and libraries renamed by [nombres] (id → name), in a temporary file for
         * Puesta(datos = …).
         */
        fun catalogo(peliculas: Int = 0, genero: String = "Drama", nombres: Map<String, String> = emptyMap()): File {
            val json = Json.parseToJsonElement(ServidorMediaFalso.catalogoPorDefecto().readText()).jsonObject
            val bibliotecas = json.getValue("Bibliotecas").jsonArray.map { b ->
                nombres[b.jsonObject.getValue("Id").jsonPrimitive.content]
                    ?.let { JsonObject(b.jsonObject + ("Name" to JsonPrimitive(it))) } ?: b
            }
            // Ids run mas-1 … mas-n. With 0 the range is empty and only the renames apply.
            val mas = (1..peliculas).map { n ->
                Json.parseToJsonElement(
                    """{"Id":"mas-$n","Name":"Película $n","Type":"Movie","ParentId":"bib-peliculas","ProductionYear":2010,""" +
                        """"Genres":["$genero"],"CommunityRating":7.0,"DateCreated":"2015-01-01T00:00:00.0000000Z"}""",
                )
            }
            // Keys added with `+` replace the old ones: Bibliotecas and Fichas are swapped, every
            // other key is kept.
            val nuevo = JsonObject(json + mapOf(
                "Bibliotecas" to JsonArray(bibliotecas),
                "Fichas" to JsonArray(json.getValue("Fichas").jsonArray + mas),
            ))
            // deleteOnExit removes the file when the JVM ends, not when the test does.
            return File.createTempFile("catalogo", ".json").apply { deleteOnExit(); writeText(nuevo.toString()) }
        }

        /** The texts the screen shows, in view order. */
        fun textos(a: Activity): List<String> = mutableListOf<String>().also { recoge(a.window.decorView, it) }

        /** The texts a view and what it holds show, in view order. */
        fun textos(v: View): List<String> = mutableListOf<String>().also { recoge(v, it) }

        /** Presses the view on show that says [texto] (a button, a card, a panel's option): its nearest clickable holder. */
        fun pulsaTexto(a: Activity, texto: String) {
            fun busca(v: View): View? = when {
                // A hidden view's whole subtree is skipped.
                !v.isShown -> null
                v is TextView && v.text.toString() == texto -> v
                v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { busca(v.getChildAt(it)) }
                else -> null
            }
            var v = busca(a.window.decorView) ?: throw AssertionError("Nothing on show says \"$texto\"")
            // Climbs to the nearest clickable ancestor. At the root, `parent` is not a View, which
            // ends in the error.
            while (!v.isClickable) v = v.parent as? View ?: throw AssertionError("\"$texto\" cannot be pressed")
            v.performClick()
            espera(100)
        }

        /**
         * The catalogue's rows as a person sees them moving down the list, one line each: "title [badge]: card, card…"
         * (a quality heading alone as its text); the hero and hidden rows left out. The list goes back to the top.
         */
        fun filas(catalogo: Activity): List<String> {
            val secciones = vista<androidx.recyclerview.widget.RecyclerView>(catalogo, R.id.secciones)
            // Null while row i is not bound or laid out.
            fun fila(i: Int) = secciones.findViewHolderForAdapterPosition(i)?.itemView
            fun interior(v: View): androidx.recyclerview.widget.RecyclerView? = v as? androidx.recyclerview.widget.RecyclerView
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { interior(g.getChildAt(it)) } }
            // A row is ready once hidden, with no cards to hold (a heading) or with its cards laid out.
            fun lista(v: View) = !v.isShown || interior(v)?.let { it.childCount > 0 } ?: true
            // Each row is scrolled to first, because RecyclerView binds only rows near the screen.
            val lineas = (0 until secciones.adapter!!.itemCount).mapNotNull { i ->
                secciones.scrollToPosition(i)
                espera(10_000) { fila(i)?.let(::lista) == true }
                val v = fila(i)!!
                val tarjetas = interior(v)
                // Hidden rows and the hero are dropped only after waiting, so the index stays
                // aligned with the adapter.
                if (!v.isShown || secciones.findContainingViewHolder(v) is tv.cove.ui.VistaHeroe) return@mapNotNull null
                // The header is every text outside the card list. The first is the title, the rest
                // are badges.
                val cabecera = (0 until (v as ViewGroup).childCount).map(v::getChildAt).filter { it !== tarjetas }.flatMap(::textos)
                val titulos = tarjetas?.let { t ->
                    (0 until t.childCount).map { t.getChildAt(it).findViewById<TextView>(R.id.titulo) ?: t.getChildAt(it).findViewById(R.id.nombre) }
                        .map { it.text.toString() }
                }
                // Example: header ["Drama", "4K"] with cards ["A", "B"] gives "Drama [4K]: A, B".
                // A row with no header text throws here.
                cabecera.first() + cabecera.drop(1).joinToString("") { " [$it]" } + (titulos?.joinToString(", ", ": ") ?: "")
            }
            secciones.scrollToPosition(0)
            espera(300)
            return lineas
        }

        /** The dialog on show whose texts (title, message, buttons) include [texto]; null when none. */
        fun dialogo(texto: String): android.app.Dialog? = org.robolectric.shadows.ShadowDialog.getShownDialogs()
            .lastOrNull { d -> d.isShowing && textos(d).any { texto in it } }

        /** The texts a dialog shows, in view order. */
        fun textos(d: android.app.Dialog): List<String> = mutableListOf<String>().also { recoge(d.window!!.decorView, it) }

        /** Presses a dialog's button ([boton]: DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE…). */
        fun pulsa(d: android.app.Dialog, boton: Int) {
            // Only androidx and platform AlertDialogs are handled; any other dialog fails the
            // cast.
            val b = (d as? androidx.appcompat.app.AlertDialog)?.getButton(boton) ?: (d as android.app.AlertDialog).getButton(boton)
            b.performClick()
            espera(100)
        }

        /** Picks, in a dialog's list, the first item whose text holds [texto]. */
        fun elige(d: android.app.Dialog, texto: String, aguarda: Boolean = true) {
            val lista = (d as? androidx.appcompat.app.AlertDialog)?.listView ?: (d as android.app.AlertDialog).listView
            // `first` throws when no item holds the text.
            val i = (0 until lista.adapter.count).first { texto in lista.adapter.getItem(it).toString() }
            // A new item view is built for the click, because the list may not have laid the row
            // out.
            lista.performItemClick(lista.adapter.getView(i, null, lista), i, lista.adapter.getItemId(i))
            if (aguarda) espera(100)
        }

        /**
         * Clicks the card titled [titulo] of a screen of rows ([lista]: the catalogue's `secciones`, a series'
         * `episodios`), in the row headed [fila] when given, moving the list down as the remote does until it shows.
         */
        fun pulsaTarjeta(a: Activity, titulo: String, fila: String? = null, lista: Int = R.id.secciones, larga: Boolean = false) {
            val filas = vista<androidx.recyclerview.widget.RecyclerView>(a, lista)
            fun todas(v: View): List<View> =
                listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { todas(v.getChildAt(it)) } else emptyList()
            fun dice(v: View, texto: String) = todas(v).any { it is TextView && it.text.toString() == texto }
            // At most 40 rounds of half a screen each, 400 ms apart, before giving up.
            repeat(40) {
                val tarjeta = (0 until filas.childCount).map(filas::getChildAt)
                    .filter { fila == null || dice(it, fila) }
                    .flatMap(::todas).filterIsInstance<androidx.recyclerview.widget.RecyclerView>()
                    .flatMap { f -> (0 until f.childCount).map(f::getChildAt) }
                    .firstOrNull { dice(it, titulo) }
                if (tarjeta != null) {
                    if (larga) tarjeta.performLongClick() else tarjeta.performClick()
                    espera(100)
                    return
                }
                filas.scrollBy(0, filas.height / 2)
                espera(400)
            }
            throw AssertionError("No card \"$titulo\"" + (fila?.let { " in the row \"$it\"" } ?: ""))
        }

        private fun recoge(v: View, textos: MutableList<String>) {
            // Hidden views and everything under them are left out, and blank texts are dropped.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) textos += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) recoge(v.getChildAt(i), textos)
        }

        /** Saves a picture of the screen as PNG. */
        fun foto(a: Activity, fichero: File) {
            val vista = a.window.decorView
            // createBitmap rejects a zero size, so a view not yet laid out gives a 1×1 picture.
            val mapa = Bitmap.createBitmap(vista.width.coerceAtLeast(1), vista.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(mapa))
            // Creates the folders so writing into a fresh target/ does not fail.
            fichero.parentFile?.mkdirs()
            fichero.outputStream().use { mapa.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
