/*
 * Holds the start-shift screen's state in private MutableLiveData fields, which are exposed as
 * read-only LiveData and sometimes derived through Transformations.map. init fills titles and
 * hints from the plugin's locale provider, along with the account name, the connection flag and a
 * support menu item. checkAccount and submit call DefaultEndShiftManager, whose state callbacks
 * pass through handleEvent to set the loading flag, the error text and the close flags. submit
 * also encodes the chosen image at two sizes before sending.
 */
package com.seldezo.ui.shareddevicesplugin

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.plugins.DefaultPlugInEnvironment
import com.seldezo.platform.plugins.PlugInEnvironment
import com.seldezo.platform.plugins.PluginViewModel
import com.seldezo.ui.IconStyle
import com.seldezo.ui.endshift.DefaultEndShiftManager
import com.seldezo.ui.endshift.DisconnectedState
import com.seldezo.ui.endshift.EndShiftState
import com.seldezo.ui.endshift.ErrorState
import com.seldezo.ui.endshift.IdleState
import com.seldezo.ui.endshift.ReconnectAttemptNeeded
import com.seldezo.ui.endshift.Shift
import com.seldezo.ui.endshift.ShiftIdleAction
import net.beltator.R

class StartShiftViewModel : PluginViewModel() {
    private val nameTipData = MutableLiveData<CharSequence>()
    private val nameTextData = MutableLiveData<CharSequence>()
    private val nameHintData = MutableLiveData<CharSequence>()
    private val nameSourceData = MutableLiveData<String>()
    private val accountNameData = MutableLiveData<String>()
    private val imageData = MutableLiveData<Bitmap>()
    private val loadingData = MutableLiveData<Boolean>()
    private val connectionData = MutableLiveData<Boolean>()

    override val isEnabled: Boolean = true

    val nameTip: LiveData<CharSequence> = nameTipData

    val nameText: LiveData<CharSequence> = nameTextData

    val nameHint: LiveData<CharSequence> = nameHintData

    val nameValue: LiveData<String> = nameSourceData

    val menuTitle: LiveData<String> = accountNameData

    /**
     * Exposes loadingData, the flag that submit and handleEvent toggle and that buttonText maps to
     * its label.
     */
    val connectionState: LiveData<Boolean> = loadingData

    val connectionStatus: LiveData<Boolean> = connectionData

    val imageState: LiveData<Bitmap> = imageData

    /**
     * nameText carries the error text from handleEvent, so the name counts as valid while no error
     * is shown: "" gives true, and any error text gives false.
     */
    val nameValid: LiveData<Boolean> = Transformations.map(nameText) { error ->
        error.isNullOrEmpty()
    }

    /**
     * Shows an empty string for any name that DefaultEndShiftManager.isNameValid rejects.
     */
    val nameDisplay: LiveData<String> = Transformations.map(nameSourceData) { name ->
        if (!DefaultEndShiftManager.isNameValid(name.toString())) "" else name
    }

    /**
     * The true default never survives construction: init replaces it with plugin.isReconnecting.
     */
    var reconnecting = true
        private set

    val buttonText: LiveData<CharSequence> = Transformations.map(connectionState) { connecting ->
        if (connecting) plugin.localeProvider.getString("status_channel_connecting")
        else plugin.localeProvider.getString("button_start")
    }

    /**
     * Must stay declared above init, which reads plugin while the object is being built.
     */
    val plugin: PlugInEnvironment = DefaultPlugInEnvironment

    /**
     * Set in init from the manager's busy flag and cleared when checkAccount's callback arrives.
     */
    var checkingAccount: Boolean
        private set

    init {
        statusData.value = plugin.localeProvider.getString("start_shift_title")
        nameTipData.value = plugin.localeProvider.getString("start_shift_name_tip")
        nameTextData.value = ""
        nameHintData.value = plugin.localeProvider.getString("start_shift_name_hint")
        nameSourceData.value = ""
        val account = plugin.account
        accountNameData.value = account?.displayName
        imageData.value = null
        activityData.value = false
        loadingData.value = false
        connectionData.value = plugin.isConnected
        val supportMenu = ShiftMenuItem(R.id.menu_support, "ic_help", IconStyle.APPBAR) {
            // Emits the about intent and clears it at once, so observers attached later receive
            // null instead of the intent again.
            errorData.value = plugin.settingsProvider?.aboutIntent
            errorData.value = null
            true
        }
        menuData.value = listOf(supportMenu)
        checkingAccount = DefaultEndShiftManager.isBusy
        reconnecting = plugin.isReconnecting
    }

    /**
     * Maps manager states onto screen data. Only IdleState turns loading on, and DisconnectedState
     * leaves it untouched. A started shift (ShiftIdleAction) closes the screen.
     */
    private fun handleEvent(state: EndShiftState) {
        when (state) {
            DisconnectedState -> {
                stopData.value = true
                activityData.value = true
            }
            ShiftIdleAction -> {
                nameTextData.value = ""
                loadingData.value = false
                // the shift started: the screen closes
                activityData.value = true
            }
            IdleState -> {
                loadingData.value = true
                nameTextData.value = ""
            }
            is ErrorState -> {
                // When no text exists for the code, the earlier error text stays.
                val text = plugin.localeProvider.getErrorText(state.code, null)
                if (text != null) {
                    nameTextData.value = text
                }
                loadingData.value = false
            }
            is ReconnectAttemptNeeded -> {
                plugin.coreSettings.log("(StartShiftViewModel) startshift: reconnect = ${state.delaySeconds}")
                nameTextData.value = ""
                loadingData.value = false
            }
        }
    }

    fun setName(name: CharSequence) {
        nameSourceData.value = name.toString()
    }

    fun setImage(image: Bitmap?) {
        // postValue lets callers on any thread set the image, but the value reaches imageData
        // later on the main thread, so a read right after may still see the old bitmap.
        imageData.postValue(image)
    }

    fun checkAccount() {
        DefaultEndShiftManager.requestSummary { state ->
            checkingAccount = false
            handleEvent(state)
        }
    }

    fun submit() {
        // Loading goes on first, which switches buttonText to the connecting label.
        loadingData.value = true
        val name = nameValue.value.toString().trim()
        val image = imageData.value
        // Builds a small copy scaled with 160 and a large one with 640, each compressed with its
        // own limit (20480 = 20 × 1024, 153600 = 150 × 1024); when scaling yields null, that size
        // is sent as null.
        val small = MediaUtils.scaleDown(image, 160, true)
        var largeBytes: ByteArray? = null
        val smallBytes: ByteArray?
        if (small != null) {
            smallBytes = MediaUtils.compressToJpeg(small, 20480)
            // Recycles only scaled copies, never the bitmap still held by imageData.
            if (small != image) {
                small.recycle()
            }
        } else {
            smallBytes = null
        }
        val large = MediaUtils.scaleDown(image, 640, true)
        if (large != null) {
            largeBytes = MediaUtils.compressToJpeg(large, 153600)
            if (large != image) {
                large.recycle()
            }
        }
        // Every resulting manager state goes through handleEvent; for example, ErrorState turns
        // loading off and shows its text.
        DefaultEndShiftManager.endShiftWith(Shift(name, smallBytes, largeBytes)) { state ->
            handleEvent(state)
        }
    }

    companion object
}
