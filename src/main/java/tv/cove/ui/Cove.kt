/*
 * Sets up app-wide state when the process starts and supplies the image loader that Coil uses for
 * covers. `onCreate` forces dark mode, reads the device type and update channel into `Config`,
 * starts sessions with the version name, then calls `Fallos` and `AvisoActualizacion`.
 */
package tv.cove.ui

import android.app.Application

import androidx.appcompat.app.AppCompatDelegate

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache

import com.google.android.material.color.DynamicColors

import tv.cove.core.Fallos
import tv.cove.core.Sesiones
import tv.cove.core.red.Http

open class Cove : Application(), ImageLoaderFactory {

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        Config.detecta(this)
        Config.leeCanal(this)
        Sesiones.inicia(Config.versionNombre)
        Fallos.instala(this)
        AvisoActualizacion.vigila(this)
        // `Config.detecta` ran earlier in this method, so `esTelevisor` is already set here;
        // dynamic colours are applied only on non-TV devices.
        if (!Config.esTelevisor) DynamicColors.applyToActivitiesIfAvailable(this)
    }

    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        // el mismo cliente HTTP que las APIs
        .okHttpClient { Http.cliente }
        // 25% de la memoria para carátulas
        .memoryCache {
            MemoryCache.Builder(this).maxSizePercent(0.25).build()
        }
        .diskCache {
            // `512L shl 20` is 512 × 1,048,576 = 536,870,912 bytes, or 512 MiB, kept in a
            // "caratulas" folder under the cache directory.
            DiskCache.Builder().directory(cacheDir.resolve("caratulas")).maxSizeBytes(512L shl 20).build()
        }
        .respectCacheHeaders(false)
        .crossfade(180)
        .build()
}
