/*
 * Drives the per-contact options panel of the talk screen: a volume seek bar, a mute-untrusted
 * toggle and three spinners for channel images, alerts and text messages. The constructor resolves
 * every child view and throws if any is missing. refreshOptions then uses the client state and the
 * selected contact to decide which rows are visible and fills them, and the listener methods send
 * user changes back through the client. Programmatic updates detach the spinner or seek bar
 * listener first and re-attach it in a posted runnable, so refreshing the panel does not send the
 * same values back. The view fields are shared state cleared together in releaseViews, and most
 * methods return early once menuView is null.
 */
package com.seldezo.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.messages.MessageEnvironment;
import com.seldezo.client.core.events.PendingEvent;
import com.seldezo.platform.PlatformServices;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.ui.profile.ProfileOptions;
import com.seldezo.ui.profile.AlertOptions;
import com.seldezo.ui.profile.YesNoOptions;

import shared.common.app.ActivityCallbacks;
import app.contacts.Contact;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.User;
import app.picture.cache.ChannelInfo;
import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;

import java.text.NumberFormat;

import net.beltator.R;

public abstract class TalkOptionsMenu extends TalkScreenBase {
	/**
	 * Each ProfileOptions maps between spinner positions and stored values through getPosition and
	 * getValue and supplies the item labels and hints; images and texts use yes/no options, alerts
	 * their own set.
	 */
	private final ProfileOptions imageOptions = new YesNoOptions();
	private final ProfileOptions alertOptions = new AlertOptions();
	private final ProfileOptions textOptions = new YesNoOptions();

	private LinearLayout alertsContainer;
	private View volumeView;
	private TextView volumeLabel;
	private TextView volumeValue;
	private SeekBar volumeSeek;
	private View muteUntrustedView;
	private View imagesView;
	private TextView imagesLabel;
	private Spinner imagesSpinner;
	private View alertsView;
	private TextView alertsLabel;
	private Spinner alertsSpinner;
	private View textsView;
	private TextView textsLabel;
	private Spinner textsSpinner;

	public TalkOptionsMenu(View listener, View container, ImageButton showButton) {
		super(listener, container, showButton);
		// Without a container nothing is bound and every view field stays null.
		if (container == null) {
			return;
		}

		volumeView = container.findViewById(R.id.volume);
		volumeLabel = (TextView)volumeView.findViewById(R.id.volume_label);
		volumeValue = (TextView)volumeView.findViewById(R.id.volume_value);
		volumeSeek = (SeekBar)volumeView.findViewById(R.id.volume_seek);
		alertsContainer = (LinearLayout)container.findViewById(R.id.images_alerts);
		muteUntrustedView = container.findViewById(R.id.mute_untrusted);
		imagesView = alertsContainer.findViewById(R.id.images);
		imagesLabel = (TextView)imagesView.findViewById(R.id.images_label);
		imagesSpinner = (Spinner)imagesView.findViewById(R.id.images_spin);
		alertsView = alertsContainer.findViewById(R.id.alerts);
		alertsLabel = (TextView)alertsView.findViewById(R.id.alerts_label);
		alertsSpinner = (Spinner)alertsView.findViewById(R.id.alerts_spin);
		textsView = alertsContainer.findViewById(R.id.texts);
		textsLabel = (TextView)textsView.findViewById(R.id.texts_label);
		textsSpinner = (Spinner)textsView.findViewById(R.id.texts_spin);
		
		// All lookups are checked together, so a layout missing any row fails here, after
		// releasing what was bound, instead of later in refreshOptions, which dereferences these
		// fields without checks.
		if ((volumeView == null)
			|| (volumeLabel == null)
			|| (volumeValue == null)
			|| (volumeSeek == null)
			|| (alertsContainer == null)
			|| (muteUntrustedView == null)
			|| (imagesView == null)
			|| (imagesLabel == null)
			|| (imagesSpinner == null)
			|| (alertsView == null)
			|| (alertsLabel == null)
			|| (alertsSpinner == null)
			|| (textsView == null)
			|| (textsLabel == null)
			|| (textsSpinner == null)) {
			releaseViews();
			throw new RuntimeException("can't init talk screen options menu");
		}
		
		// The seek bar is centered at 40, so progress maps to volumes from -40 to +40
		volumeSeek.setVisibility(View.VISIBLE);
		// Worked: a stored volume of -10 is shown as progress 30, and dragging to progress 55
		// yields 55 - 40 = 15 in onProgressChanged.
		volumeSeek.setMax(80);
		volumeSeek.setProgress(40);
		
		if (muteUntrustedView != null) {
			muteUntrustedView.setOnClickListener(this);
			muteUntrustedView.setFocusable(true);
			muteUntrustedView.setClickable(true);
		}
	}

