package com.seldezo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.contacts.Channel;
import app.contacts.ContactItem;
import androidx.core.util.Pair;

import app.collections.FlagHolder;
import app.contacts.User;
import app.invite.InviteLinkBuilder;
import app.picture.cache.ChannelInfo;
import app.picture.cache.Contact;
import app.picture.cache.PictureListener;
import app.picture.cache.RefCounted;
import app.picture.cache.StreamBuffer;
import app.picture.cache.UserRecord;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.ProfilesRequest;
import com.seldezo.client.core.analytics.ChannelSource;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.DrawableHolder;
import com.seldezo.platform.services.PlatformFactory;
import com.seldezo.ui.profile.ChannelImageOptions;
import com.seldezo.ui.profile.ChannelTextOptions;
import com.seldezo.ui.profile.ChannelTypeOptions;
import com.seldezo.ui.profile.DefaultProfileUpdater;
import com.seldezo.ui.profile.ProfileLanguageText;
import com.seldezo.ui.profile.ProfileOptions;
import com.seldezo.ui.profile.TimeLimitOptions;
import com.seldezo.ui.profile.VerifiedPhoneOptions;
import com.seldezo.ui.widget.LabeledModeControlledButton;

import com.seldezo.client.core.events.Event;
import lib.core.strings.LocalizedStrings;

import net.beltator.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen. The intent extra "type" names the {@link ProfileMode}: the signed-in user's own
 * profile (ACCOUNT, or CREATE_ACCOUNT right after sign-up), a contact or channel (CONTACT), a
 * pending contact request or channel invitation (INVITE), a channel found by search (ADD), or the
 * form that creates a channel (CREATE_CHANNEL). The contact comes as "contact_name" and
 * "contact_type" (0 user, 1 channel).
 */
public class ProfileActivity extends SeldezoActivity implements ProfileCaptureListener {

	public enum ProfileMode {
		ACCOUNT,
		CREATE_ACCOUNT,
		CONTACT,
		INVITE,
		ADD,
		CREATE_CHANNEL
	}

	/**
	 * Refreshes the screen when the contact's picture arrives or the profile changes.
	 */
	public static class UpdateListener implements PictureListener {
		final ProfileActivity activity;

		UpdateListener(ProfileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPictureMiss(Object target, int kind, String contactName) {
		}

		@Override
		public void onPictureLoaded(Object target, int kind, String contactName, RefCounted image) {
			if (!activity.isAlive()) {
				return;
			}
			// Retained for the posted block, which always releases it.
			image.acquire();
			activity.runOnUiThread(() -> {
				// A pending local change is not overwritten by the loaded remote picture.
				if (activity.isAlive() && !activity.pictureRemoved && (activity.pendingPicture == null)) {
					activity.pictureView.setOnlyTileIcon(image, null);
				}
				image.release();
			});
		}

		/**
		 * Profile or contact list changes: the edit state is dropped and the views rebound.
		 */
		void onProfileChanged() {
			activity.runOnUiThread(new ProfileRefreshRunnable(this));
		}
	}

	static final ProfileOptions channelTypeSource = new ChannelTypeOptions();
	static final ProfileOptions typeItems = channelTypeSource;
	static final ProfileOptions imageTypes = new ChannelImageOptions();
	static final ProfileOptions channelTextsSource = new ChannelTextOptions();
	static final ProfileOptions adminInterruptSource = new TimeLimitOptions();
	static final ProfileOptions phoneVerificationSource = new VerifiedPhoneOptions();

	/**
	 * The languages a profile may list.
	 */
	private static final int MAX_LANGUAGES = 3;
	/**
	 * The voice intro is recorded with the speex codec, which update_profile sends as
	 * "audio/speex".
	 */
	private static final int VOICE_CODEC_SPEEX = 1;
	/**
	 * Where the voice intro recording stops by itself, in StreamBuffer's units (sample rate times
	 * recorded packets).
	 */
	private static final int VOICE_INTRO_LIMIT = 16000 * 300;

	ProfileMode screenType = ProfileMode.ACCOUNT;
	/** The contact or channel shown; for the own profile, the signed-in user. */
	ContactItem contact;
	/** The profile as last loaded or saved. */
	Contact profile;
	/** The copy the form writes into; saved with the menu's save item. */
	Contact editedProfile;

	/** Where the pending picture came from (camera or library). */
	ImageSource contactState;
	byte[] pendingPicture;
	byte[] pendingThumb;
	boolean pictureRemoved;
	/** Records and plays back the own voice intro. */
	StreamBuffer voiceRecorder;
	private byte[] pendingVoice;

	View applyButton;
	View hintView;
	View typeOptionsView;
	TextView volumeText;
	LabeledModeControlledButton tagsValue;

