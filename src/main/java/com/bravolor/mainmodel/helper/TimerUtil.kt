/*
 * Logs timing marks through Timber at verbose level on the elapsed-realtime clock, which keeps
 * counting in deep sleep and ignores wall-clock changes.
 */
package com.bravolor.mainmodel.helper

import android.os.SystemClock
import timber.log.Timber

/**
 * Logs timings: creating one logs a mark with its label; start and end log the time between them
 * for a label.
 */
class TimerUtil(label: String) {
    init {
        Timber.v("timer: %s at %d ms", label, SystemClock.elapsedRealtime())
    }

    companion object {
        /**
         * Shared by all labels and threads, so access is synchronized; starting a label again
         * restarts it.
         */
        private val starts = HashMap<String, Long>()

        fun start(label: String) {
            synchronized(starts) { starts[label] = SystemClock.elapsedRealtime() }
        }

        fun end(label: String) {
            // An end without a start, or a second end, logs nothing.
            val start = synchronized(starts) { starts.remove(label) } ?: return
            Timber.v("timer: %s took %d ms", label, SystemClock.elapsedRealtime() - start)
        }
    }
}
