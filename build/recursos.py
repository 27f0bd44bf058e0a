#!/usr/bin/env python3
"""Resource step of the Maven build (phase generate-sources).

1. Puts each AAR's classes.jar and libs/*.jar on the classpath (unpacked into target/classes).
2. Fits each AAR's res/ to the API 29 framework-res.apk that Debian's aapt2 links against.
3. Compiles the AARs' res and src/main/res with aapt2, links them with the ids of the given R.java files kept
   (--stable-ids), and writes tv.cove.ui.R plus an R class for each AAR package (ids from the final link).
4. Writes Robolectric's test_config.properties.

Usage: recursos.py <project basedir> [<build directory>]
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1])
T = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(BASE, "target")
AARS = os.path.join(T, "aar")
TRABAJO = os.path.join(T, "recursos")
CLASES = os.path.join(T, "classes")
GENERADO = os.path.join(T, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFIESTO = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
PAQUETE = "tv.cove.tele"
# R.java files given with the sources: they stay as they are and their ids are kept.
DADOS = ["tv/cove/tele/R.java", "androidx/recyclerview/R.java", "tv/cove/core/R.java", "tv/cove/player/R.java"]
TIPOS = {"anim": 0, "animator": 0, "array": 0, "attr": 0, "bool": 0, "color": 0, "dimen": 0, "drawable": 0,
         "font": 0, "id": 0, "integer": 0, "interpolator": 0, "layout": 0, "menu": 0, "mipmap": 0, "plurals": 0,
         "raw": 0, "string": 0, "style": 0, "transition": 0, "xml": 0}


def ejecuta(*args):
    r = subprocess.run(args, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt2 failed: " + " ".join(args[:3]))
    return r.stdout


def atributos_del_framework():
    salida = ejecuta("aapt2", "dump", "resources", FRAMEWORK)
    attrs = set(re.findall(r"resource 0x0101\w+ attr/(\S+)", salida))
    colores = set(re.findall(r"resource 0x0106\w+ color/(\S+)", salida))
    return attrs, colores


def desempaqueta_clases():
    hecho = os.path.join(TRABAJO, "clases.hecho")
    if os.path.exists(hecho) and os.path.exists(os.path.join(CLASES, "androidx")):
        return
    os.makedirs(CLASES, exist_ok=True)
    for aar in sorted(os.listdir(AARS)):
        with zipfile.ZipFile(os.path.join(AARS, aar)) as z:
            for nombre in z.namelist():
                if nombre == "classes.jar" or (nombre.startswith("libs/") and nombre.endswith(".jar")):
                    import io
                    with zipfile.ZipFile(io.BytesIO(z.read(nombre))) as jar:
                        for e in jar.namelist():
                            if (e.endswith(".class") and not e.startswith("META-INF/")) or e.endswith(".kotlin_module"):
                                jar.extract(e, CLASES)
    open(hecho, "w").close()


def expande_macros(carpeta):
    """material's <macro> (unknown to aapt2 2.19): each @macro/x reference takes the macro's value."""
    macros = {}
    ficheros = []
    for raiz, _, nombres in os.walk(carpeta):
        for n in nombres:
            if n.endswith(".xml"):
                ruta = os.path.join(raiz, n)
                texto = open(ruta, encoding="utf-8").read()
                for nombre, valor in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', texto, re.S):
                    macros[nombre] = valor.strip()
                ficheros.append(ruta)
    if not macros:
        return
    for ruta in ficheros:
        texto = open(ruta, encoding="utf-8").read()
        nuevo = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", texto, flags=re.S)
        for _ in range(3):
            nuevo = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), nuevo)
        if nuevo != texto:
            open(ruta, "w", encoding="utf-8").write(nuevo)


def ajusta_xml(texto, attrs, colores):
    # declare-styleable: android:lStar is not in API 29, so it becomes a local attr.
    texto = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', texto)
    texto = re.sub(r"@android:color/(\w+)",
                   lambda m: m.group(0) if m.group(1) in colores else "#FF808080", texto)
    # <item name="android:x"> with an attr API 29 lacks.
    texto = re.sub(r'\s*<item name="android:(\w+)"[^>]*?(/>|>.*?</item>)',
                   lambda m: m.group(0) if m.group(1) in attrs else "", texto, flags=re.S)
    # android:x="..." attributes API 29 lacks.
    texto = re.sub(r'\s+android:(\w+)="[^"]*"',
                   lambda m: m.group(0) if m.group(1) in attrs else "", texto)
    texto = re.sub(r'\?android:attr/(\w+)',
                   lambda m: m.group(0) if m.group(1) in attrs else "@null", texto)
    texto = re.sub(r'<attr name="android:(\w+)"\s*/>',
                   lambda m: m.group(0) if m.group(1) in attrs else "", texto)
    return texto


def prepara_aars(attrs, colores):
    """Each AAR: package name, R.txt and res/ fitted to API 29, compiled by aapt2. Returns [(package, zip, R.txt)]."""
    salida = []
    for aar in sorted(os.listdir(AARS)):
        nombre = aar[:-4]
        destino = os.path.join(TRABAJO, "aar", nombre)
        with zipfile.ZipFile(os.path.join(AARS, aar)) as z:
            manifiesto = z.read("AndroidManifest.xml").decode("utf-8")
            paquete = re.search(r'package="([^"]+)"', manifiesto).group(1)
            rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in z.namelist() else ""
            compilado = os.path.join(TRABAJO, "compilado", nombre + ".zip")
            tiene_res = any(n.startswith("res/") and not n.endswith("/") for n in z.namelist())
            if tiene_res and not os.path.exists(compilado):
                shutil.rmtree(destino, ignore_errors=True)
                for n in z.namelist():
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, destino)
                res = os.path.join(destino, "res")
                expande_macros(res)
                for raiz, _, nombres in os.walk(res):
                    for n in nombres:
                        if n.endswith(".xml"):
                            ruta = os.path.join(raiz, n)
                            texto = open(ruta, encoding="utf-8").read()
                            nuevo = ajusta_xml(texto, attrs, colores)
                            if nuevo != texto:
                                open(ruta, "w", encoding="utf-8").write(nuevo)
                os.makedirs(os.path.dirname(compilado), exist_ok=True)
                ejecuta("aapt2", "compile", "--dir", res, "-o", compilado)
        salida.append((paquete, compilado if tiene_res else None, rtxt))
    return salida


def ids_dados():
    """Stable ids from the given R.java files: 'tv.cove.tele:layout/x = 0x7f0d0025'."""
    lineas = []
    for rel in DADOS:
        ruta = os.path.join(BASE, "src", "main", "java", rel)
        if not os.path.exists(ruta):
            continue
        tipo = None
        for linea in open(ruta, encoding="utf-8"):
            m = re.search(r"static final class (\w+)", linea)
            if m:
                tipo = m.group(1)
            m = re.search(r"static (?:final )?int (\w+) = (-?\d+);", linea)
            if m and tipo in TIPOS:
                lineas.append("%s:%s/%s = 0x%08x" % (PAQUETE, tipo, m.group(1), int(m.group(2)) & 0xFFFFFFFF))
    return "\n".join(sorted(set(lineas))) + "\n"


def lee_simbolos(ruta):
    """R.txt → {(type, name): value text}."""
    simbolos = {}
    for linea in open(ruta, encoding="utf-8"):
        partes = linea.strip().split(" ", 3)
        if len(partes) == 4:
            simbolos[(partes[1], partes[2])] = partes[3]
    return simbolos


def escribe_r(paquete, lineas_rtxt, simbolos, carpeta):
    """An R class for `paquete` with the symbols its R.txt names and the app's ids (0 where none is left)."""
    por_tipo = {}
    for linea in lineas_rtxt:
        partes = linea.strip().split(" ", 3)
        if len(partes) < 4:
            continue
        clase, tipo, nombre = partes[0], partes[1], partes[2]
        valor = simbolos.get((tipo, nombre))
        if valor is None:
            valor = "{ }" if clase == "int[]" else "0"
        por_tipo.setdefault(tipo, {})[nombre] = (clase, valor)
    trozos = ["package %s;\n\npublic final class R {\n    private R() {}\n" % paquete]
    for tipo in sorted(por_tipo):
        trozos.append("\n    public static final class %s {\n        private %s() {}\n" % (tipo, tipo))
        for nombre, (clase, valor) in sorted(por_tipo[tipo].items()):
            trozos.append("        public static %s %s = %s;\n" % (clase, nombre, valor))
        trozos.append("    }\n")
    trozos.append("}\n")
    ruta = os.path.join(carpeta, *paquete.split("."), "R.java")
    os.makedirs(os.path.dirname(ruta), exist_ok=True)
    open(ruta, "w", encoding="utf-8").write("".join(trozos))


