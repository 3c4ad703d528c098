package app.lifecycle

import com.seldezo.client.core.Callbacks
import com.seldezo.platform.AppLifecycle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The parts that follow the app's lifecycle (notifications, client events, contacts): each is
 * created when added, resumed while the app is in the foreground and paused when it leaves it.
 */
object LifecycleObservers {
    private val observers = CopyOnWriteArrayList<Any>()

    private val listener = AppLifecycle.Listener { foreground ->
        for (observer in observers) {
            if (observer is Callbacks) {
                if (foreground) observer.onResume() else observer.onPause()
            }
        }
    }

    @JvmStatic
    fun add(observer: Any?) {
        if (observer == null || !observers.addIfAbsent(observer)) return
        val lifecycle = AppLifecycle.get()
        lifecycle.addListener(listener)
        if (observer is Callbacks) {
            observer.onCreate()
            if (lifecycle.isForeground) observer.onResume()
        }
    }

    @JvmStatic
    fun remove(observer: Any?) {
        if (observer != null && observers.remove(observer) && observer is Callbacks) {
            observer.onDestroy()
        }
    }
}
