/*
 * Backs the behavior settings screen: each of eleven app settings is shown as a title, a public
 * writable value and an enabled flag in LiveData, beside texts and flags for the battery
 * optimization and overlay permission notices. At construction the settings are loaded, observers
 * are added that rebind a row whenever its setting changes, and each value LiveData is paired with
 * its setting through observeConfig. The activation choice travels as an index into OPTIONS and is
 * converted to the stored string. Permission flags are read again from the environment on start,
 * on refresh and on the provider's callback, and onCleared detaches the setting observers.
 */
package com.seldezo.ui.settings.behavior

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.SeldezoActivity
import com.seldezo.ui.settings.SettingsPresenter
import util.OptionItem
import com.seldezo.ui.settings.SettingsEnvironment

/**
 * The environment must also implement BehaviorSettingsProvider, because the permission checks, the
 * overlay request and the listener all cast it to that type; otherwise the first cast, in init,
 * throws.
 */
class BehaviorSettingsViewModel(environment: SettingsEnvironment) : SettingsPresenter(environment) {
	/**
	 * Each setting object is fetched once here and kept for the view model's life; onCleared later
	 * calls removeObservers on every one of them.
	 */
	private val runOnStartupSetting = environment.appSettings.autostart()
	private val activateSetting = environment.appSettings.activateIncoming()
	private val showOnIncomingSetting = environment.appSettings.showOnIncoming()
	private val showOnIncomingDisplayOnSetting = environment.appSettings.showOnIncomingDisplayOn()
	private val autoBusySetting = environment.appSettings.autoBusy()
	private val autoAvailableSetting = environment.appSettings.autoAvailable()
	private val saveCameraPhotosSetting = environment.appSettings.saveCameraPhotos()
	private val useSystemCameraSetting = environment.appSettings.useSystemCamera()
	private val pushSetting = environment.appSettings.enablePush()
	private val pushAudioSetting = environment.appSettings.startOnAudioPush()
	private val alwaysOnSetting = environment.appSettings.alwaysOn()

	private val _title = MutableLiveData<String>()
	val title: LiveData<String> = _title

	private val _runOnStartupTitle = MutableLiveData<String>()
	val runOnStartupTitle: LiveData<String> = _runOnStartupTitle

	/**
	 * Public and writable, unlike the title and enabled fields: it carries the row's current value
	 * and is paired with runOnStartupSetting in init.
	 */
	val runOnStartup = MutableLiveData<Boolean>()

	private val _runOnStartupEnabled = MutableLiveData<Boolean>()
	val runOnStartupEnabled: LiveData<Boolean> = _runOnStartupEnabled

	private val _activateTitle = MutableLiveData<String>()
	val activateTitle: LiveData<String> = _activateTitle

	/**
	 * Labels in OPTIONS order, so position i in this list is the label for OPTIONS[i], and the
	 * index in activate points into both.
	 */
	private val _activateOptions = MutableLiveData<List<String>>()
	val activateOptions: LiveData<List<String>> = _activateOptions

	private val _activateEnabled = MutableLiveData<Boolean>()
	val activateEnabled: LiveData<Boolean> = _activateEnabled

	/**
	 * Holds a position in OPTIONS rather than the stored string: for example 2 stands for "never",
	 * and the converter in init turns it back through activateValueAt.
	 */
	val activate = MutableLiveData<Int>()

	private val _showOnIncomingTitle = MutableLiveData<String>()
	val showOnIncomingTitle: LiveData<String> = _showOnIncomingTitle

	val showOnIncoming = MutableLiveData<Boolean>()

	private val _showOnIncomingEnabled = MutableLiveData<Boolean>()
	val showOnIncomingEnabled: LiveData<Boolean> = _showOnIncomingEnabled

	/**
	 * Mirrors the value of showOnIncomingSetting each time refreshShowOnIncoming runs.
	 */
	private val _showOnIncomingDisplayOnAvailable = MutableLiveData<Boolean>()
	val showOnIncomingDisplayOnAvailable: LiveData<Boolean> = _showOnIncomingDisplayOnAvailable

