package com.seldezo.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import app.collections.Action;
import app.collections.LongValue;
import app.collections.ProgressCallback;
import app.collections.TimerService;

import com.seldezo.client.core.Dispatcher;
import com.seldezo.core.CoreServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's scheduler: named wake locks, timers and background work.
 *
 * Timers run on a looper thread (LooperThread) whose IntentRouter receives one message per
 * timer: message 1 arms it (scheduleTask), message 2 delivers the ticks of a timer with a period.
 * A timer started with (delay, period, callback, name) calls callback.onProgress(id) every
 * period ms and callback.onUpdate(id) once delay ms have passed; with period 0 only onUpdate is
 * called. Stopping a timer removes its session, after which neither call comes.
 *
 * Work given with a name runs on its own thread as a counted task (CountedCallbackTask), which
 * holds the wake lock while it runs.
 */
public class PowerManagerImpl implements TimerService {

    /** The one instance; made on first use. */
    public static PowerManagerImpl instance;

    private static final AtomicLong tokens = new AtomicLong();
    private static Handler mainHandler;

    public static synchronized PowerManagerImpl getInstance() {
        if (instance == null) {
            instance = new PowerManagerImpl();
        }
        return instance;
    }

    public static PowerManagerImpl get() {
        return getInstance();
    }

    /** The timer part of the scheduler (schedule and cancel by id). */
    public static PowerManagerImpl getScheduler() {
        return getInstance();
    }

    /** The runner of work that blocks (AlertPlayer's playback): its post runs the work on a thread of its own. */
    public static NamedRunner getHandler() {
        return new NamedRunner();
    }

    public static final class NamedRunner {
        /** Runs task as a counted task named name (execute). */
        public void post(Runnable task, String name) {
            getInstance().execute(task, name);
        }
    }

    /** A handler on the main thread. */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** A fresh token that marks the callbacks one arming of a timer posts. */
    public static Object nextToken() {
        return Long.valueOf(tokens.incrementAndGet());
    }

