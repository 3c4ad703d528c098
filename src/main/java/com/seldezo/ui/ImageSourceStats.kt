package com.seldezo.ui

import com.seldezo.client.core.ConfigValue

/**
 * Reports where a newly saved profile picture came from (camera or library), when analytics may
 * be sent. A DELETED or null source reports nothing.
 */
object ImageSourceStats {

    @JvmStatic
    fun report(source: ImageSource?, analytics: ConfigValue) {
        if (analytics.value != true) {
            return
        }
        // A source other than DELETED means a new picture was chosen, so nothing was removed.
        ProfileEditBinder.trackPictureAdded(source, false)
    }
}