	private OptionsSpinnerAdapter createSpinnerAdapter() {
		// Before the menu view exists, the application instance serves as the context, so adapters
		// can still be built.
		Context context = ((menuView == null) ? SeldezoBaseApplication.getInstance() : menuView.getContext());
		return new OptionsSpinnerAdapter(context, R.layout.spinner_view_item);
	}

	/**
	 * The listener is detached before setSelection and re-attached from a posted runnable, so a
	 * selection callback that the spinner delivers after this call returns does not reach
	 * onItemSelected and resend the value.
	 */
	private void setSpinnerSelection(final Spinner spinner, int selection) {
		if (spinner != null) {
			spinner.setOnItemSelectedListener(null);
			spinner.setSelection(selection);
			SeldezoBaseApplication.getInstance().postOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (spinner != null) {
						spinner.setOnItemSelectedListener(TalkOptionsMenu.this);
					}
				}
			}, 0);
		}
	}
	
    @Override
    protected void onEvent(AppEvent event) {
    	// Events of type 7 are cast to PendingEvent and refresh the panel only when the selected
    	// contact has type 1 and the event is for that contact; all other events are ignored here.
    	Contact contact = selectedContact;
    	if (contact != null) {
        	boolean relevant = false;
        	switch (event.getType()) {
        	case 7:
            	if (contact.getType() == 1) {
    				relevant = ((PendingEvent)event).isFor(contact);
            	}
        		break;
        	}
    		if (relevant) {
    			update();
    		}
    	}
    }

	@Override
	public void releaseViews() {
		// The superclass releases first, then every bound child is cleared.
		super.releaseViews();
		
		volumeView = null;
		volumeLabel = null;
		volumeValue = null;
		volumeSeek = null;
		alertsContainer = null;
		muteUntrustedView = null;
		imagesView = null;
		imagesLabel = null;
		imagesSpinner = null;
		alertsView = null;
		alertsLabel = null;
		alertsSpinner = null;
		textsView = null;
		textsLabel = null;
		textsSpinner = null;
	}

	@Override
	public void refreshAdapters() {
		super.refreshAdapters();
		
		View view = menuView;
		if (view != null) {
			// Listeners are detached before the adapters are swapped. The new adapters start
			// empty, which is exactly the case refreshOptions refills through its getCount() < 1
			// branch.
			imagesSpinner.setOnItemSelectedListener(null);
			OptionsSpinnerAdapter imagesAdapter = createSpinnerAdapter();
			imagesSpinner.setAdapter(imagesAdapter);

			alertsSpinner.setOnItemSelectedListener(null);
			OptionsSpinnerAdapter alertsAdapter = createSpinnerAdapter();
			alertsSpinner.setAdapter(alertsAdapter);

			textsSpinner.setOnItemSelectedListener(null);
			OptionsSpinnerAdapter textsAdapter = createSpinnerAdapter();
			textsSpinner.setAdapter(textsAdapter);
		}

		if (isVisible()) {
			update();
		}
	}
			
	public void onChannelAlertFailed(Contact c, int level) {
		// Runs as the failure callback of an alert change: the spinner is moved back to the
		// previous level without re-triggering onItemSelected, and a toast is shown. The identity
		// check skips this if another contact has been selected since.
		if ((menuView != null) && (c == selectedContact)) {
			setSpinnerSelection(alertsSpinner, alertOptions.getPosition(level));
			String s = PlatformServices.getStrings().get("toast_set_channel_alert_failed");
			((TalkScreen.OptionsMenu)this).activity.showToast(s);
		}
	}
	
	@Override
	protected void refreshOptions() {
		View v = menuView;
		if (v == null) {
			return;
		}

		// Every row starts hidden and is only shown by the checks below, so any condition that
		// fails hides its row.
		ClientSession client = ClientProvider.getClient();
		boolean online = client.isOnline();
		
		boolean muteUntrustedVisible = false;
		boolean imagesVisible = false; 
		boolean alertsVisible = false; 
		boolean textsVisible = false; 
		boolean volumeVisible = false;
		
		Channel contact = null;
		Contact cn = selectedContact;
		if (cn != null) {
			// Type 1 contacts are handled as Channel. Their rows need the client online and not in
			// offline mode, and the images and texts rows also need the matching non-zero flags in
			// the channel's ChannelInfo history.
			if (!client.isOfflineMode() && (selectedContact.getType() == 1)) {
				contact = (Channel)selectedContact;
				if (online) {
					muteUntrustedVisible = (contact.getStatus() == 2)
							&& contact.canManageUsers()
							&& contact.canManageTrust();
					ChannelInfo extra = (ChannelInfo)contact.getHistory();
					if (extra != null) {
						imagesVisible = extra.getImageType() != 0;
						textsVisible = extra.getAllowTextMessages() != 0;
					}
					alertsVisible = true;
				}
			}
			
			ChannelUser channelUser = getChannelUser();
			// The volume row applies to a plain User or to a channel member from getChannelUser;
			// the member's name is used when there is one, otherwise the contact's name.
			if ((selectedContact instanceof User) || (channelUser != null)) {
				MessageEnvironment volumeControl = ServiceLocator.getEventLog();
				// The row stays hidden while the event log reports recording, or when volumeHidden
				// is set.
				volumeVisible = !volumeHidden && (volumeControl != null) && !volumeControl.isRecording();
		    	if (volumeVisible) {
    				int volume = volumeControl.indexOf(channelUser != null ? channelUser.getName() : selectedContact.getName());
    				LocalizedStrings ls = PlatformServices.getStrings();
    				Contact current = selectedContact;
    				// For channels the label names the selected member, for users the user, and it
    				// is empty without a contact.
    				volumeLabel.setText(current != null
    						? ((current instanceof Channel)
    							? TalkScreenBase.getChannelUserTitle(getChannelUser())
    							: TalkScreenBase.getUserTitle(current.getName()))
    						: "");
    				// The localized template's %value% is replaced with the volume formatted for
    				// the current locale, for example -5.
    				volumeValue.setText(ls.get("profile_user_volume_db").replace("%value%", NumberFormat.getInstance().format(volume)));
    				final SeekBar localVolumeSeek = volumeSeek;
    				if (localVolumeSeek != null) {
    					localVolumeSeek.setOnSeekBarChangeListener(null);
    					// Worked: a volume of 12 puts the seek bar at 52.
    					localVolumeSeek.setProgress(volume + 40);
    					SeldezoBaseApplication.getInstance().postOnMainThread(new Runnable() {
    						@Override
    						public void run() {
    							// The listener is restored only if the menu still exists and the
    							// seek bar has not been replaced or released in the meantime.
    							if ((menuView != null) && (localVolumeSeek == volumeSeek)) {
    								localVolumeSeek.setOnSeekBarChangeListener(TalkOptionsMenu.this);
    							}
    						}
    					}, 0);
    				}
		    	}
			}
		}
		
		// Set after the contact checks, so the volume row is hidden whenever no contact is
		// selected.
		volumeView.setVisibility(volumeVisible ? View.VISIBLE : View.GONE);
		
		if (muteUntrustedVisible) {
			CharSequence label = "";
			if (selectedContact instanceof Channel) {
				// The theme setting picks the link text style for the contact name that is
				// substituted for %name%.
				int styleTextId = ((Boolean)PlatformServices.theme.darkTheme().getValue()).booleanValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link;
				LocalizedStrings s = PlatformServices.getStrings();
				label = ListViewHelper.replaceStyled(s.get("details_menu_mute_untrusted"), "%name%", UiUtils.getDisplayName(selectedContact), styleTextId);
			}
			Clickify.setText(muteUntrustedView, label);
			Clickify.setChecked(muteUntrustedView, true, ((Channel)selectedContact).getIgnoreUntrusted());
		}
		muteUntrustedView.setVisibility(muteUntrustedVisible ? View.VISIBLE : View.GONE);
		
		if (imagesVisible) {
			LocalizedStrings ls = PlatformServices.getStrings();
			String s = ls.get("profile_channel_enable_images");
			String name = UiUtils.getDisplayName(selectedContact);
			int styleTextId = ((Boolean)PlatformServices.theme.darkTheme().getValue()).booleanValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link;
			imagesLabel.setText(ListViewHelper.replaceStyled(s, "%name%", name, styleTextId));
			OptionsSpinnerAdapter oldImagesAdapter = null; 
			SpinnerAdapter a = imagesSpinner.getAdapter();
			if (a instanceof OptionsSpinnerAdapter) {
				oldImagesAdapter = (OptionsSpinnerAdapter) a;
			}
			// An adapter that already has items is reused. A missing or empty one, such as those
			// created by refreshAdapters, is first filled with every image option.
			if ((oldImagesAdapter == null) || (oldImagesAdapter.getCount() < 1)) {
				if (oldImagesAdapter == null) {
					oldImagesAdapter = createSpinnerAdapter();
				}
				for (int i = 0; i < imageOptions.getCount(); i++) {
					oldImagesAdapter.addItem(imageOptions.getLabel(i), imageOptions.getHint(i));
				}
				oldImagesAdapter.setDropDownViewResource(R.layout.spinner_drop_item);
				oldImagesAdapter.setStyled(true);
				imagesSpinner.setAdapter(oldImagesAdapter);
			}
			
			// The channel's boolean becomes value 1 or 0, which the options object maps to a
			// spinner position.
			setSpinnerSelection(imagesSpinner, imageOptions.getPosition(contact.isImagesAllowed() ? 1 : 0));
			ListViewHelper.applyItemStyle(imagesView, -1, 0);
		}
		imagesView.setVisibility(imagesVisible ? View.VISIBLE : View.GONE);
		if (alertsVisible) {
			LocalizedStrings ls = PlatformServices.getStrings();
			String s = ls.get("profile_channel_enable_alerts");
			String name = UiUtils.getDisplayName(selectedContact);
			int styleTextId = ((Boolean)PlatformServices.theme.darkTheme().getValue()).booleanValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link;
			alertsLabel.setText(ListViewHelper.replaceStyled(s, "%name%", name, styleTextId));
			int alertLevel = contact.getAlertLevel();
			// A negative alert level disables the spinner and shows an empty adapter. Only -1 also
			// queues a request to the client for the channel's alert level.
			alertsSpinner.setEnabled(alertLevel >= 0);
			if (alertLevel < 0) {
				alertsSpinner.setAdapter(createSpinnerAdapter());
				if (alertLevel == -1) {
					final String username = contact.getName();
					client.runOnClientThread(() -> client.requestChannelAlertLevel(username));
				}
			} else {
				OptionsSpinnerAdapter oldAlertsAdapter = null;
				SpinnerAdapter a = alertsSpinner.getAdapter(); 
				if (a instanceof OptionsSpinnerAdapter) {
					oldAlertsAdapter = (OptionsSpinnerAdapter) a;
				}
				if ((oldAlertsAdapter == null) || (oldAlertsAdapter.getCount() < 1)) {
					if (oldAlertsAdapter == null) {
						oldAlertsAdapter = createSpinnerAdapter();
					}
					for (int i = 0; i < alertOptions.getCount(); i++) {
						oldAlertsAdapter.addItem(alertOptions.getLabel(i), alertOptions.getHint(i));
					}
					oldAlertsAdapter.setDropDownViewResource(R.layout.spinner_drop_item);
					oldAlertsAdapter.setStyled(true);
					alertsSpinner.setAdapter(oldAlertsAdapter);
				}
				setSpinnerSelection(alertsSpinner, alertOptions.getPosition(alertLevel));
			}
			ListViewHelper.applyItemStyle(alertsView, -1, 0);
		}
		alertsView.setVisibility(alertsVisible ? View.VISIBLE : View.GONE);
		if (textsVisible) {
			LocalizedStrings ls = PlatformServices.getStrings();
			String s = ls.get("profile_channel_enable_texts");
			String name = UiUtils.getDisplayName(selectedContact);
			int styleTextId = ((Boolean)PlatformServices.theme.darkTheme().getValue()).booleanValue() ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link;
			textsLabel.setText(ListViewHelper.replaceStyled(s, "%name%", name, styleTextId));
			OptionsSpinnerAdapter oldTextsAdapter = null; 
			SpinnerAdapter a = textsSpinner.getAdapter();
			if (a instanceof OptionsSpinnerAdapter) {
				oldTextsAdapter = (OptionsSpinnerAdapter) a;
			}
			if ((oldTextsAdapter == null) || (oldTextsAdapter.getCount() < 1)) {
				if (oldTextsAdapter == null) {
					oldTextsAdapter = createSpinnerAdapter();
				}
				for (int i = 0; i < textOptions.getCount(); i++) {
					oldTextsAdapter.addItem(textOptions.getLabel(i), textOptions.getHint(i));
				}
				oldTextsAdapter.setDropDownViewResource(R.layout.spinner_drop_item);
				oldTextsAdapter.setStyled(true);
				textsSpinner.setAdapter(oldTextsAdapter);
			}
			
			// Uses the same yes/no mapping as images, driven by the channel's allow-texts flag.
			setSpinnerSelection(textsSpinner, textOptions.getPosition(contact.getAllowTextMessages() ? 1 : 0));
			ListViewHelper.applyItemStyle(textsView, -1, 0);
		}
		textsView.setVisibility(textsVisible ? View.VISIBLE : View.GONE);

		// The container is hidden only when all three channel rows are hidden.
		alertsContainer.setVisibility(!imagesVisible && !alertsVisible && !textsVisible ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mute_untrusted) {
			Contact current = selectedContact;
			if ((current != null) && (current.getType() == 1)) {
				boolean active = ((Channel)selectedContact).getIgnoreUntrusted();
				// The toggle flips at once, before the client call runs on the client thread.
				Clickify.setChecked(muteUntrustedView, true, !active);
				final ClientSession client = ClientProvider.getClient();
				final String username = selectedContact.getName();
				final boolean mute = !active;
				client.runOnClientThread(() -> client.setChannelMuteUntrusted(username, mute));
			}
			return;
		}
		super.onClick(v);
	}

	@Override
	public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
		final Contact current = selectedContact;
		// Negative positions, no selection or a released menu stop here, and only channels carry
		// these spinner settings.
		if ((position < 0) || (current == null) || (menuView == null)) {
			return;
		}
		if (!(current instanceof Channel)) {
			return;
		}
		boolean value;
		if (a == imagesSpinner) {
			value = imageOptions.getValue(position) != 0;
			Channel contact = (Channel)current;
			// A request is queued only when the chosen value differs from the channel's current
			// one, so re-selecting the current value sends nothing.
			if (contact.isImagesAllowed() != value) {
				final ClientSession client = ClientProvider.getClient();
				final String username = current.getName();
				final boolean checked = value;
				client.runOnClientThread(() -> client.setChannelImagesEnabled(username, checked));
			}
		} else if (a == alertsSpinner) {
			final int level = alertOptions.getValue(position);
			// Values of -1 or less are never sent.
			if (level <= -1) {
				return;
			}
			Channel contact = (Channel)current;
			if (contact.getAlertLevel() != level) {
				// The previous level is captured first, so the failure callback can restore the
				// spinner through onChannelAlertFailed.
				final int oldLevel = contact.getAlertLevel();
				final ClientSession client = ClientProvider.getClient();
				final String username = current.getName();
				final ActivityCallbacks owner = SeldezoBaseApplication.getInstance();
				final Runnable onFailure = () -> onChannelAlertFailed(current, oldLevel);
				client.runOnClientThread(() -> client.setChannelAlertLevel(username, level, owner, null, onFailure));
			}
		} else if (a == textsSpinner) {
			value = textOptions.getValue(position) != 0;
			Channel contact = (Channel)current;
			if (contact.getAllowTextMessages() != value) {
				final ClientSession client = ClientProvider.getClient();
				final String username = current.getName();
				final boolean checked = value;
				client.runOnClientThread(() -> client.setChannelTextsEnabled(username, checked));
			}
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores other seek bars, a released menu and the case where no contact is selected.
		if ((menuView == null) || (seekBar != volumeSeek) || (selectedContact == null)) {
			return;
		}
		
		ChannelUser channelUser = getChannelUser();
		if ((!(selectedContact instanceof User)) && (channelUser == null)) {
			return;
		}

		final ClientSession client = ClientProvider.getClient();
		LocalizedStrings ls = PlatformServices.getStrings();
		// Progress is shifted back to the signed volume, for example 25 gives -15. The label is
		// updated before setUserVolume is called directly on the client.
		int volume = progress - 40;
		volumeValue.setText(ls.get("profile_user_volume_db").replace("%value%", NumberFormat.getInstance().format(volume)));
		if (selectedContact.getName() != null) {
			client.setUserVolume((channelUser != null) ? channelUser.getName() : selectedContact.getName(), volume);
		}
	}

	@Override
	protected boolean hasVisibleOptions() {
		// The three spinner rows count through the container, whose visibility is set at the end
		// of refreshOptions.
		return alertsContainer.getVisibility() == View.VISIBLE
				|| volumeView.getVisibility() == View.VISIBLE
				|| muteUntrustedView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	protected boolean isTalkOptionsActive() {
		// Reports options as active when a volume control applies: for a User, or for a Channel
		// where findChannelUser resolves a member from the user state, the own user and the active
		// session. Otherwise, a type 1 contact counts whenever the client is online and not in
		// offline mode.
		if (!optionsEnabled) {
			return false;
		}
		
		Contact contact = getActiveContact();
		boolean volumeVisible = false;
		if (contact != null) {
			int contactType = contact.getType();
			ClientSession client = ClientProvider.getClient();
			ChannelUser channelUser = null;
			ChannelUser myself = null;
			ChannelUser target = null;
			if (contactType == 1) {
				channelUser = client.getUserState().getChannelUser();
			}
			if (contact instanceof Channel) {
				myself = ((TalkScreen.OptionsMenu)this).screen.selfUser;
				target = ((Channel)contact).getActiveSession();
			}
    		MessageEnvironment volumeControl = ServiceLocator.getEventLog();
			volumeVisible = (volumeControl != null)
					&& !volumeControl.isRecording()
					&& ((contact instanceof User)
							|| ((contact instanceof Channel) 
								&& (TalkScreenBase.findChannelUser(channelUser, myself, target) != null)));
			if (!volumeVisible) {
				if (!client.isOfflineMode() && (contactType == 1)) {
					volumeVisible = client.isOnline();
				} 
			}
		}
		return volumeVisible;
	}

	@Override
	protected boolean canShowOptions() {
		return false;
	}

}
