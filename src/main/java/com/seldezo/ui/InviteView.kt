/*
 * Shows the invite button only when the session is online and invites are enabled by feature flag.
 * The contact repository must also be not extended, or the user must be its admin with the
 * configured invite visibility on. While attached, a config change posts a RefreshRunnable, and
 * the listed event bus events call refresh directly. Both paths end in updateVisibility. Detaching
 * clears the event subscription and releases the config value, and the button's clicks go to
 * InviteClickListener's companion.
 */
package com.seldezo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.seldezo.platform.AppServices
import com.seldezo.platform.FeatureFlags
import com.seldezo.ui.events.EventBus
import io.reactivex.rxjava3.disposables.CompositeDisposable
import lib.app.util.ext.addTo
import lib.common.observable.ObservableValue
import com.seldezo.client.core.ConfigObserver
import net.beltator.R

class InviteView : LinearLayout {
    private val disposables = CompositeDisposable()
    /**
     * Obtained once in the constructor, so each attach observes and each detach releases this same
     * object.
     */
    private val visibilityFlow: ObservableValue<Boolean>


    constructor(context: Context) : super(context) {
        visibilityFlow = AppServices.config().inviteVisibility()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        visibilityFlow = AppServices.config().inviteVisibility()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        visibilityFlow = AppServices.config().inviteVisibility()
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Stays hidden until updateVisibility runs at the end of this method.
        visibility = View.GONE

        visibilityFlow.observe(object : ConfigObserver {
            override fun onChanged() {
                post(RefreshRunnable(this@InviteView))
            }
        })

        // The subscription is kept in disposables so onDetachedFromWindow can drop it.
        EventBus.subscribe(setOf(1, 22, 23, 7)) { refresh(this) }.addTo(disposables)
        
        findViewById<Button>(R.id.invite_contact).setOnClickListener(InviteClickListener)

        updateVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        disposables.clear()
        visibilityFlow.release()
    }



    /** A consumer (non-enterprise) contact list can always invite; an enterprise one only for its admin. */
    private fun updateVisibility() {
        val active = AppServices.session()?.isOnline() == true &&
            FeatureFlags.instance().isInviteEnabled() &&
            (AppServices.session()?.getContactRepository()?.isExtended() == false || (AppServices.session()?.getContactRepository()?.isAdmin() == true && visibilityFlow.getValue()))
        visibility = if(active) View.VISIBLE else View.GONE
    }

    companion object {
        fun refresh(view: InviteView) {
            view.updateVisibility()
        }
    }
}
