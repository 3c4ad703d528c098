/*
 * Backs the appearance settings screen. It reads the language, theme, font booster and orientation
 * settings into LiveData for the view, and writes the user's choices back through converters bound
 * in init. onActivate fills every value and then, through onRelease, the titles; onDeactivate
 * repeats it. An environment callback rebuilds the language list, settingsListener routes font
 * booster changes to refreshFontBooster, and onCleared removes both registrations.
 */
package com.seldezo.ui.settings.appearance

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.collections.StringUtils
import com.seldezo.client.core.NamedItem
import com.seldezo.client.core.SettingObserver
import com.seldezo.ui.settings.SettingsPresenter

class SettingsAppearanceViewModel(
    override val environment: AppearanceSettings
) : SettingsPresenter(environment) {

    private val languageSetting = environment.appSettings.language()
    private val darkThemeSetting = environment.appSettings.lightTheme()
    private val fontBoosterSetting = environment.appSettings.fontBoost()
    private val orientationSetting = environment.appSettings.fixedOrientation()

    /**
     * Holds the auto entry followed by the configured options, in the same order as languageNames,
     * so a spinner index maps straight to an entry; only buildLanguageList assigns it.
     */
    private lateinit var _languages: MutableList<NamedItem>

    /**
     * Kept in a field so onCleared removes the same observer instance that init adds.
     */
    private val settingsListener: SettingObserver = createObserver { refreshFontBooster() }

    private val optionsTitleSource = MutableLiveData<String>()
    private val languageTitleSource = MutableLiveData<String>()
    private val themeTitleSource = MutableLiveData<String>()
    private val themeNamesSource = MutableLiveData<List<String>>()
    private val fontBoosterTitleSource = MutableLiveData<String>()
    private val fontBoosterValueSource = MutableLiveData<String>()
    private val fontBoosterEnabledSource = MutableLiveData<Boolean>()
    private val fontBoosterManualSource = MutableLiveData<Boolean>()
    private val orientationTitleSource = MutableLiveData<String>()
    private val languageNamesSource = MutableLiveData<List<String>>()
    private val hasCustomLanguagesSource = MutableLiveData<Boolean>()

    val optionsTitle: LiveData<String> = optionsTitleSource
    val languageTitle: LiveData<String> = languageTitleSource
    val languageNames: LiveData<List<String>> = languageNamesSource
    val hasCustomLanguages: LiveData<Boolean> = hasCustomLanguagesSource
    val languageIndex = MutableLiveData<Int>()
    val themeTitle: LiveData<String> = themeTitleSource
    val themeNames: LiveData<List<String>> = themeNamesSource
    val themeIndex = MutableLiveData<Int>()
    val fontBoosterTitle: LiveData<String> = fontBoosterTitleSource
    val fontBoosterValueText: LiveData<String> = fontBoosterValueSource
    val fontBoosterSteps = MutableLiveData<Int>()
    val fontBoosterManualSteps = MutableLiveData<Int>()
    /**
     * At 25 percent per step, six steps reach a 150 percent boost.
     */
    val maxFontBoosterSteps = 6
    val fontBoosterEnabled: LiveData<Boolean> = fontBoosterEnabledSource
    val fontBoosterManual: LiveData<Boolean> = fontBoosterManualSource
    val orientationEnabled = MutableLiveData<Boolean>()
    val orientationTitle: LiveData<String> = orientationTitleSource

    init {
        environment.addEnvironmentCallback { buildLanguageList() }
        // Runs before the bindings below, so _languages is assigned before any converter can call
        // getLanguageCodeAt.
        onActivate()
        // Each converter turns the view value into the stored form, e.g. theme index 1 to true and
        // 3 booster steps to 75.
        observeConfigWithConverter(languageIndex, languageSetting) { getLanguageCodeAt(it as Int) }
        observeConfigWithConverter(themeIndex, darkThemeSetting) { isDarkThemeIndex(it as Int) }
        observeConfigWithConverter(fontBoosterSteps, fontBoosterSetting) { stepsToPercent(it as Int) }
        observeLive(fontBoosterSteps) { refreshBoosterText() }
        observeLive(fontBoosterManualSteps) { refreshBoosterText() }
        observeConfigWithConverter(orientationEnabled, orientationSetting) { indexIfEnabled(it as Boolean) }
        fontBoosterSetting.addObserver(settingsListener)
    }

    internal fun refreshFontBooster() {
        // A stored value enables the booster and turns manual mode off; no value does the
        // opposite.
        val isFlag = fontBoosterSetting.hasValue()
        setValueIfChanged(fontBoosterEnabledSource, isFlag)
        setValueIfChanged(fontBoosterManualSource, !isFlag)
        // Stored percent becomes whole steps by integer division: 75 gives 3, and 60 gives 2.
        val value = (fontBoosterSetting.value as Number).toInt()
        setValueIfChanged(fontBoosterSteps, value / 25)
        refreshBoosterText()
    }

    internal fun refreshBoosterText() {
        // Manual mode shows the manual steps, otherwise the stored steps; a null counts as 0, so 2
        // steps formats 50 and nothing formats 0.
        var steps =
            if (fontBoosterManualSource.value == true) fontBoosterManualSteps.value else fontBoosterSteps.value
        if (steps == null) {
            steps = 0
        }
        setValueIfChanged(
            fontBoosterValueSource,
            "+${StringUtils.formatPercent(steps * 25)}"
        )
    }

    private fun buildLanguageList() {
        val languages = ArrayList<NamedItem>()
        val items = environment.config?.options ?: emptyArray<NamedItem>()
        // Assigned before filling, so with no options _languages stays empty and getLanguageCodeAt
        // returns an empty string for any index.
        _languages = languages
        if (items.size > 0) {
            // The first entry follows the system language
            languages.add(NamedValue(getSetting("appearance_language_auto")))
            languages.addAll(items.toList())
            // The stored code is compared with each entry's title, the same field
            // getLanguageCodeAt returns: options [en, de] with de stored give [auto, en, de] and
            // index 2, and no match gives -1.
            val code = languageSetting.localValue as String?
            var index = -1
            run {
                var i = 0
                val count = _languages.size
                while (true) {
                    if (i >= count) {
                        index = -1
                        break
                    }
                    if (StringUtils.compareNullSafe(_languages[i].title, code) == 0) {
                        index = i
                        break
                    }
                    i++
                }
            }
            // languageIndex changes only when options exist; otherwise it keeps its earlier value.
            setValueIfChanged(languageIndex, index)
            hasCustomLanguagesSource.value = true
        } else {
            hasCustomLanguagesSource.value = false
        }
        languageNamesSource.value = languages.map { it.name }
    }

    override fun onActivate() {
        buildLanguageList()
        // Index 0 is the black theme name and 1 the white one; isDarkThemeIndex maps only index 1
        // back to true, matching the read below.
        themeNamesSource.value = listOf("appearance_theme_black", "appearance_theme_white").map { getSetting(it) }
        setValueIfChanged(
            themeIndex,
            if (darkThemeSetting.localValue as Boolean) 1 else 0
        )
        refreshFontBooster()
        // A stored -1 means no locked orientation; indexIfEnabled writes -1 back when the switch
        // is off.
        orientationEnabled.value = (orientationSetting.localValue as Number).toInt() != -1
        onRelease()
    }

    /** Settings changed: the values are read again. */
    override fun onDeactivate() = onActivate()

    override fun onRelease() {
        optionsTitleSource.value = getSetting("options_appearance")
        languageTitleSource.value = getSetting("appearance_language_title")
        themeTitleSource.value = getSetting("appearance_theme_title")
        fontBoosterTitleSource.value = getSetting("appearance_font_booster")
        orientationTitleSource.value = getSetting("appearance_lock_screen_orientation")
    }

    override fun onCleared() {
        super.onCleared()
        // Undoes the registrations made in init.
        environment.removeEnvironmentCallback()
        fontBoosterSetting.removeObserver(settingsListener)
    }

    internal fun getLanguageCodeAt(index: Int): String {
        // Any index outside the list, including the -1 used for no match, gives an empty code.
        return if (index >= 0 && index < _languages.size) _languages[index].title else ""
    }

    internal fun indexIfEnabled(flag: Boolean): Int {
        // Turning the lock on stores the orientation current at that moment.
        return if (flag) environment.currentOrientation else -1
    }

    // Each font booster step adds 25 percent
    internal fun stepsToPercent(index: Int): Int {
        return index * 25
    }

    internal fun isDarkThemeIndex(index: Int): Boolean {
        return index == 1
    }
}
