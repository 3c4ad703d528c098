/*
 * Lets the user view and edit one PTT button, looked up by the "buttonId" intent extra. The
 * button's handler type decides which widgets are shown. onCreate binds the views and installs
 * listeners that write each change straight back, either to the button (saved through the channel
 * manager) or to the shared config. refreshUi rebuilds the visible controls whenever the activity
 * resumes, refreshes, gets a matching event or sees a change in a Bluetooth LE button. Picking a
 * contact opens a separate picker activity; the slot being edited is kept in selectedContactIndex
 * so that onActivityResult can store the chosen contact in it.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seldezo.client.core.events.Event;
import app.contacts.Contact;
import app.contacts.ContactList;
import app.contacts.Channel;
import lib.core.strings.LocalizedStrings;
import lib.core.util.StringCompare;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.ButtonMode;
import com.seldezo.platform.buttons.ButtonsManager;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ConfigItem;
import com.seldezo.client.core.emergency.ExitHandler;
import com.seldezo.core.buttons.ButtonListener;
import com.seldezo.core.buttons.ButtonMonitor;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;
import com.seldezo.platform.buttons.BleChannel;
import com.seldezo.platform.buttons.BluetoothChannel;
import com.seldezo.platform.buttons.ContactChannel;
import com.seldezo.platform.buttons.KeyActionChannel;
import com.seldezo.platform.buttons.PttChannel;
import com.seldezo.platform.buttons.VoxChannel;
import com.seldezo.pttbuttons.BleButtonConnection;
import com.seldezo.pttbuttons.BluetoothButtonConnection;
import com.seldezo.pttbuttons.ButtonType;
import com.seldezo.sdk.Activity;
import com.seldezo.sdk.ContactSection;

import net.beltator.R;

import java.text.NumberFormat;

/**
 * Listens for hardware button updates through ButtonListener while resumed, and receives app
 * events through the base activity's onEvent. Each control writes its change at once, so there is
 * no separate save step.
 */
public class PttButtonConfigureActivity extends SeldezoActivity implements ButtonListener {
    /**
     * Channel manager used both to look up the edited button and to save or remove it. refreshUi
     * fetches it again on each pass.
     */
    ButtonsManager buttonManager;
    private ConfigItem settings;
    /**
     * The button being edited. refreshUi may swap it for a ContactChannel wrapper, or unwrap it
     * back to its base channel, depending on whether an emergency contact exists.
     */
    PttButton pttButton;
    /**
     * Id of the signed-in user; contact slots on the button are read and written per user through
     * this id.
     */
    private String currentUserId;

    /**
     * Picker tab returned by the last contact pick ("TAB" extra). It becomes the default tab the
     * next time the picker opens.
     */
    private String lastContactTab;

    private TextView configureModeTitle;
    private Spinner configureModeSpinner;
    private TextView buttonTypeTitle;
    private TextView buttonConnectionText;
    private TextView buttonRssiText;
    private TextView buttonBatteryText;
    private TextView contactText;
    private TextView contactText2;
    private TextView contactText3;
    private Spinner buttonContactSpinner;
    private TextView contactLockedText;
    Spinner buttonContactSpinner2;
    private TextView contactLockedText2;
    Spinner buttonContactSpinner3;
    private TextView contactLockedText3;
    private CheckBox backgroundRemoteControlCheckBox;
    private CheckBox voxShowCheckBox;
    private CheckBox voxKeepEnabledCheckBox;
    private TextView sensitivityTitle;
    private TextView sensitivityValueText;
    private SeekBar sensitivitySeekBar;
    private TextView voiceTailoringTitle;
    private TextView voiceTailoringValueText;
    private SeekBar voiceTailoringSeekBar;
    private TextView activationTimeTitle;
    private Spinner activationTimeSpinner;
    private TextView deactivationTimeTitle;
    private Spinner deactivationTimeSpinner;
    private ConstrainedButton buttonDeleteView;
    private RadioGroup buttonTypeOptions;
    private RadioButton buttonType1Radio;
    private RadioButton buttonType2Radio;

    /**
     * Contact slot (0, 1 or 2) whose spinner was last used, or -1 before any use. onActivityResult
     * ignores results while it is still -1.
     */
    private int selectedContactIndex = -1;

