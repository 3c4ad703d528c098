/*
 * Hosts the alert settings screen. It gets the view model from a factory that receives a detail
 * launcher, binds the layout to that model, mirrors the model title into the activity title and
 * fills the recycler with an adapter over the same model. The model is kept in the
 * ViewModelProvider store, so it outlives configuration changes while the views are rebuilt in
 * each onCreate.
 */
package com.seldezo.ui.settings.notifications

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.events.screens.logSettingsOpened
import com.beltator.shared.databinding.ActivitySettingsNotificationsBinding
import com.seldezo.client.core.ServiceLocator
import com.seldezo.ui.settings.SettingsActivity
import net.beltator.R

class SettingsNotificationsActivity : SettingsActivity() {

    private lateinit var model: SettingsNotificationsViewModel
    private lateinit var recycler: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handed through the factory to every SoundSettingViewModel row as its launchDetailView
        // callback.
        val launchDetailView = SettingsDetailLauncher(this)
        model = ViewModelProvider(
            this,
            SettingsNotificationsViewModelFactory(launchDetailView)
        ).get(SettingsNotificationsViewModel::class.java)

        val binding = DataBindingUtil.setContentView<ActivitySettingsNotificationsBinding>(
            this, R.layout.activity_settings_notifications
        )
        binding.model = model
        // Observed with the activity as owner. The model sets its title during init, so the first
        // value arrives as soon as the observer is added.
        model.title.observe(this, SettingsChangeObserver(SettingsChangeObserver.NOTIFICATIONS_ACTIVITY_TITLE, this))

        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = NotificationSettingsAdapter(this, model)
    }

    override fun onPause() {
        super.onPause()

        model.onStart()
    }

    override fun onResume() {
        super.onResume()

        model.onStop()
        // Runs on every resume, including returns from other screens.
        ServiceLocator.callHandler.logSettingsOpened("/Settings/Alerts")
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

}
