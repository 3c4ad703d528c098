package com.seldezo.platform.blinkers

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Runs a task at a fixed period on its own named thread (an LED blinking), until stopped. Starting
 * a running blinker replaces its task; stop ends the thread.
 */
class Blinker {
	private var executor: ScheduledExecutorService? = null
	private var future: ScheduledFuture<*>? = null

	@Synchronized
	fun isRunning(): Boolean = future?.isCancelled == false

	/** Runs [task] every [periodMs] ms, the first time after one period, on a thread named [name]. */
	@Synchronized
	fun start(periodMs: Int, task: Runnable, name: String?) {
		stop()
		val period = if (periodMs > 0) periodMs.toLong() else 1L
		val service = Executors.newSingleThreadScheduledExecutor { r ->
			Thread(r, name ?: "Blinker").apply { isDaemon = true }
		}
		executor = service
		future = service.scheduleAtFixedRate({
			try {
				task.run()
			} catch (t: Throwable) {
				// A failing tick must not end the blinking.
			}
		}, period, period, TimeUnit.MILLISECONDS)
	}

	@Synchronized
	fun stop() {
		future?.cancel(false)
		future = null
		executor?.shutdown()
		executor = null
	}
}
