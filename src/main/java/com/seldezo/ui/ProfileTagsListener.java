/*
 * Connects a ProfileActivity to the language resolver interface: names come from
 * ProfileLanguageText, and sorted tags go into both the edited profile and the tags field.
 */
package com.seldezo.ui;

import com.seldezo.ui.profile.ProfileLanguageResolver;
import com.seldezo.ui.profile.ProfileLanguageText;

class ProfileTagsListener implements ProfileLanguageResolver {

    // variables
    final ProfileActivity activity;

    // constructor
    ProfileTagsListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public String resolveName(String code) {
        return ProfileLanguageText.lookupLanguageName(code);
    }

    @Override
    public void sortTags(String[] tags) {
        // With no edited profile, the tags are neither sorted nor stored.
        if (this.activity.editedProfile != null) {
            String[] sorted = ProfileLanguageText.sortTags(tags);
            this.activity.editedProfile.setLanguages(sorted);
            this.activity.tagsValue.setValue(sorted);
        }
    }
}
