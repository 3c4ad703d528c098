/*
 * A list row view that shows one received emergency: the sender name, an optional location line
 * and a location pin button. bind fills a single child inflated from received_emergency, reuses it
 * on later calls, and stores the looked-up history item as the tag of both the row and the pin.
 * onClick reads that tag back to open the location with the emergency's contact.
 * onDetachedFromWindow removes both click listeners, and only the next bind sets them again.
 */
package com.seldezo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.seldezo.client.core.emergency.EmergencyRecord as Emergency
import com.seldezo.core.icons.IconColor
import com.seldezo.core.icons.IconFactory
import com.seldezo.platform.AppServices
import com.seldezo.platform.TextUtils
import app.history.RemoteItem
import net.beltator.R

class ReceivedEmergencyView : LinearLayout, View.OnClickListener {
    /**
     * These hold the values from the last bind call; onClick reads the contact from emergency.
     */
    var emergency: Emergency? = null
    var index: Int = 0
    var count: Int = 0

    override fun onClick(v: View?) {
        // The location comes from the clicked view's tag, which bind sets. A view without a
        // RemoteItem tag, or a null view, does nothing.
        val location = when(v) {
            null -> null
            else -> v.tag as? RemoteItem
        } ?: return
        val activity = EventHub.getActivity(v) ?: return
        MainActivity.openLocation(activity, location, emergency?.contact)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        var content = getChildAt(0)
        content?.setOnClickListener(null)
        content?.findViewById<View>(R.id.locationPin)?.setOnClickListener(null)
    }

    fun bind(e: Emergency, i: Int, c: Int) {
        emergency = e
        index = i
        count = c

        // The first bind inflates the layout without attaching it; later binds reuse child 0, so
        // each view inflates the layout once.
        var content = getChildAt(0)
        if (content == null) {
            content = LayoutInflater.from(context).inflate(R.layout.received_emergency, this, false)
        }

        // If any expected view is missing, the method stops here and newly inflated content is
        // never added.
        val name = content.findViewById<View>(R.id.nameText) as? TextViewEx ?: return
        val location = content.findViewById<View>(R.id.locationText) as? TextViewEx ?: return
        val pin = content.findViewById<View>(R.id.locationPin) as? ImageButtonEx ?: return

        var sender = emergency?.channelUser?.name ?: ""
        // Any count other than 1, zero included, switches to the template. Example: i = 2 and c =
        // 3 fill %value% with 2 and %total% with 3 around the sender name.
        if (count != 1) {
            sender = AppServices.getStrings().getString("emergency_multiple_suffix")
                .replace("%name%", sender, false)
                .replace("%value%", i.toString(), false)
                .replace("%total%", c.toString(), false)
        }
        name.text = sender
        SeldezoBaseApplication.getInstance()
        // A missing client or history, or a stored item that is not a RemoteItem, leaves loc null.
        // That clears the text and both tags, so clicks then do nothing.
        val loc = AppServices.getClient()?.getMessageHistory()?.getItem(512, emergency?.label.orEmpty()) as? RemoteItem
        location.text = loc?.body ?: ""

        pin.tag = loc
        pin.setOnClickListener(this)
        content.tag = loc
        content.setOnClickListener(this)

        IconFactory.applyIcon(pin, "ic_user_list_location", IconColor.WHITE, 0)
        pin.contentDescription = AppServices.getStrings().getString("details_location")

        val hasLocation = !TextUtils.isEmpty(location.text)
        // Visibility is written only when it must change. The pin always copies the location's
        // visibility, so both hide when there is no location text.
        if (location.visibility != GONE && !hasLocation) {
            location.visibility = GONE
        } else if (location.visibility != VISIBLE && hasLocation) {
            location.visibility = VISIBLE
        }
        pin.visibility = location.visibility

        // This is true on every bind after the first, where content is already the child; only a
        // fresh inflation is added below.
        if (content == getChildAt(0)) {
            return
        }

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER_VERTICAL
        addView(content, params)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