	private val _showOnIncomingDisplayOnTitle = MutableLiveData<String>()
	val showOnIncomingDisplayOnTitle: LiveData<String> = _showOnIncomingDisplayOnTitle

	val showOnIncomingDisplayOn = MutableLiveData<Boolean>()

	private val _showOnIncomingDisplayOnEnabled = MutableLiveData<Boolean>()
	val showOnIncomingDisplayOnEnabled: LiveData<Boolean> = _showOnIncomingDisplayOnEnabled

	private val _autoBusyTitle = MutableLiveData<String>()
	val autoBusyTitle: LiveData<String> = _autoBusyTitle

	val autoBusy = MutableLiveData<Boolean>()

	private val _autoBusyEnabled = MutableLiveData<Boolean>()
	val autoBusyEnabled: LiveData<Boolean> = _autoBusyEnabled

	private val _autoAvailableTitle = MutableLiveData<String>()
	val autoAvailableTitle: LiveData<String> = _autoAvailableTitle

	val autoAvailable = MutableLiveData<Boolean>()

	private val _autoAvailableEnabled = MutableLiveData<Boolean>()
	val autoAvailableEnabled: LiveData<Boolean> = _autoAvailableEnabled

	private val _saveCameraPhotosTitle = MutableLiveData<String>()
	val saveCameraPhotosTitle: LiveData<String> = _saveCameraPhotosTitle

	val saveCameraPhotos = MutableLiveData<Boolean>()

	private val _saveCameraPhotosEnabled = MutableLiveData<Boolean>()
	val saveCameraPhotosEnabled: LiveData<Boolean> = _saveCameraPhotosEnabled

	private val _useSystemCameraTitle = MutableLiveData<String>()
	val useSystemCameraTitle: LiveData<String> = _useSystemCameraTitle

	val useSystemCamera = MutableLiveData<Boolean>()

	private val _useSystemCameraEnabled = MutableLiveData<Boolean>()
	val useSystemCameraEnabled: LiveData<Boolean> = _useSystemCameraEnabled

	private val _pushSectionTitle = MutableLiveData<String>()
	val pushSectionTitle: LiveData<String> = _pushSectionTitle

	private val _pushTitle = MutableLiveData<String>()
	val pushTitle: LiveData<String> = _pushTitle

	val push = MutableLiveData<Boolean>()

	private val _pushEnabled = MutableLiveData<Boolean>()
	val pushEnabled: LiveData<Boolean> = _pushEnabled

	private val _pushAudioTitle = MutableLiveData<String>()
	val pushAudioTitle: LiveData<String> = _pushAudioTitle

	val pushAudio = MutableLiveData<Boolean>()

	private val _pushAudioEnabled = MutableLiveData<Boolean>()
	val pushAudioEnabled: LiveData<Boolean> = _pushAudioEnabled

	/**
	 * Mirrors pushSetting's value; refreshPush sets it, so it follows push being switched on or
	 * off.
	 */
	private val _pushAudioAvailable = MutableLiveData<Boolean>()
	val pushAudioAvailable: LiveData<Boolean> = _pushAudioAvailable

	private val _workingInBackgroundTitle = MutableLiveData<String>()
	val workingInBackgroundTitle: LiveData<String> = _workingInBackgroundTitle

	/**
	 * True when the provider reports that a battery optimization fix is needed;
	 * refreshOverlayState reads it again.
	 */
	private val _batteryOptimizationOn = MutableLiveData<Boolean>()
	val batteryOptimizationOn: LiveData<Boolean> = _batteryOptimizationOn

	private val _batteryOptimizationOnText = MutableLiveData<String>()
	val batteryOptimizationOnText: LiveData<String> = _batteryOptimizationOnText

	private val _batteryOptimizationDisableText = MutableLiveData<String>()
	val batteryOptimizationDisableText: LiveData<String> = _batteryOptimizationDisableText