    /**
     * Binds the views and gives up with finish() if the layout, a required view, the intent, the
     * session or the button is missing. It then installs the listeners and loads the two VOX
     * slider positions from config.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppServices.getConfig();

        // Inflating the layout can throw; the error is logged and the activity closes instead of
        // crashing.
        try {
            setContentView(R.layout.activity_ptt_button_configure);
        } catch (Throwable e) {
            AppServices.getLog().error("Can't start ptt button configure activity", e);
            finish();
            return;
        }

        configureModeTitle = findViewById(R.id.configureModeTitle);
        configureModeSpinner = findViewById(R.id.configureModeSpinner);
        buttonTypeTitle = findViewById(R.id.buttonTypeTitle);
        buttonConnectionText = findViewById(R.id.buttonConnectionTextView);
        buttonRssiText = findViewById(R.id.buttonRSSITextView);
        buttonBatteryText = findViewById(R.id.buttonBatteryLevelTextView);
        contactText = findViewById(R.id.contactTextView);
        contactText2 = findViewById(R.id.contactTextView2);
        contactText3 = findViewById(R.id.contactTextView3);
        buttonContactSpinner = findViewById(R.id.buttonContactSpinner);
        contactLockedText = findViewById(R.id.contactLockedTextView);
        buttonContactSpinner2 = findViewById(R.id.buttonContactSpinner2);
        contactLockedText2 = findViewById(R.id.contactLockedTextView2);
        buttonContactSpinner3 = findViewById(R.id.buttonContactSpinner3);
        contactLockedText3 = findViewById(R.id.contactLockedTextView3);
        backgroundRemoteControlCheckBox = findViewById(R.id.backgroundRemoteControlCheckBox);
        voxShowCheckBox = findViewById(R.id.showCheckBox);
        sensitivityTitle = findViewById(R.id.sensitivityTextView);
        sensitivityValueText = findViewById(R.id.sensitivityValueTextView);
        sensitivitySeekBar = findViewById(R.id.sensitivitySeekBar);
        voiceTailoringTitle = findViewById(R.id.voiceTailoringTextView);
        voiceTailoringValueText = findViewById(R.id.voiceTailoringValueTextView);
        voiceTailoringSeekBar = findViewById(R.id.voiceTailoringSeekBar);
        activationTimeTitle = findViewById(R.id.activationTimeTextView);
        activationTimeSpinner = findViewById(R.id.activationTimeSpinner);
        deactivationTimeTitle = findViewById(R.id.deactivationTimeTextView);
        deactivationTimeSpinner = findViewById(R.id.deactivationTimeSpinner);
        buttonDeleteView = findViewById(R.id.buttonDelete);
        buttonTypeOptions = findViewById(R.id.buttonTypeOptions);
        buttonType1Radio = findViewById(R.id.buttonType1);
        buttonType2Radio = findViewById(R.id.buttonType2);

        //noinspection ConstantConditions
        if ((configureModeTitle == null)
                || (configureModeSpinner == null)
                || (buttonTypeTitle == null)
                || (buttonConnectionText == null)
                || (buttonRssiText == null)
                || (buttonBatteryText == null)
                || (contactText == null)
                || (contactText2 == null)
                || (buttonContactSpinner == null)
                || (buttonContactSpinner2 == null)
                || (backgroundRemoteControlCheckBox == null)
                || (voxShowCheckBox == null)
                || (sensitivityTitle == null)
                || (sensitivityValueText == null)
                || (sensitivitySeekBar == null)
                || (voiceTailoringTitle == null)
                || (voiceTailoringValueText == null)
                || (voiceTailoringSeekBar == null)
                || (activationTimeTitle == null)
                || (activationTimeSpinner == null)
                || (deactivationTimeTitle == null)
                || (deactivationTimeSpinner == null)
                || (buttonDeleteView == null)) {
            // Reached when one of the listed views was not found in the layout; the activity
            // closes rather than fail later on a null view.
            AppServices.getLog().warn("Can't start ptt button configure activity (can't find a control)");
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            AppServices.getLog().warn("Can't start ptt button configure activity #1");
            finish();
            return;
        }

        // Restores the contact slot being edited, so a pick result that arrives after this
        // activity is recreated still goes to the right slot.
        if (savedInstanceState != null) {
            selectedContactIndex = savedInstanceState.getInt("contactIndex", selectedContactIndex);
        }

        // A null session means the app has not finished starting, so there is no user or button
        // list to work with yet.
        final ClientSession session = AppServices.getSession();
        if (session == null) {
            AppServices.getLog().warn("Can't start ptt button configure activity: app is still starting");
            finish();
            return;
        }

        // The button id comes from the "buttonId" extra; an unknown id closes the activity.
        buttonManager = AppServices.getChannelManager();
        currentUserId = session.getCurrentUser().getId();
        String id = intent.getStringExtra("buttonId");
        pttButton = buttonManager.findChannelById(id);
        if (pttButton == null) {
            AppServices.getLog().warn("Can't start ptt button configure activity #2");
            finish();
            return;
        }

        // Maps the selected list position to a ButtonMode value and saves the button only when the
        // mode really changed. Programmatic selections from setupActionTypeSpinner therefore do
        // not save again.
        configureModeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The list has no entry for this mode value, so any position at or above it is
                // moved up by one. setupActionTypeSpinner moves the DISABLED value down by one
                // when choosing what to show.
                if (position == ButtonMode.SPECIAL.getValue()) {
                    ++position;
                }

                int actionType = pttButton.getMode().getValue();
                if (actionType != position) {
                    pttButton.setMode(ButtonMode.fromValue(position));
                    buttonManager.saveChannel(pttButton);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Each of the three contact spinners passes its own slot index (0, 1, 2) so
        // onContactSelected edits the right slot.
        buttonContactSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onContactSelected(PttButtonConfigureActivity.this, buttonContactSpinner, position, 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        buttonContactSpinner2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onContactSelected(PttButtonConfigureActivity.this, buttonContactSpinner2, position, 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        buttonContactSpinner3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onContactSelected(PttButtonConfigureActivity.this, buttonContactSpinner3, position, 2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        backgroundRemoteControlCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (pttButton.isCompareNameAsId() != isChecked) {
                pttButton.setActive(isChecked);
                buttonManager.saveChannel(pttButton);
            }
        });

        // Only a VOX button reacts. Checked sets HOLD_TO_TALK and unchecked sets TOGGLE, and the
        // button is saved.
        voxShowCheckBox.setOnCheckedChangeListener((buttonView, isChecked1) -> {
            if (pttButton.getHandler() != ButtonType.Vox) {
                return;
            }

            pttButton.setMode(isChecked1 ? ButtonMode.HOLD_TO_TALK : ButtonMode.TOGGLE);
            buttonManager.saveChannel(pttButton);
        });

        voxKeepEnabledCheckBox = findViewById(R.id.keepEnabledCheckBox);
        // The handler guard makes the VoxChannel cast below valid; for other buttons the toggle
        // does nothing.
        voxKeepEnabledCheckBox.setOnCheckedChangeListener((buttonView, isChecked1) -> {
            if (pttButton.getHandler() != ButtonType.Vox) {
                return;
            }

            ((VoxChannel) pttButton).setKeepEnabled(isChecked1);
            buttonManager.saveChannel(pttButton);
        });

        // Both VOX sliders and both VOX time spinners store their values in this shared config,
        // not on the button.
        final ConfigItem config = settings;
        // Four levels, 0 to 3, matching the four labels in updateSensitivityLabel.
        sensitivitySeekBar.setMax(3);
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSensitivityLabel(progress);
                // Also runs when setProgress below changes the value programmatically, writing
                // back the value just read.
                config.setInt("voxSensitivity", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The label is set explicitly as well, because SeekBar does not call the listener when the
        // progress stays at its current value (for example 0).
        int progress = config.getInt("voxSensitivity");
        sensitivitySeekBar.setProgress(progress);
        updateSensitivityLabel(progress);

        // Same 0 to 3 scale and write-through pattern as the sensitivity slider, under the
        // "voxVoiceTailoring" key.
        voiceTailoringSeekBar.setMax(3);
        voiceTailoringSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateVoiceTailoringLabel(progress);
                config.setInt("voxVoiceTailoring", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        progress = config.getInt("voxVoiceTailoring");
        voiceTailoringSeekBar.setProgress(progress);
        updateVoiceTailoringLabel(progress);

        activationTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions map to multiples of 100: position 7 stores 700.
                // setupVoxTimeSpinner reverses this by dividing by 100.
                config.setInt("voxActivationTime", position * 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        deactivationTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position-times-100 mapping, stored under the "voxDectivationTime" key that
                // refreshUi reads back.
                config.setInt("voxDectivationTime", position * 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * On a refresh start the controls are rebuilt and the window title is set again from the
     * button's display name.
     */
    @Override
    protected void onRefreshStart() {
        refreshUi();
        updateTitle();
    }