	ProfileImageView pictureView;
	private View changePictureButton;
	private TextView nameText;
	private EditText nameEdit;
	private EditText aboutEdit;
	private EditText locationEdit;
	private EditText websiteEdit;
	private EditText pathEdit;
	private View pathLayout;
	private EditText passwordEdit;
	private View channelView;
	private TextView ownerText;
	private TextView subscribersText;
	private Spinner typeSpinner;
	private Spinner imagesSpinner;
	private Spinner textsSpinner;
	private Spinner adminInterruptSpinner;
	private Spinner userInterruptSpinner;
	private Spinner phoneSpinner;
	private View volumeView;
	private SeekBar volumeBar;
	private View requestActions;
	private View doneButton;
	private View shareButton;
	private View qrCodeButton;
	private View voiceView;
	private View voiceRecordButton;
	private View voicePlayButton;
	private TextView voiceTime;

	private String contactName;
	private int contactType;
	private Serializable source;
	private String passwordHash;
	private boolean editing;
	private boolean saving;
	private UpdateListener updateListener;
	/** True while the contact stands in the user's contact list. */
	private boolean inContacts;

	/**
	 * Opens the signed-in user's own profile.
	 */
	public static Intent createViewIntent(Context context) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra("type", ProfileMode.ACCOUNT.toString());
		return intent;
	}

	/**
	 * Opens the own profile for filling in right after the account was created.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra("type", ProfileMode.CREATE_ACCOUNT.toString());
		intent.putExtra("ga_path", "/CreateAccountProfile");
		return intent;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ACTIVITY EVENT HANDLERS
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		screenType = parseMode(intent.getStringExtra("type"));
		source = intent.getSerializableExtra("context");
		passwordHash = intent.getStringExtra("channel_passhash");
		ClientSession client = SeldezoBase.getInstance().getClient();

		if (isOwnProfile()) {
			contactName = client.getUsername();
			contactType = 0;
		} else if (screenType == ProfileMode.CREATE_CHANNEL) {
			contactName = null;
			contactType = 1;
		} else {
			contactName = intent.getStringExtra("contact_name");
			contactType = intent.getIntExtra("contact_type", 0) == 0 ? 0 : 1;
		}

		// Without a contact there is nothing to show, except on the form that creates a channel.
		if (TextUtils.isEmpty(contactName) && (screenType != ProfileMode.CREATE_CHANNEL)) {
			Log.error("(PROFILE) No contact name for " + screenType);
			finish();
			return;
		}

		setContentView(R.layout.activity_profile);
		bindViews();

		contact = findContact(client);
		profile = loadProfile(client, intent);
		editedProfile = profile.clone();
		// The own profile opened right after sign-up and a new channel start in edit mode.
		editing = (screenType == ProfileMode.CREATE_ACCOUNT) || (screenType == ProfileMode.CREATE_CHANNEL);

		updateListener = new UpdateListener(this);
		ProfilePicture.register(this);

		setupListeners(client);
		setTitle(getScreenTitle());
		refreshProfile(true);
		refreshMenuAndButtons();
		requestProfile(client);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProfilePicture.unregister(this);
		if (voiceRecorder != null) {
			voiceRecorder.setListener(null);
			voiceRecorder.clear();
		}
	}

	@Override
	public void onEvent(Event e) {
		super.onEvent(e);
		UpdateListener l = updateListener;
		if (l == null) {
			return;
		}
		switch (e.getType()) {
			case 1:
			case 7:
			case 22:
			case 23:
				// While the user edits, incoming changes don't overwrite the form.
				if (!editing && !saving) {
					l.onProfileChanged();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// While editing an existing profile, back leaves edit mode instead of closing the screen.
		if (editing && !saving && (screenType != ProfileMode.CREATE_CHANNEL) && (screenType != ProfileMode.CREATE_ACCOUNT)) {
			resetEditState();
			refreshProfile(true);
			refreshMenuAndButtons();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LocalizedStrings strings = AppServices.getStrings();
		menu.clear();
		if (saving || !canEdit()) {
			return true;
		}
		if (editing) {
			MenuItem save = menu.add(0, R.id.menu_save, 0, strings.get("menu_save"));
			save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else {
			MenuItem edit = menu.add(0, R.id.menu_edit, 0, strings.get("menu_edit"));
			edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		if (itemId == R.id.menu_edit) {
			editing = true;
			refreshProfile(true);
			refreshMenuAndButtons();
			return true;
		}
		if (itemId == R.id.menu_save) {
			save();
			return true;
		}
		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// PICTURE (ProfilePicture delivers the picker's result)
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onImageCaptured(byte[] largeImageBytes, byte[] smallImageBytes) {
		// Nothing to save without the large picture; the thumbnail may be missing.
		if ((largeImageBytes == null) || !isAlive()) {
			return;
		}
		Log.info("(PROFILE) Processing new image");
		runOnUiThread(() -> {
			pendingPicture = largeImageBytes;
			pendingThumb = smallImageBytes;
			pictureRemoved = false;
			refreshPicture();
			refreshMenuAndButtons();
		});
	}

	@Override
	public void resetProfileImage() {
		runOnUiThread(() -> {
			pendingPicture = null;
			pendingThumb = null;
			pictureRemoved = true;
			contactState = ImageSource.DELETED;
			refreshPicture();
			refreshMenuAndButtons();
		});
	}

	public void showError(CharSequence text) {
		if (!TextUtils.isEmpty(text)) {
			showToast(text);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// STATE
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * True for a path that is the channel's saved path, ignoring case.
	 */
	boolean isCurrentPath(String path) {
		String current = (profile instanceof ChannelInfo) ? ((ChannelInfo) profile).getPath() : null;
		return (current != null) && current.equalsIgnoreCase(path.trim());
	}

