/*
 * Lookup table from a ContactsTabType ordinal to a case number: RECENT gives 1, USERS 2 and
 * CHANNELS 3, and any other constant leaves its slot at 0.
 */
package com.seldezo.ui;

class ListModeSwitchMap
{
    // Maps each list mode to its switch case index
    static final int[] listModes = new int[ContactsTabType.values().length];

    static {
        // Each entry has its own guard, so a constant missing at run time raises a
        // NoSuchFieldError that is skipped. That slot stays 0 and the other entries are still
        // filled.
        try {
            listModes[ContactsTabType.RECENT.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            listModes[ContactsTabType.USERS.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            listModes[ContactsTabType.CHANNELS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) {
        }
    }
}
