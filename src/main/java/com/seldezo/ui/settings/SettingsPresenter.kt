package com.seldezo.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seldezo.client.core.Setting
import com.seldezo.client.core.SettingObserver
import com.seldezo.ui.lifecycle.ViewModelBase

abstract class SettingsPresenter(environment: SettingsEnvironment) : ViewModelBase(environment) {

    override val environment: SettingsEnvironment get() = super.environment as SettingsEnvironment

    companion object {
        @JvmStatic
        fun getEnvironment(presenter: SettingsPresenter): SettingsEnvironment {
            // Throws ClassCastException if the base environment is not a SettingsEnvironment.
            return presenter.environment as SettingsEnvironment
        }
    }

    init {
        // This runs in the base constructor, so the listener receives this presenter before any
        // subclass constructor has run.
        environment.addListener(SettingsPresenterListener(this))
    }

    /**
     * Empty by default; subclasses override it only when activation needs work.
     */
    open fun onActivate() {
    }
    
    abstract fun onDeactivate()
    abstract fun onRelease()

    /**
     * Wraps [observer] into a [SettingObserver] instance. The observer is called on
     * the environment's runner.
     */
    protected fun createObserver(observer: () -> Unit): SettingObserver {
        return DeferredSettingObserver(this, observer)
    }

    /**
     * Observes a [LiveData] property and applies its changes to the config
     * entry's `value` property. The value is set only if [Setting.hasValue] returns False
     * and the entry's local value differs from the observed one.
     */
    protected fun observeConfig(liveData: LiveData<*>, configEntry: Setting) {
        observeConfigWithConverter(liveData, configEntry, IdentityFunction)
    }

    /**
     * Works like [observeConfig] with the only difference: the observed value is converted with
     * the *convertLiveData* function first and the result is set to the [Setting.value].
     */
    protected fun observeConfigWithConverter(liveData: LiveData<*>, configEntry: Setting, convertLiveData: (Any?) -> Any?) {
        // The observer is tied to lifecycleOwner. Values are delivered only while it is active,
        // and the observer is removed when it is destroyed.
        liveData.observe(lifecycleOwner, ConfigEntryObserver(convertLiveData, configEntry))
    }

    /**
     * Sets *enabledData* to the *configEntry*'s [Setting.hasValue] when the two differ,
     * then sets *liveData* to the *configEntry*'s [Setting.value].
     */
    protected fun bindConfig(
        liveData: MutableLiveData<*>,
        enabledData: MutableLiveData<*>?,
        configEntry: Setting) {
        bindConfigWithConverter(liveData, enabledData, configEntry, ConfigValueGetter)
    }

    /**
     * Works like [bindConfig] with the only difference: the observed config entry is converted with
     * the *convertConfigEntry* function first and the result is set to the *liveData*'s value.
     */
    protected fun bindConfigWithConverter(
        liveData: MutableLiveData<*>,
        enabledData: MutableLiveData<*>?,
        configEntry: Setting,
        convertConfigEntry: (Setting) -> Any?) {
        // enabledData is assigned only when it differs, so its observers aren't notified
        // needlessly. A null current value always differs, so it gets set.
        if (enabledData != null && enabledData.value as Boolean? != configEntry.hasValue()) {
            @Suppress("UNCHECKED_CAST")
            (enabledData as MutableLiveData<Any?>).value = configEntry.hasValue()
        }
        // Runs after enabledData is updated, so the enabled state is set before the value.
        @Suppress("UNCHECKED_CAST")
        (liveData as MutableLiveData<Any?>).setValueIfChanged(convertConfigEntry(configEntry))
    }
}
