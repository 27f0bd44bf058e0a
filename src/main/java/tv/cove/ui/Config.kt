package tv.cove.ui

/** Ajustes globales de la app: versión, direcciones de versiones, canal de
 *  actualizaciones y tipo de dispositivo. Si el canal de prueba no tiene
 *  dirección, se usa la del estable. */
object Config {
    var versionNombre: String = "0.0.0"
    var versionCodigo: Int = 0
    var urlVersionesEstable: String = ""
    var urlVersionesPrueba: String = ""

    /**
     * Test channel with no address of its own falls back to the stable one, so an empty
     * urlVersionesPrueba never yields a blank URL here.
     */
    val urlVersiones: String
        get() = if (canalPrueba && urlVersionesPrueba.isNotBlank()) {
            urlVersionesPrueba
        } else {
            urlVersionesEstable
        }

    /** Canal de actualizaciones elegido por el usuario. Por defecto el estable. */
    var canalPrueba: Boolean = false
        private set

    private const val FICHERO = "ajustes"
    private const val K_CANAL = "canal_prueba"

    /**
     * Missing preference reads as false, so a first launch is on the stable channel.
     */
    fun leeCanal(contexto: android.content.Context) {
        canalPrueba = contexto.getSharedPreferences(FICHERO, android.content.Context.MODE_PRIVATE)
            .getBoolean(K_CANAL, false)
    }

    /**
     * Memory changes at once; apply() writes the file in the background, so a crash right after
     * may lose the choice.
     */
    fun cambiaCanal(contexto: android.content.Context, prueba: Boolean) {
        canalPrueba = prueba
        contexto.getSharedPreferences(FICHERO, android.content.Context.MODE_PRIVATE)
            .edit().putBoolean(K_CANAL, prueba).apply()
    }

    /** Pantalla que se abre para añadir una fuente. */
    var pantallaAnadirFuente: Class<out android.app.Activity>? = null

    /** La app corre en un televisor, según el modo de interfaz del sistema. */
    var esTelevisor: Boolean = false

    fun detecta(contexto: android.content.Context) {
        // Once detected as a TV it stays so; a failed or non-TV reading is retried on the next
        // call.
        if (esTelevisor) return
        val modo = contexto.getSystemService(android.content.Context.UI_MODE_SERVICE)
            as? android.app.UiModeManager
        esTelevisor = modo?.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
    }
}
