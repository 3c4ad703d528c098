package com.seldezo.client.core.analytics;

import app.collections.EntryDescriptor;

/**
 * The analytics used while none is set up (or analytics are off): everything is dropped.
 */
public class NullAnalytics implements Analytics {
    @Override
    public void send(String name, EntryDescriptor customization) {
        // Analytics are off: nothing is recorded.
    }

    @Override
    public void sendTraits(TraitProvider... suppliers) {
        // Analytics are off: nothing is recorded.
    }

    @Override
    public void setTrait(String name, String value) {
        // Analytics are off: nothing is recorded.
    }

    @Override
    public void send(AnalyticsEvent event) {
        // Analytics are off: nothing is recorded.
    }
}
