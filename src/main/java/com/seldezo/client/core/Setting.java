package com.seldezo.client.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One named setting as the settings screens show it: its value (combined, local, server and
 * default), whether it is set, and observers told of changes.
 */
public interface Setting {
    String getName();

    Object getValue();

    void setValue(Object value);

    Object getLocalValue();

    Object getServerValue();

    Object getDefault();

    boolean hasValue();

    boolean isDefined();

    void reset();

    void register();

    void attach(ConfigStorage config);

    void addObserver(SettingObserver observer);

    void removeObserver(SettingObserver observer);

    /** Removes every observer that was added through this setting's callback. */
    default void removeObservers() {
        Callbacks.remove(this);
    }

    /** Observes the setting with callback (run on each change) in place of an earlier one. */
    default void setCallback(Runnable callback) {
        Callbacks.remove(this);
        if (callback != null) {
            SettingObserver observer = callback::run;
            Callbacks.put(this, observer);
            addObserver(observer);
        }
    }

    /** The observers added by setCallback, per setting. */
    final class Callbacks {
        private static final java.util.Map<Setting, List<SettingObserver>> observers = new java.util.WeakHashMap<>();

        private Callbacks() {
        }

        static synchronized void put(Setting setting, SettingObserver observer) {
            List<SettingObserver> list = observers.get(setting);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(setting, list);
            }
            list.add(observer);
        }

        static void remove(Setting setting) {
            List<SettingObserver> list;
            synchronized (Callbacks.class) {
                list = observers.remove(setting);
            }
            if (list != null) {
                for (SettingObserver o : list) {
                    setting.removeObserver(o);
                }
            }
        }
    }
}
