package shared.notifications

import com.seldezo.platform.ServiceLocator
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * How many message notifications the app shows (one per account, contact and channel-or-user
 * kind, as NotificationController keeps them): the controller sets it as they come and go, the
 * main screen offers "clear notifications" while it is above zero.
 */
object NotificationCounter {
    private val count: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    @JvmStatic
    fun getCount(): Int = count.value ?: 0

    /** The count now and at every change. */
    @JvmStatic
    fun observe(): Observable<Int> = count

    @JvmStatic
    fun set(value: Int) {
        count.onNext(value)
    }

    /** Clears every message notification shown. */
    @JvmStatic
    fun clear() {
        ServiceLocator.getNotifications()?.clearNotifications()
    }
}
