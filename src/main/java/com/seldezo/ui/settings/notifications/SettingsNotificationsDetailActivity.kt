package com.seldezo.ui.settings.notifications

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldezo.ui.settings.SettingsActivity
import net.beltator.R

/**
 * The sound of one notification setting (SettingsDetailLauncher opens it with the setting's title
 * key and config entry): the standard and custom sounds to choose from, importing a sound, and
 * going back to the default.
 */
class SettingsNotificationsDetailActivity : SettingsActivity() {

    private lateinit var model: AlertSettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settingTitle = intent.getStringExtra(EXTRA_SETTING_TITLE)
        val configEntry = intent.getStringExtra(EXTRA_CONFIG_ENTRY)
        model = ViewModelProvider(this, AlertSettingsViewModelFactory(settingTitle, configEntry))
            .get(AlertSettingsViewModel::class.java)
        setContentView(R.layout.activity_settings_notifications)
        // The setting's localized name is the screen's title.
        model.descriptionText.observe(this, SettingsChangeObserver(SettingsChangeObserver.NOTIFICATIONS_DETAIL_ACTIVITY_TITLE, this))
        // No app to pick a sound file with.
        model.browseError.observe(this) { showError(it) }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = SettingsNotificationsAdapter(this, model)
    }

    /** The line under the title (the chosen sound). */
    fun setSubtitleText(text: String) {
        supportActionBar?.subtitle = text
    }

    override fun onResume() {
        super.onResume()
        // Back from the file picker or the permission screen: the custom sounds are read again.
        model.reload()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val EXTRA_SETTING_TITLE = "com.seldezo.settings.notifications.SETTING_TITLE"
        const val EXTRA_CONFIG_ENTRY = "com.seldezo.settings.notifications.CONFIG_ENTRY"
    }
}
