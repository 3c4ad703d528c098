/*
 * Turns stored channel category codes into display names, backed by one static ChannelCategories
 * cache that every instance shares. load creates and fills the cache on the main thread.
 * lookupCategoryName reads the cache only when its loaded channel matches the device info label.
 * Otherwise, or when the matching entry has no name, it falls back to a fixed set of localized
 * keys and then to the raw code.
 */
package com.seldezo.ui.profile;

import android.os.Looper;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.picture.cache.Category;
import app.picture.cache.ChannelCategories;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.ui.SeldezoBase;

public class ProfileCategoryText implements ProfileTextSource {
    /**
     * Returns null until load has created the cache; copying the static into a local keeps the
     * null check and the call on the same object.
     */
    public static ItemList getCategories() {
        ChannelCategories c = cache;
        return c != null ? c.getCategories() : null;
    }

    @Override
    public String getDisplayName(String value) {
        return lookupCategoryName(value);
    }

    @Override
    public String getNotSetText() {
        return ServiceLocator.getDeviceInfo().formatName("profile_property_not_set");
    }

    public static void load(final Runnable starting, final Runnable finished) {
        Looper mainLooper = SeldezoBase.getInstance().getMainLooper();
        // A call from any other thread is reposted to the main looper with no delay and returns at
        // once, so the cache field is only created and tested on the main thread.
        if (mainLooper.getThread().getId() != Thread.currentThread().getId()) {
            SeldezoBase.getInstance().postRunnable(() -> load(starting, finished), 0);
            return;
        }
        if (cache == null) {
            cache = new ChannelCategories();
        }
        String channel = ServiceLocator.getDeviceInfo().getLabel();
        // When the cache already holds this channel and has not expired, finished runs right away
        // and starting is skipped. Otherwise starting runs first, and finished is handed to the
        // cache load.
        if (cache.isLoaded(channel) && !cache.isExpired()) {
            if (finished != null) {
                finished.run();
            }
            return;
        }
        if (starting != null) {
            starting.run();
        }
        cache.load(channel, SeldezoBase.getInstance(), finished);
    }

    public static String lookupCategoryName(String value) {
        if (value == null) {
            return null;
        }
        // A missing cache or loaded channel becomes an empty string, so the case-insensitive
        // comparison with the label below cannot throw.
        String currentChannel = cache != null ? cache.getLoadedChannel() : null;
        if (currentChannel == null) {
            currentChannel = "";
        }
        ItemList categories = cache != null && currentChannel.equalsIgnoreCase(ServiceLocator.getDeviceInfo().getLabel()) ? cache.getCategories() : null;
        if (categories != null) {
            // The list is locked while it is scanned, and the first matching category decides: a
            // non-empty name is returned, while an empty one ends the scan and uses the fallbacks.
            synchronized (categories) {
                for (int i = 0; i < categories.size(); i++) {
                    Category cat = (Category) categories.get(i);
                    if (cat.matches(value)) {
                        String displayName = cat.getName();
                        if (!Strings.isEmpty(displayName)) {
                            return displayName;
                        }
                        break;
                    }
                }
            }
        }
        // Built-in codes are compared ignoring case, so "Sports" or "SPORTS" both give the
        // profile_category_sports text. An unknown code such as "gaming" is returned unchanged.
        MessageFormatter di = ServiceLocator.getDeviceInfo();
        if (StringUtils.compareIgnoreCase(value, "news") == 0) {
            return di.formatName("profile_category_news");
        }
        if (StringUtils.compareIgnoreCase(value, "politics") == 0) {
            return di.formatName("profile_category_politics");
        }
        if (StringUtils.compareIgnoreCase(value, "sports") == 0) {
            return di.formatName("profile_category_sports");
        }
        if (StringUtils.compareIgnoreCase(value, "humor") == 0) {
            return di.formatName("profile_category_humor");
        }
        if (StringUtils.compareIgnoreCase(value, "local") == 0) {
            return di.formatName("profile_category_local");
        }
        if (StringUtils.compareIgnoreCase(value, "religion") == 0) {
            return di.formatName("profile_category_religion");
        }
        if (StringUtils.compareIgnoreCase(value, "technology") == 0) {
            return di.formatName("profile_category_technology");
        }
        if (StringUtils.compareIgnoreCase(value, "health") == 0) {
            return di.formatName("profile_category_health");
        }
        if (StringUtils.compareIgnoreCase(value, "dating") == 0) {
            return di.formatName("profile_category_dating");
        }
        if (StringUtils.compareIgnoreCase(value, "cars") == 0) {
            return di.formatName("profile_category_cars");
        }
        if (StringUtils.compareIgnoreCase(value, "marketplace") == 0) {
            return di.formatName("profile_category_marketplace");
        }
        return value;
    }

    private static ChannelCategories cache;
}
