package com.seldezo.ui

import android.view.View
import app.resources.ResourceIds

/**
 * The announcement of texting (AnnouncementActivity shows it); its one button closes it.
 */
class TextingAnnouncementActivity : AnnouncementActivity() {
    override fun displayContent() {
        super.displayContent()
        findViewById<View>(ResourceIds.button1).setOnClickListener(ClickHandler(24, this))
    }
}
