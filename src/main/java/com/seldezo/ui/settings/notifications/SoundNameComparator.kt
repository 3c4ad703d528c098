package com.seldezo.ui.settings.notifications

import java.util.Comparator

class SoundNameComparator(private val viewModel: AlertSettingsViewModel) : Comparator<Any> {

    /**
     * Sorts sounds by their localized names. Arguments that are not SeldezoNotificationSound throw
     * ClassCastException.
     */
    override fun compare(a: Any?, b: Any?): Int {
        val aa = viewModel.localizeKey((a as SeldezoNotificationSound).localizationKey)
        val bb = viewModel.localizeKey((b as SeldezoNotificationSound).localizationKey)
        return compareValues(aa, bb)
    }

}
