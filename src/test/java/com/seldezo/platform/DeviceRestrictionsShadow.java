package com.seldezo.platform;

import android.content.RestrictionsManager;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRestrictionsManager;

/**
 * Test environment (robolectric.properties): RestrictionsManager as a device answers it. A device returns an
 * empty Bundle while no device management has set restrictions for the app; Robolectric's shadow returns null.
 * Tests set restrictions with shadowOf(restrictionsManager).setApplicationRestrictions as before.
 */
@Implements(RestrictionsManager.class)
public class DeviceRestrictionsShadow extends ShadowRestrictionsManager {
    @Implementation
    @Override
    protected Bundle getApplicationRestrictions() {
        Bundle set = super.getApplicationRestrictions();
        return set != null ? set : new Bundle();
    }
}
