package tv.cove.tele;

public final class R {
    private R() {}

    public static final class color {
        public static int qr_fondo = 2131100423;

        private color() {}
    }

    public static final class drawable {
        public static int banner = 2131230841;

        private drawable() {}
    }

    public static final class id {
        public static int botonManual = 2131361913;
        public static int codigo = 2131361967;
        public static int direccion = 2131362009;
        public static int estado = 2131362048;
        public static int marca = 2131362185;
        public static int medio = 2131362214;
        public static int pasoDos = 2131362307;
        public static int pasoUno = 2131362308;
        public static int pieQr = 2131362315;
        public static int qr = 2131362332;
        public static int separador = 2131362382;
        public static int tarjetaQr = 2131362450;
        public static int titulo = 2131362483;
        public static int tituloMovil = 2131362486;
        public static int tituloNavegador = 2131362487;

        private id() {}
    }

    public static final class layout {
        public static int actividad_emparejar = 2131558437;

        private layout() {}
    }

    public static final class string {
        public static int act_actualizar = 2131886117;
        public static int act_descargando = 2131886118;
        public static int act_disponible = 2131886120;
        public static int act_luego = 2131886122;
        public static int act_necesaria = 2131886123;
        public static int act_salir = 2131886124;
        public static int act_titulo = 2131886125;
        public static int app_nombre = 2131886140;
        public static int catalogo_vacio = 2131886186;
        public static int conexion_clave = 2131886191;
        public static int conexion_comprobando = 2131886192;
        public static int conexion_comprobar = 2131886193;
        public static int conexion_credenciales_ayuda = 2131886194;
        public static int conexion_entrando = 2131886196;
        public static int conexion_entrar = 2131886197;
        public static int conexion_titulo = 2131886200;
        public static int conexion_url = 2131886201;
        public static int conexion_url_ayuda_tv = 2131886203;
        public static int conexion_usuario = 2131886204;
        public static int emparejar_caducado = 2131886222;
        public static int emparejar_codigo = 2131886223;
        public static int emparejar_entrando = 2131886224;
        public static int emparejar_esperando = 2131886225;
        public static int emparejar_manual = 2131886226;
        public static int emparejar_movil = 2131886227;
        public static int emparejar_navegador = 2131886228;
        public static int emparejar_paso_codigo = 2131886229;
        public static int emparejar_paso_url = 2131886230;
        public static int emparejar_qr_desc = 2131886231;
        public static int emparejar_qr_pie = 2131886232;
        public static int emparejar_sin_red = 2131886233;
        public static int emparejar_titulo = 2131886234;
        public static int error_sin_red = 2131886238;
        public static int fallo_descartar = 2131886312;
        public static int fallo_titulo = 2131886313;
        public static int fila_continuar = 2131886319;
        public static int fila_peliculas = 2131886321;
        public static int fila_reciente = 2131886322;
        public static int fila_series = 2131886323;
        public static int pista_audio = 2131886490;
        public static int pista_sin_opciones = 2131886493;
        public static int pista_subtitulos = 2131886494;
        public static int repro_desde_cero = 2131886553;
        public static int repro_directo = 2131886554;
        public static int repro_reanudar = 2131886555;
        public static int repro_sin_aviso = 2131886556;
        public static int repro_transcode = 2131886557;

        private string() {}
    }

    public static final class xml {
        public static int rutas_compartidas = 2132082689;

        private xml() {}
    }
}
