package com.seldezo.ui.settings.history

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beltator.shared.databinding.ActivitySettingsHistoryBinding
import com.seldezo.client.core.MessageFormatter
import com.seldezo.ui.BaseDialogController
import com.seldezo.ui.settings.SettingsActivity
import net.beltator.R

/**
 * History settings (opened from the settings list and the menu): how long history is kept, the
 * voice message and image limits, and clearing it. A choice that deletes history already kept is
 * applied only after the user confirms a warning.
 */
class SettingsHistoryActivity : SettingsActivity() {
    private lateinit var model: SettingsHistoryViewModel
    private lateinit var durationSwitch: DurationSwitch
    private lateinit var imageLimitSwitch: ImageLimitSwitch
    private lateinit var rows: List<HistoryRow>
    private val adapter = RowAdapter()

    val locale: MessageFormatter
        get() = model.locale

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this, SettingsHistoryViewModel.Factory()).get(SettingsHistoryViewModel::class.java)
        val binding = DataBindingUtil.setContentView<ActivitySettingsHistoryBinding>(this, R.layout.activity_settings_history)
        binding.setModel(model)
        title = locale.formatName("options_history")
        durationSwitch = DurationSwitch(this)
        imageLimitSwitch = ImageLimitSwitch(this)
        rows = listOf(durationSwitch, VoiceSizeRow(this), imageLimitSwitch, ClearHistoryRow(this))
        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter
        model.onChanged = { runOnUiThread { refreshList() } }
        checkAvailability()
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onDestroy() {
        model.onChanged = null
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Without storage access history cannot be kept: the permission is asked for while it still
     * can be (not refused for good), otherwise the user is told.
     */
    private fun checkAvailability() {
        when (model.availability) {
            HistoryAvailability.AVAILABLE -> Unit
            HistoryAvailability.NO_STORAGE_PERMISSION ->
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE)
            else -> NoStorageAlert(this, locale).showAlert()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE) {
            refreshList()
        }
    }

    fun refreshList() {
        adapter.items = rows.filter { it !is ClearHistoryRow || model.environment.hasStorageAccess() }
    }

    /**
     * The retention choices, the current one checked.
     */
    fun showHistoryOptions() {
        val options = SettingsHistoryViewModel.OPTIONS
        val labels = options.map { it.getLabel(locale) }.toTypedArray<CharSequence>()
        val checked = options.indexOfFirst { it.value == model.retention }
        val choose = SetRetentionReference(this)
        AlertDialog.Builder(this)
            .setTitle(durationSwitch.getTitle())
            .setSingleChoiceItems(labels, checked) { dialog, which ->
                dialog.dismiss()
                choose.invoke(options[which].value)
            }
            .setNegativeButton(locale.formatName("button_cancel"), null)
            .show()
    }

    /**
     * A list of values to pick one from, the current one checked.
     */
    fun showChoices(title: String?, values: IntArray, current: Int, choose: (Int) -> Unit) {
        val labels = values.map { it.toString() }.toTypedArray<CharSequence>()
        AlertDialog.Builder(this)
            .setTitle(title)
            .setSingleChoiceItems(labels, values.indexOf(current)) { dialog, which ->
                dialog.dismiss()
                choose(values[which])
            }
            .setNegativeButton(locale.formatName("button_cancel"), null)
            .show()
    }

    fun attemptSetRetention(value: Int) {
        val warning = model.warningFor(value)
        if (warning == null) {
            model.setRetention(value)
            refreshList()
            return
        }
        model.setPendingDuration(value)
        showWarning(warning.getDetail(locale), warning.getWarning(locale), 2, durationSwitch)
    }

    fun attemptSetImageSize(value: Int) {
        if (!model.imageLimitDeletes(value)) {
            model.setImageSize(value)
            refreshList()
            return
        }
        model.setPendingImageLimit(value)
        showWarning(imageLimitSwitch.getTitle(), locale.formatName("options_history_image_size_warning"), 0, imageLimitSwitch)
    }

    fun attemptSetVoiceSize(value: Int) {
        model.setVoiceSize(value)
        refreshList()
    }

    /**
     * OK applies the pending change (kind), Cancel (kind + 1) drops it; either way the row shows the
     * value then in force.
     */
    private fun showWarning(title: String?, text: String?, kind: Int, row: HistoryRow) {
        val dialog = BaseDialogController(false, true, true)
        dialog.setMessage(text)
        dialog.createDialog(this, title, null, isLightTheme())
        dialog.setPositiveButton(locale.formatName("button_ok"), HistoryDialogClickListener(kind, this, row))
        dialog.setNegativeButton(locale.formatName("button_cancel"), HistoryDialogClickListener(kind + 1, this, row))
        dialog.show()
    }

    private class RowHolder(view: View) : RecyclerView.ViewHolder(view)

    private class RowAdapter : RecyclerView.Adapter<RowHolder>() {
        var items: List<HistoryRow> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_item, parent, false))

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val row = items[position]
            val layout = holder.itemView as ViewGroup
            (layout.getChildAt(0) as TextView).text = row.getTitle()
            val summary = layout.getChildAt(1) as TextView
            summary.text = row.getSummary()
            summary.visibility = if (row.getSummary().isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener(row.getClickListener())
        }
    }

    companion object {
        private const val REQUEST_STORAGE = 1

        @JvmStatic
        fun getModel(activity: SettingsHistoryActivity): SettingsHistoryViewModel = activity.model

        @JvmStatic
        fun refresh(activity: SettingsHistoryActivity) {
            activity.refreshList()
        }
    }
}