	/**
	 * Drops the form's changes: the edited copy starts again from the saved profile.
	 */
	void resetEditState() {
		editing = false;
		saving = false;
		pendingPicture = null;
		pendingThumb = null;
		pictureRemoved = false;
		contactState = null;
		pendingVoice = null;
		if (voiceRecorder != null) {
			voiceRecorder.clear();
		}
		editedProfile = profile.clone();
	}

	/**
	 * Reads the contact and the cached profile again.
	 */
	void refreshState() {
		ClientSession client = SeldezoBase.getInstance().getClient();
		contact = findContact(client);
		if (contactName != null) {
			Contact cached = client.getProfileCache().loadProfile(contactName, client.getAccount().getNetworkUrl(), contactType);
			if ((cached != null) && (cached.isChannel() == profile.isChannel())) {
				profile.syncIfChanged(cached);
			}
		}
		if (!editing) {
			editedProfile = profile.clone();
		}
	}

	void refreshProfile(boolean rebind) {
		bindProfileViews(rebind);
	}

	/**
	 * Shows the profile. With rebind the form's fields get the profile's values again.
	 */
	void bindProfileViews(boolean rebind) {
		if (!isAlive() || (editedProfile == null)) {
			return;
		}
		boolean channel = contactType == 1;
		boolean own = isOwnProfile();
		boolean create = screenType == ProfileMode.CREATE_CHANNEL;

		// Name: the own display name is edited here, and a new channel takes its name here.
		boolean nameEditable = create || (own && editing);
		nameText.setText(getScreenTitle());
		nameText.setVisibility(nameEditable ? View.GONE : View.VISIBLE);
		nameEdit.setVisibility(nameEditable ? View.VISIBLE : View.GONE);
		nameEdit.setHint(AppServices.getStrings().get(create ? "profile_channel_name" : "profile_user_name"));
		if (rebind && own) {
			nameEdit.setText(getScreenTitle());
		}

		if (rebind) {
			aboutEdit.setText(editedProfile.getAbout());
			locationEdit.setText(editedProfile.getLocation());
			websiteEdit.setText(editedProfile.getWebsite());
		}
		setEditable(aboutEdit, editing);
		setEditable(locationEdit, editing);
		setEditable(websiteEdit, editing);
		String[] languages = editedProfile.getLanguages();
		ProfileEditBinder.bindCheckButton(true, editing, languages != null ? languages : new String[0], new ProfileLanguageText(), tagsValue);
		// Empty fields are hidden outside edit mode.
		showIfSet(aboutEdit, editedProfile.getAbout());
		showIfSet(locationEdit, editedProfile.getLocation());
		showIfSet(websiteEdit, editedProfile.getWebsite());
		tagsValue.setVisibility(editing || (editedProfile.getLanguages() != null && editedProfile.getLanguages().length > 0) ? View.VISIBLE : View.GONE);

		changePictureButton.setVisibility(editing ? View.VISIBLE : View.GONE);
		refreshPicture();

		// Channel settings.
		channelView.setVisibility(channel ? View.VISIBLE : View.GONE);
		if (channel && (editedProfile instanceof ChannelInfo)) {
			ChannelInfo info = (ChannelInfo) editedProfile;
			Intent intent = getIntent();
			ownerText.setText(intent.getStringExtra("channel_owner"));
			ownerText.setVisibility(TextUtils.isEmpty(ownerText.getText()) ? View.GONE : View.VISIBLE);
			int subscribers = intent.getIntExtra("channel_subscribers", -1);
			subscribersText.setText(subscribers < 0 ? null : String.valueOf(subscribers));
			subscribersText.setVisibility(subscribers < 0 ? View.GONE : View.VISIBLE);
			if (rebind) {
				pathEdit.setText(info.getPath());
				selectOption(typeSpinner, channelTypeSource, info.getType());
				selectOption(imagesSpinner, imageTypes, info.getImageType());
				selectOption(textsSpinner, channelTextsSource, info.getAllowTextMessages());
				selectOption(adminInterruptSpinner, adminInterruptSource, info.getAdminInterruptTime());
				selectOption(userInterruptSpinner, adminInterruptSource, info.getUserInterruptTime());
				selectOption(phoneSpinner, phoneVerificationSource, info.getRequireVerifiedPhone());
			}
			pathLayout.setVisibility(editing || !TextUtils.isEmpty(info.getPath()) ? View.VISIBLE : View.GONE);
			setEditable(pathEdit, editing);
			typeSpinner.setEnabled(editing);
			imagesSpinner.setEnabled(editing);
			textsSpinner.setEnabled(editing);
			adminInterruptSpinner.setEnabled(editing);
			userInterruptSpinner.setEnabled(editing);
			phoneSpinner.setEnabled(editing);
			// Type 3 has no type options.
			typeOptionsView.setVisibility(info.getType() == 3 ? View.GONE : View.VISIBLE);
		}
		applyButton.setVisibility(View.GONE);
		hintView.setVisibility(View.GONE);

		// A new channel may get a password.
		passwordEdit.setVisibility(create ? View.VISIBLE : View.GONE);

		// The volume of another user's messages.
		volumeView.setVisibility(!channel && !own && (screenType == ProfileMode.CONTACT) ? View.VISIBLE : View.GONE);
		if (volumeView.getVisibility() == View.VISIBLE) {
			ClientSession client = SeldezoBase.getInstance().getClient();
			// Seek bar position 0 stands for -40 dB.
			volumeBar.setProgress(client.getUserVolume(contactName) + 40);
		}

		requestActions.setVisibility(screenType == ProfileMode.INVITE ? View.VISIBLE : View.GONE);
		// A channel the user has can be shared with its link.
		shareButton.setVisibility(channel && !editing && (screenType == ProfileMode.CONTACT) ? View.VISIBLE : View.GONE);
		// The own and a contact's profile show their QR code (QRCodeDisplayActivity).
		qrCodeButton.setVisibility(!editing && (own || screenType == ProfileMode.CONTACT) ? View.VISIBLE : View.GONE);

		// The own voice intro is recorded and played back while editing.
		voiceView.setVisibility(own && editing ? View.VISIBLE : View.GONE);
		refreshVoiceButtons();
	}