def main():
    os.makedirs(TRABAJO, exist_ok=True)
    desempaqueta_clases()
    attrs, colores = atributos_del_framework()
    aars = prepara_aars(attrs, colores)

    propio = os.path.join(TRABAJO, "compilado", "app.zip")
    if os.path.exists(propio):
        os.remove(propio)
    ejecuta("aapt2", "compile", "--dir", os.path.join(BASE, "src", "main", "res"), "-o", propio)
    estables = os.path.join(TRABAJO, "stable-ids.txt")
    open(estables, "w").write(ids_dados())

    zips = [z for _, z, _ in aars if z]
    shutil.rmtree(GENERADO, ignore_errors=True)
    java = os.path.join(TRABAJO, "java")
    shutil.rmtree(java, ignore_errors=True)
    apk = os.path.join(T, "resources.ap_")
    simbolos_txt = os.path.join(TRABAJO, "R.txt")
    orden = ["aapt2", "link", "-o", apk, "-I", FRAMEWORK, "--manifest", MANIFIESTO, "--auto-add-overlay",
             "--non-final-ids", "--no-version-vectors", "--java", java, "--custom-package", "tv.cove.ui",
             "--output-text-symbols", simbolos_txt, "--stable-ids", estables, zips[0]]
    for z in zips[1:] + [propio]:
        orden += ["-R", z]
    ejecuta(*orden)

    os.makedirs(GENERADO, exist_ok=True)
    shutil.copytree(os.path.join(java, "tv"), os.path.join(GENERADO, "tv"))
    simbolos = lee_simbolos(simbolos_txt)
    dados = {os.path.dirname(rel).replace("/", ".") for rel in DADOS}
    hechos = set()
    for paquete, _, rtxt in aars:
        if rtxt and paquete not in dados and paquete not in hechos and paquete != "tv.cove.ui":
            escribe_r(paquete, rtxt.splitlines(), simbolos, GENERADO)
            hechos.add(paquete)

    # Robolectric finds the app's resources through this file on the test classpath.
    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, MANIFIESTO, PAQUETE))


if __name__ == "__main__":
    main()
