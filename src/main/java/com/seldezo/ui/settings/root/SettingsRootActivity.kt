/*
 * Hosts the settings root screen. It takes SettingsRootViewModel from a factory, binds it to the
 * layout and shows the model's items in a divided vertical list through SettingsRootAdapter. Title
 * and item updates reach the activity through observers that call back into setTitle and the
 * adapter.
 */
package com.seldezo.ui.settings.root

import common.analytics.events.screens.trackScreen
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.beltator.shared.databinding.ActivitySettingsRootBinding
import com.seldezo.client.core.ServiceLocator
import com.seldezo.ui.ListUtils
import com.seldezo.ui.RecyclerViewEx
import com.seldezo.ui.SeldezoActivity
import androidx.recyclerview.widget.DividerItemDecoration
import net.beltator.R

class SettingsRootActivity : SeldezoActivity() {
    /**
     * Read by SettingsRootListObserver; only the activity assigns it, and it is null before
     * onCreate sets it and after onDestroy clears it.
     */
    internal var adapter: SettingsRootAdapter? = null
        private set

    private lateinit var model: SettingsRootViewModel

    override fun isWakeLockRequired() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = SettingsRootViewModelFactory()
        val model = ViewModelProvider(this, factory).get(SettingsRootViewModel::class.java)
        DataBindingUtil.setContentView<ActivitySettingsRootBinding>(this, R.layout.activity_settings_root)
            .also { it.model = model }
        this.model = model
        model.title.observe(this, SettingsRootTitleObserver(this))
        findViewById<RecyclerViewEx>(R.id.recyclerView).also { recyclerView ->
            val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            divider.setDrawable(ListUtils.getThemeDrawable(this, R.attr.listViewDialogDivider))
            recyclerView.addItemDecoration(divider)
        }
        findViewById<RecyclerViewEx>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(it.context)
        }
        // The adapter must exist before items is observed, because the list observer drops updates
        // while adapter is null.
        adapter = SettingsRootAdapter().also {
            findViewById<RecyclerViewEx>(R.id.recyclerView).adapter = it
        }
        model.items.observe(this, SettingsRootListObserver(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once cleared, any later list update becomes a no-op instead of touching a dead view.
        adapter = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, so returning from a sub-screen counts as another view of the
        // screen.
        ServiceLocator.getCallHandler().trackScreen("/Settings")
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
