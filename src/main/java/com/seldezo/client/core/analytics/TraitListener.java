package com.seldezo.client.core.analytics;

import java.util.Map;

/**
 * Receives the collected user traits (user properties) as a whole.
 */
public interface TraitListener {
    void accept(Map<String, String> properties);
}
