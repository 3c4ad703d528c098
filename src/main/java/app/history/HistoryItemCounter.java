/*
 * A counter for one named history that never stores a negative value. A negative setCount stores 0
 * instead, and decrement at zero leaves the count unchanged. In either case the class writes a
 * debug line to the optional app log and always records the same message in the crash log, so
 * counting drift is reported rather than carried forward.
 */
package app.history;

import app.collections.Counter;
import app.collections.CrashLog;
import com.seldezo.client.core.Logger;

class HistoryItemCounter extends Counter {

    // Constructor

    public HistoryItemCounter(com.seldezo.client.core.AppLog log, String history) {
        this.listener = log;
        this.historyName = history;
    }

    // Counter

    @Override
    public void setCount(int value) {
        // Example: setCount(-2) stores 0 and reports the problem, while setCount(0) is accepted
        // silently.
        if (value >= 0) {
            super.setCount(value);
        } else {
            super.setCount(0);
            
            if (listener != null) {
                listener.debug(Logger.builder("(HISTORY) History ").append(historyName).append(" item counter bug").toString());
            }

            String text = Logger.builder("History ").append(historyName).append(" item counter bug").toString();
            CrashLog.logText(text);
        }
    }

    @Override
    public void decrement() {
        // Reads the inherited count field directly. A decrement at 1 goes through to 0; at 0 it
        // only reports.
        if (count > 0) {
            super.decrement();
        } else {
            if (this.listener != null) {
                this.listener.debug(Logger.builder("(HISTORY) History ").append(historyName).append(" item counter bug").toString());
            }

            String text = Logger.builder("History ").append(historyName).append(" item counter bug").toString();
            CrashLog.logText(text);
        }
    }

    // Private

    private com.seldezo.client.core.AppLog listener;

    private String historyName;
}
