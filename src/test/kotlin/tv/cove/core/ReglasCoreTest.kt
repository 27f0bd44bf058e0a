/*
 * Checks two pure rules without an Android runtime. Arranque.siguiente turns four flags into the
 * first screen to show. PruebaConexion turns a measured speed into a quality level and into a
 * sustained bitrate.
 */
package tv.cove.core

import org.junit.Assert.assertEquals
import org.junit.Test
import tv.cove.core.Arranque.Destino
import tv.cove.core.Arranque.Estado
import tv.cove.core.PruebaConexion.Nivel
import tv.cove.core.PruebaConexion.Resultado

/** Start destination (job 1) and the connection verdict (jobs 14 and 16). */
class ReglasCoreTest {

    @Test
    fun elArranqueSigueCuentaSuscripcionSesionYFuentesEnEseOrden() {
        fun destino(cuenta: Boolean, vigente: Boolean, sesion: Boolean, fuentes: Boolean) =
            Arranque.siguiente(Estado(cuenta, vigente, sesion, fuentes))
        // A missing account sends the user to welcome even when every other flag holds, so the
        // account is checked first.
        assertEquals(Destino.BIENVENIDA, destino(cuenta = false, vigente = true, sesion = true, fuentes = true))
        // With an account but no current subscription, the user goes to the plans, whatever the
        // session and sources say.
        assertEquals(Destino.PLANES, destino(cuenta = true, vigente = false, sesion = true, fuentes = true))
        // A live session reaches the catalogue even with no sources.
        assertEquals(Destino.CATALOGO, destino(cuenta = true, vigente = true, sesion = true, fuentes = false))
        // Without a session, the sources flag decides between adding a source and choosing one.
        assertEquals(Destino.ANADIR_FUENTE, destino(cuenta = true, vigente = true, sesion = false, fuentes = false))
        assertEquals(Destino.ELEGIR_FUENTE, destino(cuenta = true, vigente = true, sesion = false, fuentes = true))
    }

    @Test
    fun losNivelesIncluyenSuUmbral() {
        // Each threshold of 80, 40 and 16 belongs to the higher level, so 79 is BUENA, 39 is MEDIA
        // and 15 is BAJA.
        val niveles = listOf(80, 79, 40, 39, 16, 15, 0).map(PruebaConexion::nivel)
        assertEquals(
            listOf(Nivel.EXCELENTE, Nivel.BUENA, Nivel.BUENA, Nivel.MEDIA, Nivel.MEDIA, Nivel.BAJA, Nivel.BAJA),
            niveles,
        )
    }

    @Test
    fun elBitrateSostenidoEsElMasPrudenteEntreLaMedidaYElEnlace() {
        val medida = Resultado(megabitsPorSegundo = 360.0, megasDescargados = 17, valido = true)
        // 40 % of the measure against 65 % of the link; the smaller wins, truncated.
        assertEquals(144, PruebaConexion.bitrateSostenidoMbps(medida))
        // 360 × 0.40 = 144, while 300 × 0.65 = 195, so the measure is the limit.
        assertEquals(144, PruebaConexion.bitrateSostenidoMbps(medida, enlaceMbps = 300))
        // 100 × 0.65 = 65, which is below 144, so the link is the limit.
        assertEquals(65, PruebaConexion.bitrateSostenidoMbps(medida, enlaceMbps = 100))
        // 99.9 × 0.40 = 39.96, which is truncated to 39 and not rounded.
        assertEquals(39, PruebaConexion.bitrateSostenidoMbps(medida.copy(megabitsPorSegundo = 99.9)))
        // A link of 0 or less is unknown, not a limit.
        assertEquals(144, PruebaConexion.bitrateSostenidoMbps(medida, enlaceMbps = 0))
        assertEquals(144, PruebaConexion.bitrateSostenidoMbps(medida, enlaceMbps = -1))
    }
}
