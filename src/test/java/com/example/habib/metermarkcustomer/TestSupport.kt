package com.example.habib.metermarkcustomer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.rensavik.dateconverter.DateConverter
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import java.time.Duration
import java.util.Calendar

/** Test helpers: one stand-in backend per class loader, the app pointed at it as the start command does. */
object TestSupport {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("backend.url", it.baseUrl()) }
    }

    val app get() = RuntimeEnvironment.getApplication()

    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /** Today's BS date by the clock (month from 0). */
    val todayBs get() = DateConverter().getNepaliDate(Calendar.getInstance())

    /** This BS fiscal year: the year whose Shrawan (month 3 from 0) it began in. */
    val fiscalYear get() = todayBs.let { if (it.month >= 3) it.year else it.year - 1 }

    /** Runs [block] with the app pointed at a port where no backend answers, then back at the stand-in. */
    fun <T> withoutBackend(block: () -> T): T {
        val url = server.baseUrl()
        System.setProperty("backend.url", "http://127.0.0.1:1")
        try {
            return block()
        } finally {
            System.setProperty("backend.url", url)
        }
    }

    /** Runs the main looper (and its timers) while real requests reach the backend, until [done] or 15 s. */
    fun waitFor(done: () -> Boolean): Boolean {
        server
        repeat(300) {
            if (done()) return true
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return done()
    }

    /** Lets posted work and pending responses finish for about [millis]. */
    fun settle(millis: Long = 1500) {
        repeat((millis / 50).toInt()) { Thread.sleep(50); ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS) }
    }

    /**
     * Builds and shows [type] as Android would, with the backend already running, Picasso's content provider started
     * and view models built with this run's application (lifecycle 2.4 keeps the first one in a static factory).
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val controller = if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent.setClass(app, type))
        return controller.setup().get()
    }

    /** The next activity the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity
}
