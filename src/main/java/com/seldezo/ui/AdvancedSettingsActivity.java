/*
 * Shows and edits the call-setup, networking, TLS and analytics settings. onCreate loads the
 * layout and finds every control, closing if any is missing, then sets the labels and binds each
 * control to its setting. Event type 100 repeats the binding without overwriting unlocked edits.
 * Settings are written back only in onPause when the activity is finishing, skipping locked ones.
 * A connection restart is queued on the client's worker when a keep-alive, TCP-only or TLS value
 * has changed.
 */
package com.seldezo.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;

import com.seldezo.client.core.LicenseInfo;
import com.seldezo.platform.AppServices;

import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.AppSettings;
import lib.common.observable.ConfigObservableValue;
import lib.common.observable.ObservableValue;
import lib.core.strings.LocalizedStrings;

import net.beltator.R;

public class AdvancedSettingsActivity extends SeldezoActivity {

	/**
	 * Keep-alive choices in seconds; a spinner position indexes this array, and the stored setting
	 * holds seconds.
	 */
	private final static int[] KEEP_ALIVE_SECONDS = new int[] { 30, 50, 80, 110, 140, 230, 290, 590 };
	private final static int KEEP_ALIVE_SECONDS_COUNT = KEEP_ALIVE_SECONDS.length;
	
	private CheckBox asyncCheck;
	private CheckBox presetupCheck;
	private TextView mobileKeepAliveTitle;
	private Spinner mobileKeepAlive;
	private CheckBox mobileTcpOnly;
	private TextView wifiKeepAliveTitle;
	private Spinner wifiKeepAlive;
	private CheckBox wifiTcpOnly;	
	private CheckBox tlsCheck;
	private CheckBox analyticsCheck;
	private com.seldezo.client.core.AppSettings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = AppServices.getSettings();
		try {
			setContentView(R.layout.activity_advanced_settings);
		}
		catch (Throwable e) {
			AppServices.getLogger().logError("Can't start the advanced settings activity", e);
			finish();
			return;
		}
		
		asyncCheck = (CheckBox)findViewById(R.id.call_setup_asynchronous);
		presetupCheck = (CheckBox)findViewById(R.id.call_setup_presetup);
		mobileKeepAliveTitle = (TextView)findViewById(R.id.advanced_keep_alive_mobile_title);
		mobileKeepAlive = (Spinner)findViewById(R.id.advanced_keep_alive_mobile);
		mobileTcpOnly = (CheckBox)findViewById(R.id.advanced_tcp_only_mobile);
		wifiKeepAliveTitle = (TextView)findViewById(R.id.advanced_keep_alive_wifi_title);
		wifiKeepAlive = (Spinner)findViewById(R.id.advanced_keep_alive_wifi);
		wifiTcpOnly = (CheckBox)findViewById(R.id.advanced_tcp_only_wifi);
		tlsCheck = (CheckBox)findViewById(R.id.advanced_tls);
		analyticsCheck = (CheckBox)findViewById(R.id.advanced_disable_analytics);

		if (
			(asyncCheck == null) || 
			(presetupCheck == null) || 
			(mobileKeepAliveTitle == null) ||
			(mobileKeepAlive == null) || 
			(mobileTcpOnly == null) ||
			(wifiKeepAliveTitle == null) ||
			(wifiKeepAlive == null) ||
			(wifiTcpOnly == null) ||
			(tlsCheck == null) ||
			(analyticsCheck == null)
		) {
			AppServices.getLogger().logError("Can't start the advanced settings activity (can't find a control)");
			finish();
			return;
		}
		