	/**
	 * Play works once something was recorded; nothing is recorded while playing.
	 */
	void refreshVoiceButtons() {
		boolean idle = (voiceRecorder == null) || (voiceRecorder.getState() == 100);
		voiceRecordButton.setEnabled(idle && !saving);
		voicePlayButton.setEnabled((voiceRecorder != null) && voiceRecorder.hasChunks() && !saving);
	}

	void refreshMenuAndButtons() {
		invalidateOptionsMenu();
		setToolbarVisible(saving);
		boolean create = screenType == ProfileMode.CREATE_CHANNEL;
		// A found channel, or a contact not in the list yet, can be added.
		boolean add = (screenType == ProfileMode.ADD) || ((screenType == ProfileMode.CONTACT) && !inContacts);
		doneButton.setVisibility(create || add ? View.VISIBLE : View.GONE);
		doneButton.setEnabled(!saving);
		requestActions.setEnabled(!saving);
	}

	/**
	 * Ends a save that failed (code -1 and below, or a server error code): the form stays as the
	 * user left it so the save can be tried again.
	 */
	static void finishSave(ProfileActivity activity, int code, boolean refresh) {
		activity.runOnUiThread(() -> {
			activity.saving = false;
			if (!activity.isAlive()) {
				return;
			}
			Log.error("(PROFILE) Failed to save " + activity.screenType + " (" + code + ")");
			activity.showError(AppServices.getStrings().get("error_unknown"));
			activity.refreshMenuAndButtons();
			if (refresh) {
				activity.refreshProfile(false);
			}
		});
	}