    /**
     * The listed event types trigger a full rebuild of the controls; all other events go to the
     * base class only.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        switch (event.getType()) {
            case 7:
            case 72:
            case 100:
            case 118:
                refreshUi();
                break;
        }
    }

    /**
     * Only changes to this same button refresh the screen, and only when it is a Bluetooth LE
     * button, whose connection, RSSI and battery lines depend on the monitor.
     */
    @Override
    public void onPttButtonChanged(String buttonId) {
        if (pttButton == null) {
            return;
        }
        if ((pttButton.getHandler() == ButtonType.BluetoothLe) && (buttonId.equals(pttButton.getId()))) {
            refreshUi();
        }
    }

    /**
     * Handles the result of the contact picker started by onContactSelected with request code 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // The returned tab is kept even when the pick was cancelled, so the picker reopens on the
        // tab the user last used.
        lastContactTab = data.getStringExtra("TAB");
        // Needs a slot chosen earlier, the picker's request code and a successful result; anything
        // else is ignored.
        if ((selectedContactIndex < 0) || (requestCode != 0) || (resultCode != RESULT_OK)) {
            return;
        }

        String contactName = data.getStringExtra("CONTACT_NAME");
        int contactType = data.getIntExtra("CONTACT_TYPE", 0);
        if (TextUtils.isEmpty(contactName)) {
            return;
        }

        // The picker returns a name and type, not an id, so the contact is looked up again. An
        // unknown contact leaves the slot unchanged.
        Contact contact = ClientProvider.getClient().getContactRepository().findByNameAndType(contactName, contactType);
        if (contact == null) {
            return;
        }

        // Stores the contact id in the chosen slot for the current user and saves at once. The
        // listeners installed in onCreate never refresh the screen themselves; the spinner shows
        // the new contact only after the next refreshUi, such as on resume.
        pttButton.putValue(selectedContactIndex, ClientProvider.getClient().getCurrentUser().getId(), contact.getId());
        buttonManager.saveChannel(pttButton);
    }

    /**
     * Saves the slot being edited so it survives recreation while the picker is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("contactIndex", selectedContactIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            selectedContactIndex = savedInstanceState.getInt("contactIndex", selectedContactIndex);
        }
    }

    /**
     * Registers with the button monitor only while in the foreground; onPause removes the same
     * listener. Then it rebuilds the UI with current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().track("/Settings/PTTButtonConfigure", null);

        ButtonMonitor bm = AppServices.getButtonMonitor();
        if (bm != null) {
            bm.addListener(this);
        }

        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();

        ButtonMonitor bm = AppServices.getButtonMonitor();
        if (bm != null) {
            bm.removeListener(this);
        }
    }

    /**
     * Drops this activity's event hub registration so it stops getting events after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHub.unregister(this);
    }

    /**
     * The toolbar home arrow closes the screen; other items are left to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Fills the first two contact spinners without titles or locked labels, then hides the mode,
     * type, connection, battery, RSSI and background control rows.
     */
    private void hideContactControls() {
        populateContactSpinner(buttonContactSpinner, pttButton.getValue(0, currentUserId), null, null);
        populateContactSpinner(buttonContactSpinner2, pttButton.getValue(1, currentUserId), null, null);

        configureModeTitle.setVisibility(View.GONE);
        configureModeSpinner.setVisibility(View.GONE);
        buttonTypeTitle.setVisibility(View.GONE);
        buttonConnectionText.setVisibility(View.GONE);
        buttonBatteryText.setVisibility(View.GONE);
        buttonRssiText.setVisibility(View.GONE);
        backgroundRemoteControlCheckBox.setVisibility(View.GONE);
    }

