package com.seldezo.ui.profile;

/**
 * Names a language code and orders an array of language tags.
 */
public interface ProfileLanguageResolver {
    String resolveName(String code);
    void sortTags(String[] tags);
}