		// Presetup can be toggled only while asynchronous setup is ticked, unless the presetup
		// setting is locked.
		asyncCheck.setOnCheckedChangeListener(
			new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (presetupCheck != null) {
						AppSettings s = settings;
						if ((s != null) && !s.callPresetup().isLocked()) {
							presetupCheck.setEnabled(isChecked);
						}
					}
				}
			}
		);
		
		applyStrings();
		
		// Binding asyncCheck after presetup can fire the listener above, which then updates
		// presetup's enabled state.
		bindCheckBox(true, presetupCheck, AppServices.getSettings().callPresetup(), asyncCheck);
		bindCheckBox(true, asyncCheck, AppServices.getSettings().asyncCallSetup(), null);
		bindCheckBox(true, mobileTcpOnly, AppServices.getSettings().tcpOnlyMobile(), null);
		bindSpinner(true, mobileKeepAlive, mobileKeepAliveTitle, AppServices.getSettings().keepAliveMobile());
		bindCheckBox(true, wifiTcpOnly, AppServices.getSettings().tcpOnlyWifi(), null);
		bindSpinner(true, wifiKeepAlive, wifiKeepAliveTitle, AppServices.getSettings().keepAliveWifi());
		bindCheckBox(true, tlsCheck, AppServices.getSettings().useTls(), null);
		// Analytics is bound only here and is not rebound on events.
		bindCheckBox(true, analyticsCheck, new ConfigObservableValue<Boolean>(AppServices.getSettings().disableAnalytics()), null);
	}
	
	/**
	 * Rebuilds the spinner's adapter with localized durations (seconds times 1000 as milliseconds)
	 * and restores the earlier position, so a language change keeps the selection.
	 */
	private void fillSpinner(Spinner spinner) {
		int selection = spinner.getSelectedItemPosition();
		LocalizedStrings ls = AppServices.getStrings();
		ArrayAdapter<String> a = new ArrayAdapter<String>(this, R.layout.spinner_view_item);
		a.setDropDownViewResource(R.layout.spinner_drop_item);
		spinner.setAdapter(a);
		for (int i: KEEP_ALIVE_SECONDS) {
			a.add(ls.formatDuration(i * 1000));
		}
		spinner.setSelection(selection);
	}
	
	/**
	 * A locked setting shows its locked value with a lock icon and is disabled. Otherwise the
	 * local value is shown on the first bind or when the box was disabled, so a rebind keeps what
	 * the user ticked. The box is enabled only when unlocked and, if it has a dependency, only
	 * while that box is checked.
	 */
	private void bindCheckBox(boolean firstTime, CheckBox checkBox, ObservableValue<Boolean> property, CheckBox dependsOnCheckBox) {
		if (settings == null) {
			return;
		}
		boolean locked = property.isLocked();
		boolean enabled = ((dependsOnCheckBox == null) || dependsOnCheckBox.isChecked()) && !locked;
		if (locked) {
			checkBox.setChecked(property.getLockedValue());
		}
		else if (firstTime || !checkBox.isEnabled()) {
			checkBox.setChecked(property.getLocalValue());
		}
		checkBox.setCompoundDrawables(null, null, locked ? LockedIconTextBuilder.getLockIcon(checkBox) : null, null);
		checkBox.setEnabled(enabled);
	}
	
	/**
	 * Selects the first choice whose seconds are at least the setting's value; example: 60 selects
	 * 80, index 2. The selection is replaced when locked, on the first bind, or when the spinner
	 * was disabled, and the title gets a lock icon when locked.
	 */
	private void bindSpinner(boolean firstTime, Spinner checkBox, TextView textView, ObservableValue<Integer> property) {
		if (settings == null) {
			return;
		}
		boolean enabled = !property.isLocked();
		if (!enabled || firstTime || !checkBox.isEnabled()) {
			int value = property.getValue();
			int position = -1;
			for (int i = 0; i < KEEP_ALIVE_SECONDS_COUNT; i++) {
				if (KEEP_ALIVE_SECONDS[i] >= value) {
					position = i;
					break;
				}
			}
			checkBox.setSelection(position);
		}
		checkBox.setEnabled(enabled);
		textView.setEnabled(enabled);
		textView.setCompoundDrawables(null, null, enabled ? null : LockedIconTextBuilder.getLockIcon(textView), null);
	}

	/**
	 * Saves only when the activity is finishing, not on every pause. Asynchronous setup and
	 * presetup are saved first; if either is now off, the call setup target is cleared.
	 */
	@Override
	public void onPause() {
		super.onPause();

        if (!isFinishing()) {
            return;
        }
		
		final ClientSession client = AppServices.getClient();
		if (client == null) {
			return;
		}
		
		AppSettings a = settings;
		if (a == null) {
			return;
		}
		
		ObservableValue<Boolean> async = a.asyncCallSetup();
		if (!async.isLocked()) {
			async.setValue(asyncCheck.isChecked());
		}
		ObservableValue<Boolean> presetup = a.callPresetup();
		if (!presetup.isLocked()) {
			presetup.setValue(presetupCheck.isChecked());
		}
		if (!async.getValue() || !presetup.getValue()) {
			client.getCallSetup().setTarget(null);
		}
			
		boolean callServiceStateChanged = false;

		ObservableValue<Integer> keepAliveMobile = a.keepAliveMobile();
		if (!keepAliveMobile.isLocked()) {
			// The license value in milliseconds is the default, and a valid position replaces it
			// with that choice times 1000; position 1 gives 50000. A difference from the license
			// value marks the connection for restart, and the setting stores the result in
			// seconds.
			int currentKeepAliveMobile = LicenseInfo.getKeepAliveMobile();
			int sec = mobileKeepAlive.getSelectedItemPosition();
			if ((sec >= 0) && (sec < KEEP_ALIVE_SECONDS_COUNT)) {
				currentKeepAliveMobile = KEEP_ALIVE_SECONDS[sec] * 1000;
			}
			if (currentKeepAliveMobile != LicenseInfo.getKeepAliveMobile()) {
				callServiceStateChanged = true;
			}
			keepAliveMobile.setValue(currentKeepAliveMobile / 1000);
		}
		
		ObservableValue<Boolean> tcpOnlyMobile = a.tcpOnlyMobile();
		if (!tcpOnlyMobile.isLocked()) {
			boolean ctom = mobileTcpOnly.isChecked();
			if (ctom != tcpOnlyMobile.getValue()) {
				callServiceStateChanged = true;
			}
			tcpOnlyMobile.setValue(ctom);
		}
		
		ObservableValue<Integer> keepAliveWifi = a.keepAliveWifi();
		if (!keepAliveWifi.isLocked()) {
			int currentKeepAliveWifi = LicenseInfo.getKeepAliveWifi();
			int sec = wifiKeepAlive.getSelectedItemPosition();
			if ((sec >= 0) && (sec < KEEP_ALIVE_SECONDS_COUNT)) {
				currentKeepAliveWifi = KEEP_ALIVE_SECONDS[sec] * 1000;
			}
			if (currentKeepAliveWifi != LicenseInfo.getKeepAliveWifi()) {
				callServiceStateChanged = true;
			}
			keepAliveWifi.setValue(currentKeepAliveWifi / 1000);
		}
		
		ObservableValue<Boolean> tcpOnlyWifi = a.tcpOnlyWifi();
		if (!tcpOnlyWifi.isLocked()) {
			boolean ctow = wifiTcpOnly.isChecked();
			if (ctow != tcpOnlyWifi.getValue()) {
				callServiceStateChanged = true;
			}
			tcpOnlyWifi.setValue(ctow);
		}
		
		// TLS is compared with its local value and written only when it differs.
		ObservableValue<Boolean> cTls = a.useTls();
		if (!cTls.isLocked()) {
			boolean ctls = tlsCheck.isChecked();
			if (ctls != cTls.getLocalValue()) {
				callServiceStateChanged = true;
				cTls.setValue(ctls);
			}
		}	
		
		// The analytics opt-out is saved with no lock check and never causes a restart.
		a.disableAnalytics().setValue(analyticsCheck.isChecked());
		
		// The restart runs on the client's worker, not on the main thread.
		if (callServiceStateChanged) {
			client.runOnWorker(new Runnable() {
				@Override
				public void run() {
					ClientSession.restartConnection(client);
				}
			});
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}
	
	/** The texts were reloaded (language change): the labels are set again. */
	@Override
	public void onRefresh() {
		super.onRefresh();
		applyStrings();
	}

	/**
	 * Needs the fields found in onCreate; refilling the spinners here keeps their duration texts
	 * in the current language.
	 */
	protected void applyStrings() {
		LocalizedStrings ls = AppServices.getStrings();
		setTitle(ls.get("options_advanced_settings"));
    	((TextView)findViewById(R.id.call_setup_title)).setText(ls.get("call_setup_title"));
    	((TextView)findViewById(R.id.call_setup_desc)).setText(ls.get("call_setup_desc"));
	    asyncCheck.setText(ls.get("call_setup_asynchronous"));
	    presetupCheck.setText(ls.get("call_setup_presetup"));
	    ((TextView)findViewById(R.id.advanced_networking_mobile_title)).setText(ls.get("advanced_networking_title_mobile"));
	    mobileKeepAliveTitle.setText(ls.get("advanced_keep_alive_title"));
	    mobileTcpOnly.setText(ls.get("advanced_tcp_only"));
	    ((TextView)findViewById(R.id.advanced_networking_wifi_title)).setText(ls.get("advanced_networking_title_wifi"));
	    wifiKeepAliveTitle.setText(ls.get("advanced_keep_alive_title"));
	    wifiTcpOnly.setText(ls.get("advanced_tcp_only"));
	    ((TextView)findViewById(R.id.advanced_security_title)).setText(ls.get("advanced_security_title"));
	    tlsCheck.setText(ls.get("advanced_tls"));
	    ((TextView)findViewById(R.id.advanced_privacy_title)).setText(ls.get("advanced_privacy_title"));
	    analyticsCheck.setText(ls.get("advanced_analytics"));
	    fillSpinner(mobileKeepAlive);
	    fillSpinner(wifiKeepAlive);
	}

	/**
	 * Event type 100 rebinds every control except analytics with firstTime false, so locked values
	 * are refreshed while unlocked edits are kept.
	 */
	@Override
	public void onEvent(Event e) {
		super.onEvent(e);
		switch (e.getType()) {
		case 100:
			bindCheckBox(false, presetupCheck, AppServices.getSettings().callPresetup(), asyncCheck);
			bindCheckBox(false, asyncCheck, AppServices.getSettings().asyncCallSetup(), null);
			bindCheckBox(false, mobileTcpOnly, AppServices.getSettings().tcpOnlyMobile(), null);
			bindSpinner(false, mobileKeepAlive, mobileKeepAliveTitle, AppServices.getSettings().keepAliveMobile());
			bindCheckBox(false, wifiTcpOnly, AppServices.getSettings().tcpOnlyWifi(), null);
			bindSpinner(false, wifiKeepAlive, wifiKeepAliveTitle, AppServices.getSettings().keepAliveWifi());
			bindCheckBox(false, tlsCheck, AppServices.getSettings().useTls(), null);
			break;
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
		Analytics.getInstance().trackScreen("/Settings/Network", null);
    }
}