	/**
	 * Negation of canDrawOverlays: true means the overlay permission is missing.
	 */
	private val _drawOverlaysOff = MutableLiveData<Boolean>()
	val drawOverlaysOff: LiveData<Boolean> = _drawOverlaysOff

	private val _drawOverlaysOffText = MutableLiveData<String>()
	val drawOverlaysOffText: LiveData<String> = _drawOverlaysOffText

	private val _drawOverlaysEnableText = MutableLiveData<String>()
	val drawOverlaysEnableText: LiveData<String> = _drawOverlaysEnableText

	private val _alwaysOnTitle = MutableLiveData<String>()
	val alwaysOnTitle: LiveData<String> = _alwaysOnTitle

	val alwaysOn = MutableLiveData<Boolean>()

	private val _alwaysOnEnabled = MutableLiveData<Boolean>()
	val alwaysOnEnabled: LiveData<Boolean> = _alwaysOnEnabled

	/** Settings changed: their values are read again. */
	override fun onDeactivate() = loadSettings()

	/** Texts changed (language or reload): the titles are read again. */
	override fun onRelease() = loadDefaults()

	/** The screen is shown again: the permission states are read again. */
	fun refresh() = refreshOverlayState()

	/**
	 * Fills every title first through loadDefaults, then binds each row in turn; showOnIncoming is
	 * bound with initial = true, so the load itself never reverts the toggle or asks for the
	 * overlay permission.
	 */
	private fun loadSettings() {
		loadDefaults()
		bindConfig(runOnStartup, _runOnStartupEnabled, runOnStartupSetting)
		bindConfigWithConverter(activate, _activateEnabled, activateSetting, EntryValueMapper(this))
		refreshShowOnIncoming(true)
		bindConfig(autoBusy, _autoBusyEnabled, autoBusySetting)
		bindConfig(autoAvailable, _autoAvailableEnabled, autoAvailableSetting)
		bindConfig(saveCameraPhotos, _saveCameraPhotosEnabled, saveCameraPhotosSetting)
		bindConfig(useSystemCamera, _useSystemCameraEnabled, useSystemCameraSetting)
		refreshPush()
		refreshOverlayState()
		bindConfig(alwaysOn, _alwaysOnEnabled, alwaysOnSetting)
	}

	/**
	 * Permissions may have changed while the screen was away, so both notice flags are recomputed
	 * on every start.
	 */
	override fun onStart() {
		refreshOverlayState()
	}

	/**
	 * Only texts are written here, no setting values, so it can run again on its own when texts
	 * change.
	 */
	private fun loadDefaults() {
		_title.value = getSetting("options_behavior")
		_runOnStartupTitle.value = getSetting("appearance_run_on_startup")
		_activateTitle.value = getSetting("options_activate")
		// Mapped in array order, which keeps the label list aligned with OPTIONS.
		_activateOptions.value = OPTIONS.map { getSetting(it.labelKey) }
		_showOnIncomingTitle.value = getSetting("appearance_show_on_incoming")
		_showOnIncomingDisplayOnTitle.value = getSetting("appearance_show_on_incoming_display_on")
		_autoBusyTitle.value = getSetting("appearance_auto_busy")
		_autoAvailableTitle.value = getSetting("appearance_auto_available")
		_saveCameraPhotosTitle.value = getSetting("options_save_camera_photos")
		_useSystemCameraTitle.value = getSetting("options_use_system_camera")
		_pushSectionTitle.value = getSetting("advanced_c2dm")
		_pushTitle.value = getSetting("options_enable_push")
		_pushAudioTitle.value = getSetting("options_push_audio")
		_workingInBackgroundTitle.value = getSetting("options_working_in_background_title")
		_batteryOptimizationOnText.value = getSetting("options_battery_optimization_on")
		_batteryOptimizationDisableText.value = getSetting("options_battery_optimization_disable")
		_drawOverlaysOffText.value = getSetting("options_draw_overlays_off")
		_drawOverlaysEnableText.value = getSetting("options_draw_overlays_enable")
		_alwaysOnTitle.value = getSetting("options_always_on")
	}

