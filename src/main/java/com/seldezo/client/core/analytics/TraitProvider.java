package com.seldezo.client.core.analytics;

import java.util.Map;

/**
 * Supplies user traits (name to value) for analytics.
 */
public interface TraitProvider {
    Map<String, Object> getTraits();
}
