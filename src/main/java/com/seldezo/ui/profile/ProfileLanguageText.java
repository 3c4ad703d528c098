/*
 * Converts language codes to display names, and filters and sorts language tags, using one static
 * LanguageCatalog that all instances share. load fills the catalog on the main thread.
 * lookupLanguageName uses catalog entries only when the catalog URL equals the device info label,
 * then falls back to the Java Locale name for the code. sortTags keeps only the tags that match a
 * catalog or default entry.
 */
package com.seldezo.ui.profile;

import android.os.Looper;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.picture.cache.Language;
import app.picture.cache.LanguageCatalog;
import app.util.BufferPool;

import com.seldezo.platform.ObjectList;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;
import com.seldezo.ui.SeldezoBase;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProfileLanguageText implements ProfileTextSource {
    public static List getLanguages() {
        // Before load creates the catalog, the defaults from LanguageCatalog are returned instead
        // of null.
        LanguageCatalog c = cache;
        return c != null ? c.getEntries() : LanguageCatalog.getDefaults();
    }

    @Override
    public String getDisplayName(String value) {
        return lookupLanguageName(value);
    }

    @Override
    public String getNotSetText() {
        return ServiceLocator.getDeviceInfo().formatName("profile_property_not_set");
    }

    public static void load(final Runnable starting, final Runnable finished) {
        Looper mainLooper = SeldezoBase.getInstance().getMainLooper();
        // Off the main thread, the call is reposted to the main looper and returns, so the catalog
        // field is created and checked only there. A current, non-stale catalog runs finished at
        // once and skips starting.
        if (mainLooper.getThread().getId() != Thread.currentThread().getId()) {
            SeldezoBase.getInstance().postRunnable(() -> load(starting, finished), 0);
            return;
        }
        if (cache == null) {
            cache = new LanguageCatalog();
        }
        String channel = ServiceLocator.getDeviceInfo().getLabel();
        if (cache.isCurrent(channel) && !cache.isStale()) {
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

    public static String lookupLanguageName(String value) {
        if (value == null) {
            return null;
        }
        String currentUrl = cache != null ? cache.getUrl() : null;
        if (currentUrl == null) {
            currentUrl = "";
        }
        List languages = cache != null && currentUrl.equalsIgnoreCase(ServiceLocator.getDeviceInfo().getLabel()) ? cache.getEntries() : null;
        if (languages != null) {
            // The first entry named by the value decides: an empty display name stops the scan and
            // moves on to the Locale fallback.
            for (int i = 0; i < languages.size(); i++) {
                Language obj = (Language) languages.get(i);
                if (obj.isNamed(value)) {
                    String displayName = obj.getDisplayName();
                    if (!Strings.isEmpty(displayName)) {
                        return displayName;
                    }
                    break;
                }
            }
        }
        String language = null;
        if (!Strings.isEmpty(value)) {
            try {
                // Names the code's language in the locale built from the device label, lowercases
                // it, and then uppercases its first letter; code "de" with label "en" gives
                // "German". Any Throwable returns the code unchanged.
                language = new Locale(value).getDisplayLanguage(new Locale(ServiceLocator.getDeviceInfo().getLabel()));
                language = Strings.lowerCase(language);
            } catch (Throwable ignored) {
                return value;
            }
        }
        if (language == null || language.length() == 0) {
            return value;
        }
        return Strings.upperCase(language.substring(0, 1)) + language.substring(1);
    }

    public static String[] sortTags(String[] tags) {
        if (tags == null) {
            return null;
        }
        List languages = cache != null ? cache.getEntries() : LanguageCatalog.getDefaults();
        if (languages == null) {
            return null;
        }
        // The list is sorted with the same name comparator that the lookups below pass to
        // BufferPool.find.
        Collections.sort(languages, Language.getNameComparator());
        ItemList outTags = new ObjectList();
        for (String tag : tags) {
            if (Strings.isEmpty(tag)) {
                continue;
            }
            Language obj = (Language) BufferPool.find(Language.getNameComparator(), languages, new Language(tag, null));
            if (obj == null) {
                // A tag not found whole is retried with the part before the first hyphen, so
                // "pt-BR" can match an entry for "pt". A hyphen at index 0 skips the retry.
                int pos = tag.indexOf('-');
                if (pos > 0) {
                    obj = (Language) BufferPool.find(Language.getNameComparator(), languages, new Language(tag.substring(0, pos), null));
                }
            }
            // Empty and unmatched tags are dropped, and each match contributes the entry's code
            // rather than the input tag.
            if (obj != null) {
                outTags.add(obj.getCode());
            }
        }
        outTags.sort(StringUtils.getDefaultFactory());
        BufferPool.sortWith(StringUtils.getDefaultFactory(), outTags);
        String[] result = new String[outTags.size()];
        for (int i = 0; i < outTags.size(); i++) {
            result[i] = (String) outTags.get(i);
        }
        return result;
    }

    private static LanguageCatalog cache;
}