    /**
     * Sets up the second and third contact slots of a Bluetooth button. A slot shows the emergency
     * contact as a locked label instead of a spinner when SOS is enabled and that contact cannot
     * be edited.
     */
    private void setupExtraContacts() {
        int count = pttButton.countEnabled();

        ExitHandler exitHandler = ClientProvider.getClient().getExitHandler();
        Channel emergencyContact = exitHandler.getEmergencyContact();

        if (count >= 2) {
            // For the second slot the locked emergency contact applies only when exactly two slots
            // are enabled. With three slots, the second one stays a normal spinner and the third
            // gets the emergency contact.
            if ((count == 2) && exitHandler.isSosEnabled() && (emergencyContact != null) && !emergencyContact.isEditable()) {
                showEmergencyContact(buttonContactSpinner2, contactText2, contactLockedText2, emergencyContact);
            } else {
                populateContactSpinner(buttonContactSpinner2, pttButton.getValue(1, currentUserId), contactText2, contactLockedText2);
            }
        }

        if (count >= 3) {
            if (exitHandler.isSosEnabled() && (emergencyContact != null) && !emergencyContact.isEditable()) {
                showEmergencyContact(buttonContactSpinner3, contactText3, contactLockedText3, emergencyContact);
            } else {
                populateContactSpinner(buttonContactSpinner3, pttButton.getValue(2, currentUserId), contactText3, contactLockedText3);
            }
        }
    }

    /**
     * Builds a spinner whose items are the current contact (if the id resolves), then "none", then
     * "select". With a contact the last index is 2; without one it is 1. onContactSelected relies
     * on this layout.
     */
    private void populateContactSpinner(Spinner spinner, String contactId, TextView title, TextView label) {
        // Hides any locked label and clears the lock icon that showEmergencyContact may have set
        // on the same title, so the slot looks editable again.
        if (label != null) {
            label.setVisibility(View.GONE);
        }
        if (title != null) {
            title.setCompoundDrawables(null, null, null, null);
        }

        Contact contact = ClientProvider.getClient().getContactRepository().findById(contactId);

        LocalizedStrings ls = AppServices.getStrings();
        OptionsSpinnerAdapter adapter = new OptionsSpinnerAdapter(this, R.layout.spinner_view_item);
        adapter.setDropDownViewResource(R.layout.spinner_drop_item);
        // The contact entry shows its display name and a type label, and the adapter is styled
        // only in this case.
        if (contact != null) {
            String name = UiUtils.getDisplayName(contact);
            String status = UiUtils.getTypeLabel(contact.getType());
            adapter.add(new OptionsSpinnerAdapter.Item(name, status));
            adapter.setStyled(true);
        }

        adapter.add(ls.getString("advanced_button_contact_none"));
        adapter.add(ls.getString("advanced_button_contact_select"));

        spinner.setAdapter(adapter);
        // Always selects the first item, which is the current contact or "none". Because the
        // spinner's listener may fire for it, onContactSelected treats position 0 as a no-op.
        spinner.setSelection(0);
    }

    /**
     * Replaces a slot's spinner with a read-only label showing the emergency contact. The title
     * gets the emergency title text and a lock icon at its end.
     */
    private void showEmergencyContact(Spinner spinner, TextView title, TextView label, Contact contact) {
        label.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);

        title.setText(AppServices.getStrings().getString("advanced_button_emergency_contact_title"));
        label.setText(UiUtils.getDisplayName(contact));