	/**
	 * environment.refresh() runs before the observers are detached; each of the eleven settings
	 * fetched at construction gets removeObservers, matching the addObserver calls in init.
	 */
	override fun onCleared() {
		super.onCleared()
		environment.refresh()
		runOnStartupSetting.removeObservers()
		activateSetting.removeObservers()
		showOnIncomingSetting.removeObservers()
		showOnIncomingDisplayOnSetting.removeObservers()
		autoBusySetting.removeObservers()
		autoAvailableSetting.removeObservers()
		saveCameraPhotosSetting.removeObservers()
		useSystemCameraSetting.removeObservers()
		pushSetting.removeObservers()
		pushAudioSetting.removeObservers()
		alwaysOnSetting.removeObservers()
	}

	/**
	 * Both reads cast the environment to BehaviorSettingsProvider; this runs from onStart,
	 * refresh, loadSettings and the listener registered in init.
	 */
	private fun refreshOverlayState() {
		setValueIfChanged(_batteryOptimizationOn, (environment as BehaviorSettingsProvider).needsBatteryOptimizationFix())
		setValueIfChanged(_drawOverlaysOff, !(environment as BehaviorSettingsProvider).canDrawOverlays())
	}

	internal fun refreshPush() {
		// The cast needs the push setting to hold a non-null Boolean; a null or another type
		// throws here.
		setValueIfChanged(_pushAudioAvailable, pushSetting.value as Boolean)
		// Both push rows are rebound together, because init runs this method from the observers of
		// both pushSetting and pushAudioSetting.
		bindConfig(push, _pushEnabled, pushSetting)
		bindConfig(pushAudio, _pushAudioEnabled, pushAudioSetting)
	}

	// On Android 10+ turning this on without the overlay permission is reverted and the permission is requested
	internal fun refreshShowOnIncoming(initial: Boolean) {
		// As in refreshPush, the setting must hold a non-null Boolean for this cast.
		setValueIfChanged(_showOnIncomingDisplayOnAvailable, showOnIncomingSetting.value as Boolean)
		// Only the observer path passes initial = false; loadSettings passes true, so loading
		// never reverts. The test reads the row's LiveData, not the setting: with it true, SDK 29
		// and no overlay permission, the revert happens.
		if (!initial && showOnIncoming.value == true && Build.VERSION.SDK_INT >= 29 && !(environment as BehaviorSettingsProvider).canDrawOverlays()) {
			showOnIncoming.value = false
			(environment as BehaviorSettingsProvider).requestOverlayPermission(SeldezoActivity.getCurrent())
		}
		// Both rows are rebound after the possible revert, since the observers of both settings
		// run this method.
		bindConfig(showOnIncoming, _showOnIncomingEnabled, showOnIncomingSetting)
		bindConfig(showOnIncomingDisplayOn, _showOnIncomingDisplayOnEnabled, showOnIncomingDisplayOnSetting)
	}

	// The refreshes of the single-setting rows, as the setting observers run them (BehaviorAction)
	internal fun refreshRunOnStartup() = bindConfig(runOnStartup, _runOnStartupEnabled, runOnStartupSetting)

	/**
	 * A new EntryValueMapper is made on each call, as in loadSettings and init.
	 */
	internal fun refreshActivate() = bindConfigWithConverter(activate, _activateEnabled, activateSetting, EntryValueMapper(this))

	internal fun refreshAutoBusy() = bindConfig(autoBusy, _autoBusyEnabled, autoBusySetting)

	internal fun refreshAutoAvailable() = bindConfig(autoAvailable, _autoAvailableEnabled, autoAvailableSetting)

	internal fun refreshSaveCameraPhotos() = bindConfig(saveCameraPhotos, _saveCameraPhotosEnabled, saveCameraPhotosSetting)

	internal fun refreshUseSystemCamera() = bindConfig(useSystemCamera, _useSystemCameraEnabled, useSystemCameraSetting)

