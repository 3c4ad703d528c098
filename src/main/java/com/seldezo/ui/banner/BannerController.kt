/*
 * Shows and hides a status banner inside a root ViewGroup and fills it from a
 * DispatchStatusPresenter. bind inflates the banner once and keeps it through a weak reference. It
 * colours the banner from theme attributes and animates its height open or closed when the
 * connected flag differs from the current visibility. It then sets the text and posts a
 * StateRunnable so the host's alerter learns the presenter's state. A null presenter hides the
 * banner at once without animation.
 */
package com.seldezo.ui.banner

import android.animation.ValueAnimator
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.seldezo.client.core.dispatch.CallEnvironment
import net.beltator.R
import java.lang.ref.WeakReference

class BannerController(
    private val root: ViewGroup,
    private val inflater: LayoutInflater,
    private val host: CallEnvironment?
) {
    private var viewRef: WeakReference<View>? = null

    var model: DispatchStatusPresenter? = null
        private set

    fun bind(model: DispatchStatusPresenter?) {
        // Reuses the banner while the weak reference still holds it; otherwise inflates it without
        // attaching and adds it to root, so a cleared reference leads to a fresh view being added.
        val view = viewRef?.get() ?: inflater.inflate(R.layout.banner_talk_screen, root, false).also { root.addView(it) }
        viewRef = WeakReference(view)
        val context = view.context
        this.model = model
        // 8 and 0 are View.GONE and View.VISIBLE: the banner targets GONE unless the presenter
        // reports connected.
        var i = 8
        if (model != null && context != null) {
            view.setBackgroundColor(resolveColor(context, model.backgroundColor, R.attr.talkPanelColor))
            if (model.connected) {
                i = 0
            }
            if (view.visibility != i) {
                if (i == 0) {
                    val parent = view.parent as View
                    // Measures at the parent's exact width with an unspecified height to get the
                    // natural height the opening animation grows to.
                    view.measure(
                        View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, 0)
                    )
                    val animation = ValueAnimator.ofInt(0, view.measuredHeight)
                    animation.duration = 300L
                    animation.interpolator = DecelerateInterpolator()
                    animation.addListener(ShowAnimatorListener(view))
                    animation.addUpdateListener(HeightUpdateListener(1, view))
                    animation.start()
                } else {
                    val animation = ValueAnimator.ofInt(view.measuredHeight, 0)
                    animation.duration = 300L
                    animation.interpolator = DecelerateInterpolator()
                    animation.addListener(HideAnimatorListener(view))
                    animation.addUpdateListener(HeightUpdateListener(0, view))
                    animation.start()
                }
            }
            val textView = view.findViewById<TextView>(R.id.banner_text)
            if (textView != null) {
                textView.text = model.text
                textView.setTextColor(resolveColor(context, model.textColor, R.attr.dispatchTextNormalColor))
                val state = model.state
                val alerter = host?.alerter
                val backgroundRunner = host?.backgroundRunner
                if (state != null && alerter != null && backgroundRunner != null) {
                    backgroundRunner.post(StateRunnable(state, alerter))
                }
            }
            // With a presenter, visibility is not assigned here; only the null path below sets it
            // directly.
            return
        }
        view.visibility = i
    }

    private fun resolveColor(context: Context, attr: Int?, defaultAttr: Int): Int {
        val value = TypedValue()
        // Falls back to the talk_panel_dark colour when the theme cannot resolve the attribute; a
        // null model attribute resolves the given default attribute instead.
        return if (context.theme.resolveAttribute(attr ?: defaultAttr, value, true)) value.data
        else context.resources.getColor(R.color.talk_panel_dark)
    }
}
