/*
 * Fits the profile image to its scroll container. When the host reports a new rectangle, the
 * container is made INVISIBLE (4) and a runnable is posted to the main thread. If the host is
 * still active, the runnable makes the image a square no larger than the dimension resource or the
 * container's smaller side, requests layout for both views and shows the container again.
 */
package com.seldezo.ui

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import net.beltator.R

class ScrollSizeListener internal constructor(
    private val host: ProfileImageUtils.ProfileImageHost,
    private val imageHost: ScrollViewEx,
    private val imageView: View,
    private val largeImage: Boolean
) : ScrollViewEx.SizeListener {

    public override fun onSizeChanged(recommendedWidth: Int, recommendedHeight: Int) {
        val rect: Rect = this.host.currentRect
        // Equal rectangles are skipped, so each new size triggers only one pass.
        if (rect == this.host.lastRect) {
            return
        }
        this.host.lastRect = rect
        this.imageHost.visibility = 4
        SeldezoBaseApplication.get().postOnMainThread(
            ScrollSizeListener.ProfileImageSizeRunnable(
                this.host,
                this.imageView,
                this.largeImage,
                this.imageHost
            ), 0
        )
    }

    internal class ProfileImageSizeRunnable(
        private val host: ProfileImageUtils.ProfileImageHost,
        private val imageView: View,
        private val largeImage: Boolean,
        private val imageHost: ScrollViewEx
    ) : Runnable {
            public override fun run() {
                // If the host has become inactive, the container stays hidden.
                if (!this.host.isActive) {
                    return
                }
                val params: ViewGroup.LayoutParams? = this.imageView.layoutParams
                if (params != null) {
                    // For example, a 300 px resource in a 1080 x 240 container gives a 240 px
                    // square.
                    val size: Int = minOf(
                        ListViewHelper.getDimension(
                            if (largeImage) R.dimen.profile_picture_size else R.dimen.profile_picture_small_size
                        ),
                        minOf(this.imageHost.width, this.imageHost.height)
                    )
                    params.height = size
                    params.width = size
                }
                this.imageView.requestLayout()
                this.imageHost.requestLayout()
                this.imageHost.visibility = 0
            }
        }
}