	internal fun refreshAlwaysOn() = bindConfig(alwaysOn, _alwaysOnEnabled, alwaysOnSetting)

	// Falls back to the setting's default for an index outside the option list
	internal fun activateValueAt(index: Int): String {
		// Index 1 gives "always"; -1, or 3 (past the three options), gives
		// activateSetting.default, which must then be a String or the cast throws.
		return (if (index < 0 || index >= OPTIONS.size) {
			activateSetting.default
		} else {
			OPTIONS[index].value
		}) as String
	}

	/**
	 * Returns -1 when nothing matches, null included, since every option value is non-null;
	 * "never" gives 2.
	 */
	internal fun activateIndexOf(value: String?): Int {
		return OPTIONS.indexOfFirst { it.value == value }
	}

	companion object {
		/**
		 * Order matters: the index in activate and the labels in activateOptions both follow this
		 * array.
		 */
		private val OPTIONS: Array<OptionItem> = arrayOf(
			OptionItem("background", "options_activate_background"),
			OptionItem("always", "options_activate_always"),
			OptionItem("never", "options_activate_never")
		)
	}

	/**
	 * Placed after the property declarations, so every setting and LiveData field above is already
	 * initialized when this block runs; moved higher, they would still be null here.
	 */
	init {
		(environment as BehaviorSettingsProvider).setListener { refreshOverlayState() }
		// Loaded before any observer or observeConfig link exists, so each row already has its
		// title and value when the links are made.
		loadSettings()

		runOnStartupSetting.addObserver(createObserver { bindConfig(runOnStartup, _runOnStartupEnabled, runOnStartupSetting) })
		activateSetting.addObserver(createObserver {
			bindConfigWithConverter(activate, _activateEnabled, activateSetting, EntryValueMapper(this))
		})
		// Both show-on-incoming settings share one handler, so a change to either rebinds both
		// rows and may trigger the permission revert.
		showOnIncomingSetting.addObserver(createObserver { refreshShowOnIncoming(false) })
		showOnIncomingDisplayOnSetting.addObserver(createObserver { refreshShowOnIncoming(false) })
		autoBusySetting.addObserver(createObserver { bindConfig(autoBusy, _autoBusyEnabled, autoBusySetting) })
		autoAvailableSetting.addObserver(createObserver { bindConfig(autoAvailable, _autoAvailableEnabled, autoAvailableSetting) })
		saveCameraPhotosSetting.addObserver(createObserver { bindConfig(saveCameraPhotos, _saveCameraPhotosEnabled, saveCameraPhotosSetting) })
		useSystemCameraSetting.addObserver(createObserver { bindConfig(useSystemCamera, _useSystemCameraEnabled, useSystemCameraSetting) })
		pushSetting.addObserver(createObserver { refreshPush() })
		pushAudioSetting.addObserver(createObserver { refreshPush() })
		alwaysOnSetting.addObserver(createObserver { bindConfig(alwaysOn, _alwaysOnEnabled, alwaysOnSetting) })

		// Pairs each writable value LiveData with its setting, after the setting observers have
		// been added.
		observeConfig(runOnStartup, runOnStartupSetting)
		// The lambda receives the activate index and returns the option string; indexes out of
		// range fall back to the default, as in activateValueAt.
		observeConfigWithConverter(activate, activateSetting) { index -> activateValueAt(index as Int) }

		observeConfig(showOnIncoming, showOnIncomingSetting)
		observeConfig(showOnIncomingDisplayOn, showOnIncomingDisplayOnSetting)
		observeConfig(autoBusy, autoBusySetting)
		observeConfig(pushAudio, pushAudioSetting)
		observeConfig(autoAvailable, autoAvailableSetting)
		observeConfig(saveCameraPhotos, saveCameraPhotosSetting)
		observeConfig(useSystemCamera, useSystemCameraSetting)
		observeConfig(push, pushSetting)
		observeConfig(pushAudio, pushAudioSetting)
		observeConfig(alwaysOn, alwaysOnSetting)
	}
}
