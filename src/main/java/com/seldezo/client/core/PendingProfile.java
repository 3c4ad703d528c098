/*
 * Mutable holder for a name, a value and an enabled flag, all unset until assigned; the
 * constructor keeps nothing from its argument.
 */
package com.seldezo.client.core;


import com.seldezo.ui.profile.ProfileUpdater;
class PendingProfile {
    String name = null;
    String value = null;
    boolean enabled = false;

    PendingProfile(ProfileUpdater owner) {}
}
