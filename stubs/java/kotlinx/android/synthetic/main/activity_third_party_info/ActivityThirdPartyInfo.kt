// Stand-in for the view accessors that the kotlin-android-extensions compiler plugin generated for
// layout/activity_third_party_info (the plugin no longer exists). It looks the view up by id, as
// the plugin's code did.
package kotlinx.android.synthetic.main.activity_third_party_info

import android.app.Activity
import android.widget.TextView
import net.beltator.R

val Activity.thirdPartyInfoText: TextView
    get() = findViewById(R.id.thirdPartyInfoText)