    /**
     * Arms timer timerId from its intent (extras "delay" and "tick"): ticks every tick ms while
     * its session exists, and the end after delay ms, when the session is removed and the
     * callback's onUpdate runs as a counted task. Runs on the looper thread.
     */
    static void scheduleTask(Map sessions, long timerId, Intent intent, Object token, Handler handler) {
        final CipherSession session;
        synchronized (sessions) {
            session = (CipherSession) sessions.get(timerId);
        }
        if (session == null) {
            return;
        }
        long delay = intent.getLongExtra("delay", 0);
        long tick = intent.getLongExtra("tick", 0);
        if (tick > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(2, intent), tick);
        }
        if (tick > 0 && delay <= 0) {
            // A repeating timer without an end ticks until it is stopped.
            return;
        }
        handler.postAtTime(() -> {
            synchronized (sessions) {
                if (sessions.get(timerId) != session) {
                    return;
                }
                sessions.remove(timerId);
            }
            ProgressCallback cb = session.getCipher();
            session.reset();
            new CountedTimerDoneTask(session.getToken(), session.getListener(), timerId, cb).start();
        }, token, SystemClock.uptimeMillis() + Math.max(0, delay));
    }

    // ---- state the looper thread uses (LooperThread sets router under lock)

    final Object lock = new Object();
    IntentRouter router;
    final Map<Long, CipherSession> callback = new HashMap<>();

    private LooperThread looperThread;
    private final AtomicLong timerIds = new AtomicLong();
    private final LongValue running = new LongValue(0);
    private final Map<String, Integer> holders = new HashMap<>();
    private final Map<String, PowerManager.WakeLock> namedLocks = new HashMap<>();
    private PowerManager.WakeLock wakeLock;
    private volatile boolean enabled = true;
    private HandlerThread workerThread;
    private Handler workerHandler;

    /** Runs each posted task as a counted task on its own thread. */
    private final Dispatcher background = new Dispatcher() {
        @Override
        public void post(Runnable task) {
            runAsync(task);
        }

        @Override
        public void schedule(Runnable task, int delay) {
            getTimer().schedule(() -> runAsync(task), delay);
        }
    };

    /** The background runner under the name some callers read. */
    public final Dispatcher scheduler = background;

    private final Dispatcher mainQueue = new Dispatcher() {
        @Override
        public void post(Runnable task) {
            mainHandler().post(task);
        }

        @Override
        public void schedule(Runnable task, int delay) {
            mainHandler().postDelayed(task, delay);
        }
    };

    private final Dispatcher worker = new Dispatcher() {
        @Override
        public void post(Runnable task) {
            workerHandler().post(task);
        }

        @Override
        public void schedule(Runnable task, int delay) {
            workerHandler().postDelayed(task, delay);
        }
    };

    PowerManagerImpl() {
    }

    /** Starts the looper thread the timers run on (once). */
    public void start() {
        router();
    }

    @Override
    public void initialize() {
        enabled = true;
        start();
    }

    /** With false, timers stop and no new ones start until enabled again. */
    public void setEnabled(boolean value) {
        if (value) {
            initialize();
        } else {
            pause();
        }
    }

    @Override
    public void pause() {
        enabled = false;
        cancel();
    }

    public Looper getLooper() {
        return router().getHandler().getLooper();
    }

    private IntentRouter router() {
        synchronized (lock) {
            if (looperThread == null) {
                looperThread = new LooperThread(this, "timers");
                looperThread.start();
            }
            while (router == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return router;
        }
    }

    private synchronized Handler workerHandler() {
        if (workerHandler == null) {
            workerThread = new HandlerThread("worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    // ---- wake locks

    private synchronized PowerManager.WakeLock wakeLock() {
        if (wakeLock == null) {
            Context context = CoreServices.getContext();
            if (context == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return null;
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "seldezo:scheduler");
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    /** Keeps the CPU awake until release is called with the same name. */
    public void acquire(String name) {
        synchronized (holders) {
            Integer n = holders.get(name);
            holders.put(name, n == null ? 1 : n + 1);
        }
        PowerManager.WakeLock wl = wakeLock();
        if (wl != null) {
            wl.acquire();
        }
    }

    /** Ends one acquire of the same name; a name without a hold is ignored. */
    public void release(String name) {
        synchronized (holders) {
            Integer n = holders.get(name);
            if (n == null) {
                return;
            }
            if (n <= 1) {
                holders.remove(name);
            } else {
                holders.put(name, n - 1);
            }
        }
        PowerManager.WakeLock wl = wakeLock();
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    /**
     * Keeps the CPU awake for one-off work under name: until cancel(name), and at most 10 s.
     */
    public void acquireWakeLock(String name) {
        Context context = CoreServices.getContext();
        if (context == null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "seldezo:" + name);
            wl.setReferenceCounted(false);
            wl.acquire(10000);
            PowerManager.WakeLock previous;
            synchronized (namedLocks) {
                previous = namedLocks.put(name, wl);
            }
            if (previous != null && previous.isHeld()) {
                previous.release();
            }
        }
    }

    /** Ends the wake lock acquireWakeLock took under name, if it is still held. */
    public void cancel(String name) {
        PowerManager.WakeLock wl;
        synchronized (namedLocks) {
            wl = namedLocks.remove(name);
        }
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    /** Holds the wake lock under tag until log is called with the same tag. */
    @Override
    public void setTag(String tag) {
        acquire(tag);
    }

    /** Ends the hold that setTag took under message. */
    @Override
    public void log(String message) {
        release(message);
    }

    // ---- timers

    /** Starts a timer; see the class comment. Returns its id, or -1 while disabled. */
    public long startTimer(long delay, long period, ProgressCallback cb, String name) {
        if (!enabled) {
            return -1;
        }
        long id = timerIds.incrementAndGet();
        CipherSession session = new CipherSession(cb, running, name);
        synchronized (callback) {
            callback.put(id, session);
        }
        Intent intent = new Intent("com.seldezo.timer", Uri.parse("timer://" + id));
        intent.putExtra("delay", delay);
        intent.putExtra("tick", period);
        Handler h = router().getHandler();
        h.sendMessage(h.obtainMessage(1, intent));
        return id;
    }

    /**
     * The platform Timer's form: it fires every delay until stopped (its tasks stop it when done, AlertTimer lets it
     * run on); each tick reaches the callback as its onUpdate.
     */
    public long startTimer(long delay, ProgressCallback cb, String name) {
        return startTimer(0, delay, new ProgressCallback() {
            @Override
            public void onProgress(long id) {
                cb.onUpdate(id);
            }

            @Override
            public void onUpdate(long id) {
                cb.onUpdate(id);
            }
        }, name);
    }

    public long scheduleTimer(long delay, long period, ProgressCallback cb, String name) {
        return startTimer(delay, period, cb, name);
    }

    public long schedule(long delay, long period, ProgressCallback cb, String name) {
        return startTimer(delay, period, cb, name);
    }

    @Override
    public long schedule(long delay, ProgressCallback cb, String name) {
        return startTimer(delay, 0, cb, name);
    }

    @Override
    public long scheduleRepeating(long delay, long period, ProgressCallback cb, String name) {
        return startTimer(delay, period, cb, name);
    }

    /** Stops timer id; its callback is not called any more. */
    public void cancel(long id) {
        CipherSession session;
        synchronized (callback) {
            session = callback.remove(id);
        }
        if (session != null) {
            session.reset();
        }
    }

    public void stopTimer(long id) {
        cancel(id);
    }

    public void cancelTimer(long id) {
        cancel(id);
    }

    /** Stops every timer. */
    @Override
    public void cancel() {
        ArrayList<CipherSession> all;
        synchronized (callback) {
            all = new ArrayList<>(callback.values());
            callback.clear();
        }
        for (CipherSession s : all) {
            s.reset();
        }
    }

    @Override
    public void reset() {
        cancel();
    }

    /** Runs Dispatcher tasks on the timer thread (schedule gives a delay in ms). */
    public Dispatcher getTimer() {
        return router();
    }

    @Override
    public long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    // ---- background work

    /** Runs action on its own thread as a counted task that holds the wake lock. */
    public void execute(Action action, String name) {
        new CountedCallbackTask(name, running, action).start();
    }

    public void execute(Runnable task, String name) {
        execute((Action) task::run, name);
    }

    public void execute(Runnable task) {
        execute(task, "execute");
    }

    public void schedule(Action action, String name) {
        execute(action, name);
    }

    @Override
    public void send(Action action, String name) {
        execute(action, name);
    }

    public void post(Action action, String name) {
        execute(action, name);
    }

    public void post(Runnable task) {
        execute(task, "post");
    }

    public void runAsync(Runnable task) {
        execute(task, "async");
    }

    public void runAsync(Runnable task, String name) {
        execute(task, name);
    }

    /** Runs task on the main (UI) thread after delay ms. */
    public void runOnUi(Runnable task, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }

    /** Runs task on a new thread of its own, named name. */
    public void startThread(Runnable task, String name) {
        new Thread(task, name).start();
    }

    /** Stops the timer whose id schedule returned (what AccountSettingsStore and HeadsetFailSafeTimer pass). */
    @Override
    public void waitFor(long timeout) {
        cancel(timeout);
    }

    /** The number of counted tasks running now. */
    public long getThreadCount() {
        synchronized (running) {
            return running.getValue();
        }
    }

    /** Runs posted work on a single worker thread, in order. */
    public Dispatcher getWorker() {
        return worker;
    }

    public Dispatcher getBackgroundRunner() {
        return background;
    }

    public Dispatcher getMainTaskQueue() {
        return mainQueue;
    }

    @Override
    public Dispatcher getOwner() {
        return mainQueue;
    }

    @Override
    public Dispatcher getConnection() {
        return worker;
    }
}
