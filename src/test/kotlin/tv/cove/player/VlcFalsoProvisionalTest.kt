package tv.cove.player

import android.os.Looper
import android.widget.FrameLayout
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.app.Application
import tv.cove.core.modelo.PeticionReproduccion
import tv.cove.stubs.ServidorMediaFalso

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VlcFalsoProvisionalTest {
    private val servidor = ServidorMediaFalso()
    private val estados = mutableListOf<EstadoMotor>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @After fun para() = servidor.para()

    private fun token(base: String): String {
        val r = OkHttpClient().newCall(Request.Builder().url("$base/emby/Users/AuthenticateByName")
            .header("X-Emby-Authorization", "MediaBrowser Client=\"t\", Device=\"d\", DeviceId=\"x\", Version=\"1\"")
            .post("""{"Username":"ana","Pw":"clave1"}""".toRequestBody("application/json".toMediaType())).build()).execute()
        val cuerpo = r.body!!.string()
        return Regex("\"AccessToken\":\"([^\"]+)\"").find(cuerpo)!!.groupValues[1]
    }

    @Test fun reproduce() {
        val base = servidor.arranca()
        val tk = token(base)
        val contexto = RuntimeEnvironment.getApplication()
        val motor = MotorVlc(contexto)
        motor.adjunta(FrameLayout(contexto))
        motor.escucha { estados += it; println("ESTADO $it t=${motor.posicionMs}") }
        motor.carga(PeticionReproduccion("$base/emby/videos/pel-1/stream.mkv?Static=true&MediaSourceId=fue-pel-1&api_key=$tk", true,
            cabeceras = mapOf("X-Emby-Token" to tk)))
        looper.idle()
        println("tras idle: $estados")
        looper.idleFor(Duration.ofMillis(300))
        assertEquals(EstadoMotor.Reproduciendo, estados.last())
        assertEquals(7_200_000L, motor.duracionMs)
        println("audio " + motor.pistasAudio())
        println("subs " + motor.pistasSubtitulos())
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(10_000L, motor.posicionMs)
        motor.pausa(); looper.idle()
        assertEquals(EstadoMotor.Pausado, estados.last())
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(10_000L, motor.posicionMs)
        motor.busca(60_000); looper.idle()
        assertEquals(60_000L, motor.posicionMs)
        motor.reproduce(); looper.idle()
        assertEquals(EstadoMotor.Reproduciendo, estados.last())
        motor.eligeAudio(2); motor.eligeSubtitulo(4)
        println("audio " + motor.pistasAudio())
        println("subs " + motor.pistasSubtitulos())
        motor.retardoSubtitulosMs = 250
        motor.velocidad = 2f
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(62_000L, motor.posicionMs)
        println("diag " + motor.diagnostico())
        motor.busca(7_200_000L - 1_000); looper.idleFor(Duration.ofMillis(499))
        assertEquals(EstadoMotor.Reproduciendo, estados.last())
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(EstadoMotor.Terminado, estados.last())
        assertEquals(7_200_000L, motor.posicionMs)
        assertNotNull(motor.diagnostico())
        println("todos: $estados")
        motor.suelta()
    }

    @Test fun saltoInicialYFallo() {
        val base = servidor.arranca()
        val tk = token(base)
        val contexto = RuntimeEnvironment.getApplication()
        val motor = MotorVlc(contexto)
        motor.adjunta(FrameLayout(contexto))
        motor.escucha { estados += it }
        motor.carga(PeticionReproduccion("$base/videos/epi-1-2/master.m3u8?MediaSourceId=fue-epi-1-2&api_key=$tk", false, posicionInicialMs = 1_200_000))
        looper.idleFor(Duration.ofSeconds(1))
        println("salto: ${motor.posicionMs} ${motor.duracionMs} $estados " + motor.pistasAudio() + motor.pistasSubtitulos())
        assertTrue(motor.posicionMs in 1_200_000L..1_201_000L)
        motor.carga(PeticionReproduccion("$base/videos/nada/stream.mkv?api_key=$tk", true))
        looper.idleFor(Duration.ofSeconds(1))
        println("fallo: $estados")
        assertTrue(estados.last() is EstadoMotor.Fallo)
        motor.carga(PeticionReproduccion("http://192.0.2.1/x.mkv", true))
        looper.idleFor(Duration.ofSeconds(1))
        motor.suelta()
    }
}
