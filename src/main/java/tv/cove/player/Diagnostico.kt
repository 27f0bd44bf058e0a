package tv.cove.player

/**
 * Diagnóstico del directo: lo que recibe la entrada (bitrate de entrada y de demux)
 * y lo que el decodificador muestra frente a lo que pierde, junto con corrupciones,
 * discontinuidades y buffers de audio perdidos.
 */
data class Diagnostico(
    val fotogramasMostrados: Int,
    val fotogramasPerdidos: Int,
    val bitrateEntradaKbps: Int,
    val bitrateDemuxKbps: Int,
    val corrupciones: Int,
    val discontinuidades: Int,
    val buffersAudioPerdidos: Int
)
