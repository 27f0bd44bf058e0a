/*
 * Checks the pure Locales helpers for Kodi sidecar files. They pick the .nfo and the artwork that
 * apply to a video from the names of the files beside it, and they parse .nfo text into fields.
 * The parser must cope with well-formed XML, with broken markup and with a bare IMDb link.
 */
package tv.cove.core.ficheros

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Kodi files (job 21): the library calls on file names and .nfo texts made here. */
class FicherosTest {

    @Test
    fun elNfoDelVideoGanaAlDeLaCarpeta() {
        val hermanos = listOf("movie.nfo", "Pelicula.NFO", "tvshow.nfo", "Pelicula.mkv")
        // The video's own .nfo is matched without regard to the case of its extension, and it wins
        // over movie.nfo.
        assertEquals("Pelicula.NFO", Locales.nfoDe("Pelicula.mkv", hermanos))
        // A video with no .nfo of its own falls back to movie.nfo; tvshow.nfo is not taken.
        assertEquals("movie.nfo", Locales.nfoDe("Otra.mkv", hermanos))
        // With no .nfo among the siblings, the result is null.
        assertNull(Locales.nfoDe("Otra.mkv", listOf("Otra.mkv")))
    }

    @Test
    fun elArteDeKodiPrefiereElDelFicheroYElEpisodioNoUsaElDeLaCarpeta() {
        val hermanos = listOf("poster.jpg", "fanart.jpg", "thumb.jpg", "Pelicula-poster.png", "Pelicula-fanart.jpg", "notas.txt")
        val arte = Locales.arteDe("Pelicula.mkv", hermanos)
        assertEquals("Pelicula-poster.png", arte.poster)
        assertEquals("Pelicula-fanart.jpg", arte.fondo)
        // There is no Pelicula-thumb file, so the folder's thumb.jpg fills the gap.
        assertEquals("thumb.jpg", arte.miniatura)

        val episodio = Locales.arteDe("Serie S01E01.mkv", listOf("poster.jpg", "fanart.jpg", "Serie S01E01-thumb.jpg"), esEpisodio = true)
        // An episode takes only art named after its own file; the folder's poster and fanart are
        // ignored.
        assertNull(episodio.poster)
        assertNull(episodio.fondo)
        assertEquals("Serie S01E01-thumb.jpg", episodio.miniatura)
    }

    @Test
    fun leeUnNfoXmlConSusIdsYSusDatos() {
        // The input starts with a byte order mark, uses a decimal comma in the rating, splits
        // genres with a slash and leaves a bare & in the plot, and all of these must still parse.
        val nfo = Locales.leeNfo(
            "\uFEFF<?xml version=\"1.0\"?><episodedetails><title>Piloto</title><showtitle>Mi Serie</showtitle>" +
                "<season>1</season><episode>2</episode><rating>7,5</rating><genre>Drama / Crimen</genre>" +
                "<uniqueid type=\"tmdb\">123</uniqueid><uniqueid type=\"imdb\">tt0123456</uniqueid>" +
                "<plot>a &amp; b & c</plot><durationinseconds>2700</durationinseconds></episodedetails>",
        )!!
        assertEquals("Piloto", nfo.titulo)
        assertEquals("Mi Serie", nfo.tituloSerie)
        assertEquals(1, nfo.temporada)
        assertEquals(2, nfo.episodio)
        // "7,5" is read as 7.5.
        assertEquals(7.5, nfo.nota!!, 0.0)
        // 2700 seconds / 60 = 45 minutes.
        assertEquals(45, nfo.duracionMin)
        assertEquals(listOf("Drama", "Crimen"), nfo.generos)
        assertEquals("123", nfo.tmdb)
        assertEquals("tt0123456", nfo.imdb)
    }

    @Test
    fun unNfoRotoSeLeePorSusEtiquetasSueltasOSuEnlaceAImdb() {
        // No tag is closed at the root and the plot never ends, yet the complete tags are still
        // read.
        val roto = Locales.leeNfo("<movie><title>Suelta</title><year>1999</year><plot>sin cerrar")!!
        assertEquals("Suelta", roto.titulo)
        assertEquals(1999, roto.anio)
        // Text that is only an IMDb title link still yields its id.
        assertEquals("tt7654321", Locales.leeNfo("https://www.imdb.com/title/tt7654321/")!!.imdb)
        // Blank text, or text with no tags and no id, gives null and not an empty result.
        assertNull(Locales.leeNfo("   "))
        assertNull(Locales.leeNfo("nada util aqui"))
    }
}