	/**
	 * Ends a client action that went through.
	 */
	void onSaveDone(boolean refresh) {
		runOnUiThread(() -> {
			saving = false;
			if (!isAlive()) {
				return;
			}
			refreshMenuAndButtons();
			if (refresh) {
				refreshState();
				refreshProfile(true);
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ACTIONS
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Sends the edited profile, the pending picture or its removal. ProfileResultHandler takes
	 * the server's answer into {@link #profile}.
	 */
	private void save() {
		if (saving) {
			return;
		}
		ClientSession client = SeldezoBase.getInstance().getClient();
		if (!client.isSignedIn()) {
			showError(AppServices.getStrings().get("error_not_signed_in"));
			return;
		}
		editedProfile.setAbout(aboutEdit.getText().toString().trim());
		editedProfile.setLocation(locationEdit.getText().toString().trim());
		editedProfile.setWebsite(websiteEdit.getText().toString().trim());
		if (isOwnProfile() && (editedProfile instanceof UserRecord)) {
			((UserRecord) editedProfile).setDisplayName(nameEdit.getText().toString());
		}
		if (editedProfile instanceof ChannelInfo) {
			ChannelInfo info = (ChannelInfo) editedProfile;
			if (screenType == ProfileMode.CREATE_CHANNEL) {
				String name = nameEdit.getText().toString().trim();
				if (name.length() == 0) {
					showError(AppServices.getStrings().get("error_empty_channel_name"));
					return;
				}
				info.setName(name);
				contactName = name;
				String password = passwordEdit.getText().toString();
				info.setHasPassword(password.length() > 0);
			}
			String path = pathEdit.getText().toString().trim();
			info.setPath(path.length() == 0 ? null : path);
		}
		KeyboardUtils.hideKeyboard(this);
		saving = true;
		refreshMenuAndButtons();
		ProfileEditBinder.trackPictureAdded(contactState, pictureRemoved);
		final ClientSession session = client;
		final String channelName = contactName;
		final String channelPassword = passwordEdit.getText().toString();
		DefaultProfileUpdater.INSTANCE.updateAsync(editedProfile, pendingThumb, pendingPicture, pendingVoice, pictureRemoved, false,
				new ProfileResultHandler(this, profile) {
					@Override
					public void onResult(Contact result) {
						super.onResult(result);
						// The channel the server has just created is joined with its password.
						if (screenType == ProfileMode.CREATE_CHANNEL) {
							session.setChannelStatus(channelName, channelPassword.length() > 0 ? channelPassword : null, false, source);
						}
					}
				});
	}

	/**
	 * Runs a client call on the session thread, then closes the screen with the result code.
	 */
	private void runSessionAction(Runnable action, int resultCode) {
		if (saving) {
			return;
		}
		saving = true;
		refreshMenuAndButtons();
		ClientSession client = SeldezoBase.getInstance().getClient();
		ProfileSaveCallback callback = new ProfileSaveCallback(this, action, () -> runOnUiThread(() -> {
			setResult(resultCode);
			finish();
		}), false);
		client.runOnSession(() -> {
			try {
				callback.onDone();
			} catch (Throwable ex) {
				Log.error("(PROFILE) Action failed", ex);
				callback.onValue(-1);
			}
		});
	}

	private void onAcceptClick(View v) {
		ClientSession client = SeldezoBase.getInstance().getClient();
		final String name = contactName;
		if (contactType == 0) {
			// Result 12 tells the caller a contact request was accepted.
			runSessionAction(() -> client.sendStatus(name, true, null), 12);
		} else {
			runSessionAction(() -> client.setChannelStatus(name, passwordHash, false, ChannelSource.INVITATION), RESULT_OK);
		}
	}

	private void onDeclineClick(View v) {
		ClientSession client = SeldezoBase.getInstance().getClient();
		final String name = contactName;
		if (contactType == 0) {
			runSessionAction(() -> client.leaveChannel(name), RESULT_OK);
		} else {
			runSessionAction(() -> client.refreshUser(name), RESULT_OK);
		}
	}

	private void onBlockClick(View v) {
		ClientSession client = SeldezoBase.getInstance().getClient();
		final String name = contactName;
		runSessionAction(() -> client.removeContactFromList(name), RESULT_OK);
	}

	/**
	 * CREATE_CHANNEL saves the new channel's profile. Otherwise the contact goes back to the
	 * caller with result 14, and the main screen adds it.
	 */
	private void onDoneClick(View v) {
		if (screenType == ProfileMode.CREATE_CHANNEL) {
			save();
			return;
		}
		Intent data = new Intent();
		data.putExtra("com.seldezo.name", contactName);
		data.putExtra("context", source);
		setResult(14, data);
		finish();
	}

	private StreamBuffer getVoiceRecorder() {
		if (voiceRecorder == null) {
			voiceRecorder = new StreamBuffer(com.seldezo.client.core.ServiceLocator.getStore(), VOICE_CODEC_SPEEX, VOICE_INTRO_LIMIT);
			voiceRecorder.setListener(new PlaybackCallback(this, voiceTime, voiceTime.getCurrentTextColor(), voicePlayButton,
					AppServices.getStrings(), this::refreshVoiceButtons));
		}
		return voiceRecorder;
	}

	/**
	 * Records a new voice intro while a dialog is shown. Save keeps the recording for the next
	 * profile save; cancel or dismissing the dialog stops and drops it.
	 */
	private void onRecordVoiceClick(View v) {
		final StreamBuffer recorder = getVoiceRecorder();
		recorder.clear();
		final FlagHolder keep = new FlagHolder(false);
		final LocalizedStrings strings = AppServices.getStrings();
		final ProfileDismissAction[] dialog = new ProfileDismissAction[1];
		// Shows the dialog again after a rotation; removed when the dialog goes.
		final Runnable reshow = () -> {
			ProfileDismissAction d = dialog[0];
			if ((d != null) && isAlive()) {
				d.dismissSilently();
				d.createDialog(this, strings.get("profile_voice_intro"), null, isLightTheme());
				d.show();
			}
		};
		dialog[0] = new ProfileDismissAction(this, false, true, true, keep, reshow);
		dialog[0].setMessage(strings.get("history_recording"));
		dialog[0].setPositiveButton(strings.get("menu_save"), (d, which) -> {
			keep.setValue(true);
			recorder.reset();
			pendingVoice = recorder.buildPacket();
			refreshVoiceButtons();
		});
		dialog[0].setNegativeButton(strings.get("button_cancel"), null);
		dialog[0].createDialog(this, strings.get("profile_voice_intro"), null, isLightTheme());
		if (dialog[0].show() != null) {
			addPendingRunnable(reshow);
			recorder.resume();
		}
	}

	/**
	 * Plays the recorded voice intro, or stops what plays.
	 */
	private void onPlayVoiceClick(View v) {
		StreamBuffer recorder = getVoiceRecorder();
		if (recorder.getState() != 100) {
			recorder.reset();
		} else if (recorder.hasChunks()) {
			recorder.start();
		}
	}

	/**
	 * Asks for the channel's invitation link, then offers the apps that share text and a copy
	 * entry.
	 */
	private void onShareChannelClick(View v) {
		int keyId = getResources().getIdentifier("google_api_key", "string", getPackageName());
		String apiKey = keyId != 0 ? getString(keyId) : null;
		InviteLinkBuilder builder = new InviteLinkBuilder(new PlatformFactory(getPackageName()), apiKey);
		setToolbarVisible(true);
		shareButton.setEnabled(false);
		builder.createChannelLink(profile, url -> runOnUiThread(() -> {
			if (!isAlive()) {
				return;
			}
			setToolbarVisible(saving);
			shareButton.setEnabled(true);
			if (TextUtils.isEmpty(url)) {
				showError(AppServices.getStrings().get("share_channel_error"));
				return;
			}
			showShareOptions(url);
		}));
	}

	private void showShareOptions(String url) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, ContactViews.buildShareChannelBody(url, contact.getDisplayName()));
		List<ResolveInfo> targets = getPackageManager().queryIntentActivities(send, 0);
		List<Pair<ActivityInfo, Intent>> options = new ArrayList<>();
		for (ResolveInfo target : targets) {
			Intent intent = new Intent(send);
			intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
			options.add(new Pair<>(target.activityInfo, intent));
		}
		// Position 0 copies the text; the apps follow.
		ShareOptionsItem menu = new ShareOptionsItem(this, true, true, options.size() + 1, 0, url, options);
		menu.showDialog(this, AppServices.getStrings().get("menu_channel_share"), R.layout.menu_check, isLightTheme());
	}

	private void onChangePictureClick(View v) {
		ListViewHelper.showImagePicker(this, new ProfileImageCallback(this), null, true);
	}

	/**
	 * Lets the user tick up to three languages; the ticked codes become the profile's languages.
	 */
	private void onLanguagesClick(View v) {
		if (!editing) {
			return;
		}
		List languages = ProfileLanguageText.getLanguages();
		final String[] codes = new String[languages == null ? 0 : languages.size()];
		final boolean[] checked = new boolean[codes.length];
		String[] current = editedProfile.getLanguages();
		for (int i = 0; i < codes.length; i++) {
			codes[i] = ((app.picture.cache.Language) languages.get(i)).getCode();
			if (current != null) {
				for (String c : current) {
					if (codes[i].equalsIgnoreCase(c)) {
						checked[i] = true;
					}
				}
			}
		}
		final ProfileTagsListener resolver = new ProfileTagsListener(this);
		CheckableListAdapter dialog = new CheckableListAdapter(this, false, true, true, true, codes, checked, MAX_LANGUAGES, resolver);
		dialog.setPositiveButton(AppServices.getStrings().get("button_ok"), (d, which) -> {
			int count = 0;
			for (boolean b : checked) {
				if (b) {
					count++;
				}
			}
			String[] tags = new String[count];
			for (int i = 0, j = 0; i < codes.length; i++) {
				if (checked[i]) {
					tags[j++] = codes[i];
				}
			}
			resolver.sortTags(tags);
		});
		dialog.setNegativeButton(AppServices.getStrings().get("button_cancel"), null);
		dialog.showDialog(this, AppServices.getStrings().get("profile_languages"), R.layout.menu_check, isLightTheme());
	}

	// ///////////////////////////////////////////////////////////////////////////
	// HELPERS
	// ///////////////////////////////////////////////////////////////////////////

	private static ProfileMode parseMode(String type) {
		if (type != null) {
			try {
				return ProfileMode.valueOf(type);
			} catch (IllegalArgumentException ignored) {
			}
		}
		return ProfileMode.ACCOUNT;
	}

	private boolean isOwnProfile() {
		return (screenType == ProfileMode.ACCOUNT) || (screenType == ProfileMode.CREATE_ACCOUNT);
	}

	/**
	 * The own profile can always be edited, a channel by its admins, a new channel always.
	 */
	private boolean canEdit() {
		if (isOwnProfile() || (screenType == ProfileMode.CREATE_CHANNEL)) {
			return true;
		}
		return (screenType == ProfileMode.CONTACT) && (contact instanceof Channel) && ((Channel) contact).isAdmin();
	}

	/**
	 * Asks the server for the current profile; it replaces what the cache gave unless the user has
	 * started editing meanwhile.
	 */
	private void requestProfile(ClientSession client) {
		if ((contactName == null) || !client.isSignedIn()) {
			return;
		}
		final ProfilesRequest request = new ProfilesRequest(client, contactName, contactType, false);
		request.deferResults();
		request.start(() -> runOnUiThread(() -> {
			if (!isAlive() || editing || saving || !request.isSuccessful()) {
				return;
			}
			Contact loaded = findProfile(request.getUsers());
			if (loaded == null) {
				loaded = findProfile(request.getOtherUsers());
			}
			if ((loaded != null) && profile.syncIfChanged(loaded)) {
				editedProfile = profile.clone();
				setTitle(getScreenTitle());
				refreshProfile(true);
			}
		}));
	}

	private Contact findProfile(List list) {
		if (list == null) {
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			Contact c = (o instanceof Contact) ? (Contact) o : null;
			if ((c != null) && (c.isChannel() == (contactType == 1)) && contactName.equalsIgnoreCase(c.getName())) {
				return c;
			}
		}
		return null;
	}

	private ContactItem findContact(ClientSession client) {
		ContactItem c = contactName != null ? client.getContactStore().findEntry(contactName) : null;
		inContacts = c != null;
		if (c != null) {
			return c;
		}
		// A contact not in the list (the own user, a found channel, a request) stands on its own.
		return contactType == 1 ? new Channel(contactName) : new User(contactName);
	}

	/**
	 * The profile handed over by the caller ("contact_profile"), else the cached one, else an empty
	 * profile carrying the name and what the search result told.
	 */
	private Contact loadProfile(ClientSession client, Intent intent) {
		Contact result = null;
		String json = intent.getStringExtra("contact_profile");
		if (!TextUtils.isEmpty(json)) {
			result = contactType == 1 ? ChannelInfo.parse(json) : UserRecord.fromJsonString(json);
		}
		if ((result == null) && (contactName != null)) {
			Contact cached = client.getProfileCache().loadProfile(contactName, client.getAccount().getNetworkUrl(), contactType);
			if ((cached != null) && (cached.isChannel() == (contactType == 1))) {
				result = cached;
			}
		}
		if (result == null) {
			result = contactType == 1 ? new ChannelInfo() : new UserRecord();
			result.setName(contactName);
			if (intent.hasExtra("channel_about")) {
				result.setAbout(intent.getStringExtra("channel_about"));
			}
			if ((result instanceof ChannelInfo) && intent.hasExtra("channel_type")) {
				((ChannelInfo) result).setType(intent.getIntExtra("channel_type", 0));
			}
		}
		if (result.getName() == null) {
			result.setName(contactName);
		}
		return result;
	}

	private CharSequence getScreenTitle() {
		if (screenType == ProfileMode.CREATE_CHANNEL) {
			return AppServices.getStrings().get("button_add_channel");
		}
		if (isOwnProfile()) {
			// The saved display name, else the one the session knows.
			String name = (profile instanceof UserRecord) ? ((UserRecord) profile).getDisplayName() : null;
			return !TextUtils.isEmpty(name) ? name : SeldezoBase.getInstance().getClient().getUserDisplayName();
		}
		return contact != null ? contact.getDisplayName() : contactName;
	}

	private void refreshPicture() {
		pictureView.clearTiles();
		pictureView.setTileCount(1);
		if (pictureRemoved || (contact == null) || ((contactName == null) && (pendingPicture == null))) {
			// A removed picture, or a new channel without a picture yet, shows the default image.
			if (contact != null) {
				ProfileEditBinder.setDefaultImage(contact, pictureView, isLightTheme());
			}
			return;
		}
		if (pendingPicture != null) {
			RefCounted image = new RefCounted(new DrawableHolder(pendingPicture), "new profile picture", 0);
			pictureView.setOnlyTileIcon(image, null);
			image.release();
			return;
		}
		ProfileEditBinder.loadContactImage(contact, pictureView, isLightTheme(), updateListener);
	}

	private void bindViews() {
		pictureView = (ProfileImageView) findViewById(R.id.profile_picture);
		changePictureButton = findViewById(R.id.profile_change_picture);
		nameText = (TextView) findViewById(R.id.profile_user_name_edit);
		nameEdit = (EditText) findViewById(R.id.profile_name_edit);
		aboutEdit = (EditText) findViewById(R.id.profile_about_edit);
		locationEdit = (EditText) findViewById(R.id.profile_location_edit);
		websiteEdit = (EditText) findViewById(R.id.profile_website_edit);
		tagsValue = (LabeledModeControlledButton) findViewById(R.id.profile_languages_button);
		channelView = findViewById(R.id.profile_channel_settings);
		ownerText = (TextView) findViewById(R.id.profile_channel_owner_text);
		subscribersText = (TextView) findViewById(R.id.profile_channel_subscribers_text);
		pathLayout = findViewById(R.id.profile_path_layout);
		pathEdit = (EditText) findViewById(R.id.profile_path_edit);
		applyButton = findViewById(R.id.profile_check_path_button);
		hintView = findViewById(R.id.profile_warning_view);
		typeSpinner = (Spinner) findViewById(R.id.profile_channel_type_spinner);
		typeOptionsView = findViewById(R.id.profile_channel_options);
		imagesSpinner = (Spinner) findViewById(R.id.profile_channel_images_spinner);
		textsSpinner = (Spinner) findViewById(R.id.profile_channel_texts_spinner);
		adminInterruptSpinner = (Spinner) findViewById(R.id.profile_channel_adm_int_time_spinner);
		userInterruptSpinner = (Spinner) findViewById(R.id.profile_channel_usr_int_time_spinner);
		phoneSpinner = (Spinner) findViewById(R.id.profile_channel_require_verified_phone_spinner);
		passwordEdit = (EditText) findViewById(R.id.profile_channel_password_edit);
		volumeView = findViewById(R.id.profile_user_volume);
		volumeBar = (SeekBar) findViewById(R.id.profile_user_volume_sb);
		volumeText = (TextView) findViewById(R.id.profile_user_volume_value);
		requestActions = findViewById(R.id.profile_contact_request_actions);
		doneButton = findViewById(R.id.profile_done);
		shareButton = findViewById(R.id.profile_share_channel);
		qrCodeButton = findViewById(R.id.profile_view_qr_code);
		voiceView = findViewById(R.id.profile_voice);
		voiceRecordButton = findViewById(R.id.profile_voice_record);
		voicePlayButton = findViewById(R.id.profile_voice_play);
		voiceTime = (TextView) findViewById(R.id.profile_voice_time);
	}

	private void setupListeners(ClientSession client) {
		LocalizedStrings strings = AppServices.getStrings();
		changePictureButton.setOnClickListener(this::onChangePictureClick);
		tagsValue.setLabelText(strings.get("profile_languages"));
		tagsValue.setOnClickListener(this::onLanguagesClick);
		pathEdit.addTextChangedListener(new ProfileTextWatcher(this));
		pathEdit.addTextChangedListener(new ProfileSearchWatcher(this));
		applyButton.setOnClickListener(v -> save());

		setOptions(typeSpinner, channelTypeSource);
		setOptions(imagesSpinner, imageTypes);
		setOptions(textsSpinner, channelTextsSource);
		setOptions(adminInterruptSpinner, adminInterruptSource);
		setOptions(userInterruptSpinner, adminInterruptSource);
		setOptions(phoneSpinner, phoneVerificationSource);
		typeSpinner.setOnItemSelectedListener(new ProfileSpinnerListener(this));
		imagesSpinner.setOnItemSelectedListener(new ImagesSpinnerListener(this));
		textsSpinner.setOnItemSelectedListener(new TextsSpinnerListener(this));
		adminInterruptSpinner.setOnItemSelectedListener(new AdminInterruptSpinnerListener(this));
		userInterruptSpinner.setOnItemSelectedListener(new UserInterruptSpinnerListener(this));
		phoneSpinner.setOnItemSelectedListener(new PhoneSpinnerListener(this));

		volumeBar.setMax(80);
		volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, strings, client));

		findViewById(R.id.profile_contact_request_actions_accept).setOnClickListener(this::onAcceptClick);
		findViewById(R.id.profile_contact_request_actions_decline).setOnClickListener(this::onDeclineClick);
		View block = findViewById(R.id.profile_contact_request_actions_block);
		block.setOnClickListener(this::onBlockClick);
		// Only a user can be blocked from the request.
		block.setVisibility(contactType == 0 ? View.VISIBLE : View.GONE);
		doneButton.setOnClickListener(this::onDoneClick);
		shareButton.setOnClickListener(this::onShareChannelClick);
		((TextView) shareButton).setText(strings.get("menu_channel_share"));
		qrCodeButton.setOnClickListener(v -> startActivity(new Intent(this, QRCodeDisplayActivity.class)
				.putExtra("contact_name", contactName).putExtra("contact_type", contactType)));
		((TextView) qrCodeButton).setText(strings.get("profile_view_qr_code"));
		voiceRecordButton.setOnClickListener(this::onRecordVoiceClick);
		voicePlayButton.setOnClickListener(this::onPlayVoiceClick);
		((TextView) voiceRecordButton).setText(strings.get("button_start"));
		ContactViews.setMenuText(voicePlayButton, strings.get("button_play"));
		voiceTime.setText("--:--");

		((TextView) findViewById(R.id.profile_contact_request_actions_accept)).setText(strings.get("button_accept"));
		((TextView) findViewById(R.id.profile_contact_request_actions_decline)).setText(strings.get("button_decline"));
		((TextView) block).setText(strings.get("menu_block_user"));
		((TextView) doneButton).setText(strings.get(screenType == ProfileMode.CREATE_CHANNEL ? "button_add_channel" : "button_add"));
		((TextView) changePictureButton).setText(strings.get("menu_change_picture"));
		aboutEdit.setHint(strings.get("profile_about"));
		locationEdit.setHint(strings.get("profile_location"));
		websiteEdit.setHint(strings.get("profile_website"));
		passwordEdit.setHint(strings.get("profile_channel_password"));
		pathEdit.setHint(strings.get("profile_channel_path"));
		((TextView) applyButton).setText(strings.get("button_ok"));
		((TextView) hintView).setText(strings.get("profile_channel_path_hint"));
	}

	private void setOptions(Spinner spinner, ProfileOptions options) {
		CharSequence[] labels = new CharSequence[options.getCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = options.getLabel(i);
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.spinner_view_item, labels);
		adapter.setDropDownViewResource(R.layout.spinner_drop_item);
		spinner.setAdapter(adapter);
	}

	private static void selectOption(Spinner spinner, ProfileOptions options, int value) {
		int position = options.getPosition(value);
		if (position > -1) {
			spinner.setSelection(position, false);
		}
	}

	private void setEditable(EditText edit, boolean enabled) {
		edit.setEnabled(enabled);
		edit.setFocusable(enabled);
		edit.setFocusableInTouchMode(enabled);
	}

	private void showIfSet(View view, String value) {
		view.setVisibility(editing || !TextUtils.isEmpty(value) ? View.VISIBLE : View.GONE);
	}
}
