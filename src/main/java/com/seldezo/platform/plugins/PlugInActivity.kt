/*
 * Hosts a plug-in screen described by the ActivityRequest intent extra. onCreate applies the theme
 * and reads the request. It then obtains the request's PluginViewModel class from
 * ViewModelProvider, inflates its layout with data binding and injects the view model by
 * reflection. Five view model streams are observed through PlugInObserver, told apart by an index.
 * The options menu is rebuilt from the menu stream's current list, and Back follows the request's
 * backAction.
 */
package com.seldezo.platform.plugins

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.seldezo.platform.AppGlobals
import com.seldezo.ui.SeldezoActivity
import com.seldezo.ui.shareddevicesplugin.ShiftMenuItem
import kotlin.reflect.full.functions
import net.beltator.R

class PlugInActivity : SeldezoActivity() {
    /**
     * False before onCreate assigns a view model and whenever the request carried none.
     */
    override fun isServiceRequired(): Boolean {
        return this.plugInViewModel?.isEnabled ?: false
    }

    private var plugInViewModel: PluginViewModel? = null
    private var activityRequest: ActivityRequest? = null

    override fun onBackPressed() {
        // With no request, `return` leaves the method, so Back does nothing at all.
        when (this.activityRequest?.backAction ?: return) {
            BackAction.exit -> finishAffinity()
            BackAction.goBack -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that views inflate with it; the cast
        // throws if lightTheme holds a non-Boolean.
        setLightTheme(AppGlobals.config.lightTheme().value as Boolean)
        setTheme(if (isLightTheme) R.style.NotFullscreen_White else R.style.NotFullscreen_Black)
        super.onCreate(savedInstanceState)
        AppGlobals.fileStore.warn("(PlugInActivity) onCreate")

        val activityRequest = this.intent.getParcelableExtra<ActivityRequest>("extra_activity_request")
        this.activityRequest = activityRequest

        var binding: ViewDataBinding? = null
        // If the extra is missing, no view model or content view is created, and every observer
        // below is skipped because plugInViewModel stays null.
        activityRequest?.viewModel?.let {
            plugInViewModel = ViewModelProvider(this).get(it)
            this.activityRequest?.let {
                binding = DataBindingUtil.setContentView<ViewDataBinding>(this, it.layout)
            }
        }

        binding?.let { bindingObj ->
            plugInViewModel?.let { viewModelObj ->
                // The generated binding class is only known at runtime, so its view model setter is looked up by name.
                bindingObj::class.functions.find { it.name == "setViewModel" }?.call(bindingObj, viewModelObj)

                bindingObj.lifecycleOwner = this
            }
        }

        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        // The index tells PlugInObserver which stream it watches: 0 status, 1 menu, 2 activity, 3
        // stopped, 4 error.
        plugInViewModel?.status?.observe(this, PlugInObserver(0, this))
        plugInViewModel?.menu?.observe(this, PlugInObserver(1, this))
        plugInViewModel?.activity?.observe(this, PlugInObserver(2, this))
        plugInViewModel?.stopped?.observe(this, PlugInObserver(3, this))
        plugInViewModel?.error?.observe(this, PlugInObserver(4, this))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is cleared and rebuilt on each call; if the menu value is null or not a List,
        // it stays empty.
        menu?.clear()
        (plugInViewModel?.menu?.value as? List<ShiftMenuItem>)?.forEach {
            val menuItem = menu?.add(0, it.id, 0, null)
            menuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            createActionBarButton(menuItem, true, true, it.icon, it.iconType, null)
        }
        return true
    }

    /**
     * Matches by the ids given in onCreateOptionsMenu. A missing item or a null doMenu falls back
     * to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        (plugInViewModel?.menu?.value as? List<ShiftMenuItem>)?.find { it.id == item.itemId }?.doMenu?.invoke() ?: super.onOptionsItemSelected(item)

    fun createCustomTitle() = Unit

    /**
     * These no-op overrides skip the base toolbar handling; onCreate installs R.id.toolbar itself
     * when the layout has one.
     */
    override fun setHomeUp(show: Boolean) = Unit

    override fun setActionBarEnabled(show: Boolean) = Unit

    override fun setupToolbar() = Unit

    companion object
}
