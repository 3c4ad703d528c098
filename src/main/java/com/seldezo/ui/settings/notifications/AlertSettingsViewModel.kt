/*
 * Keeps the alert-sound settings screen as a LiveData list of row presenters: an optional reset
 * row, custom sounds, a description row and sorted catalog sounds. onDeactivate rebuilds the whole
 * list, refreshItems asks for that only when the custom rows changed, and updateHeader edits the
 * reset row in place, posting its position. The sound listener added in init is removed in
 * onCleared.
 */
package com.seldezo.ui.settings.notifications

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.seldezo.ui.ImagePickCallback
import com.seldezo.ui.settings.SettingsEnvironment
import com.seldezo.ui.settings.SettingsPresenter
import java.util.ArrayList

class AlertSettingsViewModel(
    environment: SettingsEnvironment,
    source: String?,
    settingName: String?,
) : SettingsPresenter(environment), ImagePickCallback, SoundListListener {

    val descriptionText get() = _descriptionText
    private val _descriptionText = MutableLiveData<String>()

    val items get() = _items
    private val _items = MutableLiveData<MutableList<SettingsPresenter>>()

    val selectedIndex get() = _selectedIndex
    private val _selectedIndex = MutableLiveData<Int>()

    val headerRemoved get() = _headerRemoved
    private val _headerRemoved = MutableLiveData<Int>()

    val browseError get() = _browseError
    private val _browseError = MutableLiveData<String>()

    private val customSounds = ArrayList<SettingsPresenter>()

    private val descriptionKey = source ?: ""

    /**
     * Construction fails when settingNamed finds no setting for settingName.
     */
    private val setting = environment.appSettings.settingNamed(settingName)!!

    private val descriptionItem = CustomSoundItem(environment, "options_alert_description", this)

    /**
     * Builds one row per imported sound, and only the last row gets true as its final argument, so
     * with three sounds only index 2 is flagged. Returns an empty list when there are no
     * notification settings or no sound list.
     */
    private fun createCustomSoundRows(): List<SettingsPresenter> {
        val sounds = environment.notificationSettings?.sounds
            ?: return emptyList()
        val size = sounds.size
        val result = ArrayList<SettingsPresenter>(size)
        sounds.forEachIndexed { index, item ->
            result += CustomSoundFileViewModel(
                environment,
                item,
                SoundOption(item.name, item.filePath, setting),
                index == size - 1
            )
        }
        return result
    }

    private fun refreshItems() {
        createCustomSoundRows().also {
            // List inequality compares the rows one by one with equals, so the full rebuild runs
            // only when some row differs.
            if (it != customSounds) {
                customSounds.clear()
                customSounds.addAll(it)
                onDeactivate()
            }
        }
    }

    // Shows the reset row at the top while the setting differs from its default
    /** The localized text of key, for SoundNameComparator. */
    fun localizeKey(key: String): String = getSetting(key)

    /**
     * Edits the current list in place. If the setting differs from its default and the first row
     * is not a reset row, one is inserted at 0 and 0 is posted to selectedIndex. If it matches
     * again, a leading reset row is removed and 0 is posted to headerRemoved. An empty list gets
     * no reset row.
     */
    internal fun updateHeader() {
        if (setting?.value != setting?.default) {
            val first = items.value?.getOrNull(0)
            if (first != null && first !is ResetToDefaultViewModel) {
                items.value?.add(0, ResetToDefaultViewModel(environment, setting))
                _selectedIndex.value = 0
            }
        } else {
            if (items.value?.get(0) is ResetToDefaultViewModel) {
                items.value?.removeAt(0)
                _headerRemoved.value = 0
            }
        }
    }

    init {
        // Custom rows must be filled before onDeactivate, which copies them into the list.
        customSounds.addAll(createCustomSoundRows())
        onDeactivate()
        setting?.addObserver(ViewModelRefreshListener(this))
        // onDeactivate has just placed the reset row by the same value/default test, so here the
        // header already matches.
        updateHeader()
        environment.notificationSettings?.addListener(this)
    }

    fun reload() {
        descriptionItem.resumeAfterPermission()
        refreshItems()
    }

    override fun setImage(uri: Uri) {
        // Imports the picked file as a custom sound, named by the localized text of
        // descriptionKey.
        environment.notificationSettings?.importSound(uri, getSetting(descriptionKey))
    }

    /**
     * MIME pattern for the picker that matches any audio type.
     */
    override fun getUrl(): String = "audio/*"

    override fun getDescription(): CharSequence? = null

    override fun clear() {
        _browseError.value = getSetting("options_alert_error_browse")
    }

    override fun onSoundsChanged() {
        refreshItems()
    }

    override fun onStop() {
        refreshItems()
    }

    /**
     * Builds the list in display order: the reset row (only while the setting differs from its
     * default), the custom section title, custom sounds, descriptionItem, the standard section
     * title, then every catalog sound sorted by SoundNameComparator, with only the last one
     * flagged.
     */
    override fun onDeactivate() {
        val items = ArrayList<SettingsPresenter>()
        if (setting?.value != setting?.default) {
            items += ResetToDefaultViewModel(environment, setting)
        }
        items += SectionItem(environment, "options_alert_custom_sounds_title")
        items.addAll(customSounds)
        items.addAll(listOf(descriptionItem, SectionItem(environment, "options_alert_standard_sounds_title")))
        val itemsList = SoundCatalog.sounds.values.sortedWith(SoundNameComparator(this))
        itemsList.forEachIndexed { index, sound ->
            items += SoundItemViewModel(environment, SoundOption(sound.localizationKey, sound.fileName, setting), index == itemsList.size - 1)
        }
        _items.value = items
        setValueIfChanged(descriptionText, getSetting(descriptionKey))
    }

    override fun onRelease() {
        setValueIfChanged(descriptionText, getSetting(descriptionKey))
    }

    /**
     * Registers the setting and refreshes the environment, then drops the sound listener added in
     * init.
     */
    override fun onCleared() {
        super.onCleared()
        setting?.register()
        environment.refresh()
        environment.notificationSettings?.removeListener(this)
    }
}