        Drawable icon = LockedIconTextBuilder.getLockIcon(title);
        title.setCompoundDrawables(null, null, icon, null);
    }

    /**
     * Lists the action types for the mode spinner; "disabled" is offered only for pinned buttons.
     * Then it selects the entry that matches the stored mode value.
     */
    private void setupActionTypeSpinner(Spinner spinner, int actionType) {
        LocalizedStrings ls = AppServices.getStrings();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_view_item);
        adapter.setDropDownViewResource(R.layout.spinner_drop_item);
        adapter.add(ls.getString("advanced_key_action_type_ptt"));
        adapter.add(ls.getString("advanced_key_action_type_toggle"));
        if (pttButton.isPinned()) {
            adapter.add(ls.getString("advanced_key_action_type_disabled"));
        }
        // The DISABLED value is shifted down one position, the inverse of the shift in the mode
        // spinner listener in onCreate.
        if (actionType == ButtonMode.DISABLED.getValue()) {
            --actionType;
        }
        spinner.setAdapter(adapter);
        // A mode value of -1 falls back to the first entry.
        spinner.setSelection((actionType == -1) ? 0 : actionType);
    }

    /**
     * Fills a spinner with 21 entries, 0, 100, up to 2000, and selects the entry at the given
     * index. The caller passes a stored time divided by 100, so 700 selects entry 7.
     */
    private void setupVoxTimeSpinner(Spinner spinner, int time) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_view_item);
        adapter.setDropDownViewResource(R.layout.spinner_drop_item);
        for (int i = 0; i <= 20; ++i) {
            String item = Integer.toString(i * 100);
            adapter.add(item);
        }
        spinner.setAdapter(adapter);
        // -1 selects the first entry. Other values are used as the index directly, so a stored
        // time above 2000 would give an index past the 21 entries.
        spinner.setSelection((time == -1) ? 0 : time);
    }

    /**
     * Rebuilds every control from the current button and session. It first adjusts the emergency
     * contact wrapper, then sets the shared rows (delete button, contact slots and their titles),
     * then shows or hides type-specific rows by the button handler's ordinal. Some branches return
     * early, leaving the rest of that branch's controls as they were.
     */
    private void refreshUi() {
        if (pttButton == null) {
            return;
        }

        ClientSession session = AppServices.getSession();
        if (session == null) {
            return;
        }

        int contactCount = 0;
        boolean hasContacts = false;

        ExitHandler exitHandler = session.getExitHandler();
        Channel emergencyContact = exitHandler.getEmergencyContact();
        boolean hasEmergencyContact = (emergencyContact != null);
        // When an emergency contact exists, the button is replaced by a ContactChannel that wraps
        // it. If the factory returns null, the plain button is kept.
        if (hasEmergencyContact && !(pttButton instanceof ContactChannel)) {
            ContactChannel contactChannel = ContactChannel.Factory.create(pttButton, exitHandler.getEmergencyContact());
            if (contactChannel != null) {
                pttButton = contactChannel;
            }
        }
        // Without an emergency contact, any earlier wrapper is removed so the base channel is
        // edited directly.
        if (!hasEmergencyContact && (pttButton instanceof ContactChannel)) {
            pttButton = ((ContactChannel)pttButton).getBaseChannel();
        }

        updateTitle();

        // The manager and user id are fetched again, since the session may have changed since
        // onCreate.
        buttonManager = AppServices.getChannelManager();
        currentUserId = session.getCurrentUser().getId();

        LocalizedStrings ls = AppServices.getStrings();

        buttonDeleteView.setText(ls.getString("menu_button_delete"));

        backgroundRemoteControlCheckBox.setText(ls.getString("advanced_background_remote_control_enable"));

        // The delete button and its click handler are set only when isReadOnly is true; deleting
        // removes the channel and closes the screen.
        if (pttButton.isReadOnly()) {
            buttonDeleteView.setVisibility(View.VISIBLE);
            buttonDeleteView.setOnClickListener(v -> {
                buttonManager.removeChannel(pttButton);
                finish();
            });
        } else {
            buttonDeleteView.setVisibility(View.GONE);
        }

        // Contact slots are shown only for an enabled button while the session is online or
        // connecting. Otherwise contactCount stays 0 and every slot is hidden.
        hasContacts = pttButton.isEnabled() && (session.isOnline() || session.isConnecting());
        if (hasContacts) {
            contactCount = pttButton.countEnabled();
        }

        contactText.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        buttonContactSpinner.setVisibility(hasContacts ? View.VISIBLE : View.GONE);

        // Slot 2 appears from two enabled contacts and slot 3 from three. For example, a count of
        // 2 shows spinners 1 and 2 with the primary and secondary titles.
        buttonContactSpinner2.setVisibility((contactCount > 1) ? View.VISIBLE : View.GONE);
        contactText2.setVisibility((contactCount > 1) ? View.VISIBLE : View.GONE);

        buttonContactSpinner3.setVisibility((contactCount > 2) ? View.VISIBLE : View.GONE);
        contactText3.setVisibility((contactCount > 2) ? View.VISIBLE : View.GONE);

        if (contactCount == 2) {
            contactText.setText(ls.getString("advanced_button_primary_contact_title"));
            contactText2.setText(ls.getString("advanced_button_secondary_contact_title"));
        } else if (contactCount == 3) {
            contactText.setText(ls.getString("advanced_button_first_contact_title"));
            contactText2.setText(ls.getString("advanced_button_second_contact_title"));
            contactText3.setText(ls.getString("advanced_button_sos_contact_title"));
        } else if (hasContacts) {
            contactText.setText(ls.getString("advanced_button_contact_title"));
        }

        // Headset type options and the first slot's locked label are hidden by default; only the
        // headset branch and the ordinal 6 branch show them again.
        buttonTypeOptions.setVisibility(View.GONE);
        contactLockedText.setVisibility(View.GONE);

        // Cases are ButtonType ordinals
        switch (pttButton.getHandler().ordinal()) {
            // Ordinal 8 is handled as a classic Bluetooth button; the cast requires a
            // BluetoothChannel. It shows the contact slots and the connection state, and hides
            // battery and RSSI.
            case 8: {
                BluetoothChannel ch = (BluetoothChannel) pttButton;
                populateContactSpinner(buttonContactSpinner, pttButton.getValue(0, currentUserId), null, null);
                setupExtraContacts();

                configureModeTitle.setVisibility(View.GONE);
                configureModeSpinner.setVisibility(View.GONE);

                buttonBatteryText.setVisibility(View.GONE);
                buttonRssiText.setVisibility(View.GONE);

                backgroundRemoteControlCheckBox.setVisibility(View.GONE);
                buttonTypeTitle.setVisibility(View.VISIBLE);
                buttonConnectionText.setVisibility(View.VISIBLE);

                buttonTypeTitle.setText(ls.getString("configure_ptt_button_bluetooth"));

                String buttonId = ch.getId();
                // A connection object is built from the button id just to ask whether the device
                // is currently connected.
                BluetoothButtonConnection btConnection = new BluetoothButtonConnection(buttonId, AppServices.getButtonService());

                if (btConnection.isConnected()) {
                    buttonConnectionText.setText(ls.getString("configure_ptt_button_connected"));
                } else {
                    buttonConnectionText.setText(ls.getString("configure_ptt_button_disconnected"));
                }
                break;
            }
            // Ordinal 13 is handled as a Bluetooth LE button; the cast requires a BleChannel. RSSI
            // and battery are shown only while connected and only when the monitor has a value.
            case 13: {
                BleChannel ch = (BleChannel) pttButton;
                populateContactSpinner(buttonContactSpinner, pttButton.getValue(0, currentUserId), null, null);
                setupExtraContacts();

                configureModeTitle.setVisibility(View.GONE);
                configureModeSpinner.setVisibility(View.GONE);
                backgroundRemoteControlCheckBox.setVisibility(View.GONE);
                buttonTypeTitle.setVisibility(View.VISIBLE);
                buttonConnectionText.setVisibility(View.VISIBLE);

                BleButtonConnection connection = ch.getConnection();
                boolean connected = connection.isConnected();

                buttonTypeTitle.setText(ls.getString("configure_ptt_button_bluetooth_le"));
                if (connected) {
                    buttonConnectionText.setText(ls.getString("configure_ptt_button_connected"));
                } else {
                    buttonConnectionText.setText(ls.getString("configure_ptt_button_disconnected"));
                }

                if (connected) {
                    ButtonMonitor bm = AppServices.getButtonMonitor();
                    if (bm != null) {
                        Integer rssi = bm.getRssi(pttButton.getId());
                        Integer battery = bm.getBattery(pttButton.getId());
                        if (rssi != null) {
                            String s = ls.getString("configure_ptt_button_rssi");
                            // The localized RSSI text carries a "%value%" placeholder that is
                            // replaced with the locale-formatted number.
                            s = s.replace("%value%", NumberFormat.getInstance().format(rssi));
                            buttonRssiText.setText(s);
                            buttonRssiText.setVisibility(View.VISIBLE);
                        } else {
                            buttonRssiText.setVisibility(View.GONE);
                        }
                        if (battery != null) {
                            buttonBatteryText.setText(StringCompare.formatPercent(battery));
                            buttonBatteryText.setVisibility(View.VISIBLE);
                        } else {
                            buttonBatteryText.setVisibility(View.GONE);
                        }
                    } else {
                        buttonRssiText.setVisibility(View.GONE);
                        buttonBatteryText.setVisibility(View.GONE);
                    }
                } else {
                    buttonRssiText.setVisibility(View.GONE);
                    buttonBatteryText.setVisibility(View.GONE);
                }
                break;
            }
            // Ordinals 11 and 12 are the two headset handlers. The mode spinner is shown but
            // disabled, and two radio buttons switch between Headset2 and Headset3.
            case 11:
            case 12: {
                if (settings == null) {
                    return;
                }

                showKeyActionControls();

                configureModeSpinner.setEnabled(false);
                configureModeSpinner.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

                buttonTypeTitle.setVisibility(View.VISIBLE);
                buttonTypeTitle.setText(ls.getString("options_ptt_button_headset_type_selection"));

                buttonTypeOptions.setVisibility(View.VISIBLE);
                // The listener is removed before check() so that setting the current type from
                // code does not change the handler.
                buttonTypeOptions.setOnCheckedChangeListener(null);

                String s1 = ls.getString("options_ptt_button_headset_specialized_1");
                String s2 = ls.getString("options_ptt_button_headset_specialized_2");

                buttonType1Radio.setText(s1);
                buttonType2Radio.setText(s2);
                if (pttButton.getHandler() == ButtonType.Headset3) {
                    buttonTypeOptions.check(R.id.buttonType2);
                } else {
                    buttonTypeOptions.check(R.id.buttonType1);
                }

                // With restricted headset settings the radios are disabled and the method returns
                // before a listener is attached, so the type cannot be changed here.
                if (settings.getHeadsetSettings().isRestricted()) {
                    for (int i = 0, n = buttonTypeOptions.getChildCount(); i < n; ++i) {
                        buttonTypeOptions.getChildAt(i).setEnabled(false);
                    }
                    return;
                }

                for (int i = 0, n = buttonTypeOptions.getChildCount(); i < n; ++i) {
                    buttonTypeOptions.getChildAt(i).setEnabled(true);
                }

                // Switching the radio changes the handler on the button and updates the title.
                // This listener does not call saveChannel.
                buttonTypeOptions.setOnCheckedChangeListener((group, checkedId) -> {
                    pttButton.setHandler((checkedId == R.id.buttonType2) ? ButtonType.Headset3 : ButtonType.Headset2);
                    updateTitle();
                });
                break;
            }
            // Ordinal 7 shows the action type, two contact slots and the background control
            // checkbox. The key code row appears only for a PttChannel with a key code of 0 or
            // more.
            case 7: {
                configureModeTitle.setText(ls.getString("advanced_key_action_type"));
                setupActionTypeSpinner(configureModeSpinner, pttButton.getMode().getValue());

                populateContactSpinner(buttonContactSpinner, pttButton.getValue(0, currentUserId), null, null);
                populateContactSpinner(buttonContactSpinner2, pttButton.getValue(1, currentUserId), null, null);

                backgroundRemoteControlCheckBox.setChecked(pttButton.isCompareNameAsId());
                backgroundRemoteControlCheckBox.setVisibility(View.VISIBLE);

                // Buttons that are not a PttChannel get -1, which hides the key code row.
                int key = (pttButton instanceof PttChannel) ? ((PttChannel)pttButton).getKeyCode() : -1;
                buttonTypeTitle.setVisibility((key < 0) ? View.GONE : View.VISIBLE);
                buttonConnectionText.setVisibility((key < 0) ? View.GONE : View.VISIBLE);
                buttonBatteryText.setVisibility(View.GONE);
                buttonRssiText.setVisibility(View.GONE);

                if (key >= 0) {
                    buttonTypeTitle.setText(ls.getString("configure_ptt_button_keycode"));
                    buttonConnectionText.setText(NumberFormat.getInstance().format(key));
                }
                break;
            }
            // Ordinal 9 shows the same controls as ordinal 7 but never shows a key code row.
            case 9:
                configureModeTitle.setText(ls.getString("advanced_key_action_type"));
                setupActionTypeSpinner(configureModeSpinner, pttButton.getMode().getValue());

                populateContactSpinner(buttonContactSpinner, pttButton.getValue(0, currentUserId), null, null);
                populateContactSpinner(buttonContactSpinner2, pttButton.getValue(1, currentUserId), null, null);

                backgroundRemoteControlCheckBox.setChecked(pttButton.isCompareNameAsId());
                backgroundRemoteControlCheckBox.setVisibility(View.VISIBLE);

                buttonTypeTitle.setVisibility(View.GONE);
                buttonConnectionText.setVisibility(View.GONE);
                buttonBatteryText.setVisibility(View.GONE);
                buttonRssiText.setVisibility(View.GONE);
                break;
            // Ordinal 10 goes through showKeyActionControls, which casts the button to
            // KeyActionChannel.
            case 10:
                showKeyActionControls();
                break;
            // Ordinal 0 shows only the screen key action type spinner and hides the type,
            // connection, battery, RSSI and background control rows.
            case 0:
                configureModeTitle.setText(ls.getString("advanced_screen_key_action_type"));
                setupActionTypeSpinner(configureModeSpinner, pttButton.getMode().getValue());
                buttonTypeTitle.setVisibility(View.GONE);
                buttonConnectionText.setVisibility(View.GONE);
                buttonBatteryText.setVisibility(View.GONE);
                buttonRssiText.setVisibility(View.GONE);
                backgroundRemoteControlCheckBox.setVisibility(View.GONE);
                break;
            // Ordinal 6 shows the emergency contact as a locked label together with the trigger
            // delay. Without an emergency contact it returns before changing these rows.
            case 6: {
                if (settings == null) {
                    return;
                }

                Channel ec = ClientProvider.getClient().getExitHandler().getEmergencyContact();
                if (ec == null) {
                    return;
                }

                contactLockedText.setVisibility(View.VISIBLE);
                buttonContactSpinner.setVisibility(View.GONE);
                contactLockedText.setText(UiUtils.getDisplayName(ec));

                backgroundRemoteControlCheckBox.setVisibility(View.GONE);

                configureModeTitle.setVisibility(View.GONE);
                configureModeSpinner.setVisibility(View.GONE);

                buttonTypeTitle.setVisibility(View.VISIBLE);
                buttonTypeTitle.setText(ls.getString("advanced_key_trigger_delay"));

                buttonConnectionText.setVisibility(View.VISIBLE);
                // The trigger delay setting is read as a Number and formatted as a delay text.
                buttonConnectionText.setText(ls.formatDelay(((Number) settings.getTriggerDelay().getValue()).longValue()));

                buttonBatteryText.setVisibility(View.GONE);
                buttonRssiText.setVisibility(View.GONE);
                break;
            }
            // Ordinals 14 to 17 all just fill the first two contact slots and hide the other rows.
            case 14:
                hideContactControls();
                break;
            case 15:
                hideContactControls();
                break;
            case 16:
                hideContactControls();
                break;
            case 17:
                hideContactControls();
                break;
            // Ordinal 19 is the VOX button; the cast requires a VoxChannel. It shows the show and
            // keep-enabled checkboxes, both sliders and both time spinners, and hides the mode and
            // device rows.
            case 19: {
                if (settings == null) {
                    return;
                }

                VoxChannel ch = (VoxChannel) pttButton;
                buttonTypeTitle.setVisibility(View.VISIBLE);
                buttonTypeTitle.setText(ls.getString("configure_ptt_button_vox"));

                voxShowCheckBox.setVisibility(View.VISIBLE);
                voxShowCheckBox.setChecked(ch.isShown());
                voxShowCheckBox.setText(ls.getString("configure_ptt_button_vox_show"));

                voxKeepEnabledCheckBox.setVisibility(View.VISIBLE);
                voxKeepEnabledCheckBox.setChecked(ch.isKeepEnabled());
                voxKeepEnabledCheckBox.setText(ls.getString("configure_ptt_button_vox_keep_enabled"));

                voiceTailoringTitle.setVisibility(View.VISIBLE);
                voiceTailoringTitle.setText(ls.getString("configure_ptt_button_vox_voice_tailoring"));
                voiceTailoringSeekBar.setVisibility(View.VISIBLE);
                voiceTailoringValueText.setVisibility(View.VISIBLE);

                sensitivityTitle.setVisibility(View.VISIBLE);
                sensitivityTitle.setText(ls.getString("configure_ptt_button_vox_sensitivity"));
                sensitivitySeekBar.setVisibility(View.VISIBLE);
                sensitivityValueText.setVisibility(View.VISIBLE);

                // Stored times are turned back into spinner indexes: 700 becomes 7, while 0 and
                // negative values are passed unchanged.
                int activationTime = settings.getInt("voxActivationTime");
                setupVoxTimeSpinner(activationTimeSpinner, (activationTime > 0) ? (activationTime / 100) : activationTime);
                int deactivationTime = settings.getInt("voxDectivationTime");
                setupVoxTimeSpinner(deactivationTimeSpinner, (deactivationTime > 0) ? (deactivationTime / 100) : deactivationTime);
                activationTimeTitle.setVisibility(View.VISIBLE);
                activationTimeTitle.setText(ls.getString("configure_ptt_button_vox_activation_time"));
                activationTimeSpinner.setVisibility(View.VISIBLE);
                deactivationTimeTitle.setVisibility(View.VISIBLE);
                deactivationTimeTitle.setText(ls.getString("configure_ptt_button_vox_deactivation_time"));
                deactivationTimeSpinner.setVisibility(View.VISIBLE);

                configureModeTitle.setVisibility(View.GONE);
                configureModeSpinner.setVisibility(View.GONE);
                buttonConnectionText.setVisibility(View.GONE);
                buttonBatteryText.setVisibility(View.GONE);
                buttonRssiText.setVisibility(View.GONE);
                backgroundRemoteControlCheckBox.setVisibility(View.GONE);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the sensitivity text for slider levels 0 to 3. Any other value looks up an empty key.
     */
    void updateSensitivityLabel(int progress) {
        LocalizedStrings ls = AppServices.getStrings();
        String label = "";
        switch (progress) {
            case 0:
                label = "vox_sensitivity_low";
                break;
            case 1:
                label = "vox_sensitivity_moderate";
                break;
            case 2:
                label = "vox_sensitivity_high";
                break;
            case 3:
                label = "vox_sensitivity_extreme";
                break;
        }
        sensitivityValueText.setText(ls.getString(label));
    }

    /**
     * Sets the voice tailoring text for slider levels 0 to 3, with the same empty key for other
     * values.
     */
    void updateVoiceTailoringLabel(int progress) {
        LocalizedStrings ls = AppServices.getStrings();
        String label = "";
        switch (progress) {
            case 0:
                label = "vox_voice_tailoring_low";
                break;
            case 1:
                label = "vox_voice_tailoring_moderate";
                break;
            case 2:
                label = "vox_voice_tailoring_high";
                break;
            case 3:
                label = "vox_voice_tailoring_extreme";
                break;
        }
        voiceTailoringValueText.setText(ls.getString(label));
    }

    /**
     * Gives the picker's name for each of the three supported sections and null for any other
     * section.
     */
    private static String tabNameFor(ContactSection tab) {
        switch (tab) {
            case CHANNELS:
                return "CHANNELS";
            case USERS:
                return "USERS";
            case RECENTS:
                return "RECENTS";
            default:
                return null;
        }
    }

    /**
     * Uses the button's display name as the window title; it does nothing before a button is
     * loaded.
     */
    private void updateTitle() {
        if (pttButton == null) {
            return;
        }

        String name = pttButton.getDisplayName();
        setTitle(name);
    }

    /**
     * Handles a pick in one contact slot. With a contact already set, position 1 ("none") clears
     * the slot. The last position ("select") opens the picker, whose result comes back through
     * onActivityResult. Any other position, including the 0 chosen by populateContactSpinner, does
     * nothing.
     */
    static void onContactSelected(PttButtonConfigureActivity activity, Spinner spinner, int position, int index) {
        ContactSection[] tabList = new ContactSection[] { ContactSection.RECENTS, ContactSection.USERS, ContactSection.CHANNELS };

        // The slot is recorded before any action, so onActivityResult knows which slot the picked
        // contact belongs to.
        activity.selectedContactIndex = index;
        ClientSession session = ClientProvider.getClient();
        String currentUserId = session.getCurrentUser().getId();

        // Example: with a contact in slot 0 the items are contact, none, select, so position 1
        // clears it. Without a contact the items are none and select, and position 1 is the last
        // one, so it opens the picker instead.
        if ((activity.pttButton.getValue(index, activity.currentUserId) != null) && (position == 1)) {
            activity.pttButton.removeValue(index, currentUserId);
            activity.buttonManager.saveChannel(activity.pttButton);
        } else if (position == (spinner.getAdapter().getCount() - 1)) {
            try {
                Intent intent = new Intent(activity, Activity.class);
                intent.setAction(Intent.ACTION_PICK);

                // With no remembered tab, the picker starts on USERS. If no contact is online, it
                // starts on CHANNELS when channels exist, or on RECENTS when recents exist.
                String defaultTab = activity.lastContactTab;
                if (TextUtils.isEmpty(defaultTab)) {
                    defaultTab = tabNameFor(ContactSection.USERS);
                    ContactList contactRepository = session.getContactRepository();
                    if (contactRepository.getOnlineCount() == 0) {
                        if (contactRepository.getChannelCount() > 0) {
                            defaultTab = tabNameFor(ContactSection.CHANNELS);
                        } else if (session.getRecents().hasItems()){
                            defaultTab = tabNameFor(ContactSection.RECENTS);
                        }
                    }
                }

                // Joins the non-null section names in list order into "RECENTS,USERS,CHANNELS", or
                // an empty string if none are left.
                StringBuilder sb = null;
                for (ContactSection tab : tabList) {
                    final String s = tabNameFor(tab);
                    if (s != null) {
                        if (sb == null) {
                            sb = new StringBuilder(s);
                        } else {
                            sb.append(",");
                            sb.append(s);
                        }
                    }
                }

                intent.putExtra("TABS", (sb != null) ? sb.toString() : "");
                intent.putExtra("TAB", defaultTab);
                intent.putExtra("THEME", "SELDEZO");
                intent.putExtra("configuringButton", true);
                // Request code 0 is the one onActivityResult accepts. Any failure while starting
                // the picker is swallowed, leaving the slot unchanged.
                activity.startActivityForResult(intent, 0);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Shows the action type spinner with the KeyActionChannel's action type, two contact slots and
     * the background control checkbox, and hides the device rows. The cast requires the button to
     * be a KeyActionChannel.
     */
    private void showKeyActionControls() {
        LocalizedStrings ls = AppServices.getStrings();
        KeyActionChannel channel = (KeyActionChannel) pttButton;
        configureModeTitle.setText(ls.getString("advanced_key_action_type"));
        setupActionTypeSpinner(configureModeSpinner, channel.getActionType().getValue());
        configureModeTitle.setVisibility(View.VISIBLE);
        configureModeSpinner.setVisibility(View.VISIBLE);

        populateContactSpinner(buttonContactSpinner, pttButton.getValue(0, currentUserId), null, null);
        populateContactSpinner(buttonContactSpinner2, pttButton.getValue(1, currentUserId), null, null);

        backgroundRemoteControlCheckBox.setChecked(pttButton.isCompareNameAsId());
        backgroundRemoteControlCheckBox.setVisibility(View.VISIBLE);

        buttonTypeTitle.setVisibility(View.GONE);
        buttonConnectionText.setVisibility(View.GONE);
        buttonBatteryText.setVisibility(View.GONE);
        buttonRssiText.setVisibility(View.GONE);
    }
}
