/*
 * Image source callback that sends a picked picture to one contact. For the full copy it scales
 * the image to maxPixels and compresses it to maxBytes. For the thumbnail it fits the image to 160
 * and compresses it to 20480 bytes, then sends both with the caption and callback through the
 * client. attachMenu and detachMenu come in pairs and observe the image-size setting while the
 * menu is shown.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.seldezo.client.accounts.AccountValidator;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.PendingEvent;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;

import lib.core.events.AppEvent;
import app.contacts.ChannelUser;
import app.contacts.Contact;
import lib.common.observable.ObservableValue;
import lib.core.util.CancelFlag;

class SendImageSourceCallback implements ListViewHelper.ImageSourceCallback {
	/**
	 * Holds the observed image-size setting between attachMenu and detachMenu; it is null when
	 * detached.
	 */
	private ObservableValue pendingRequest;

	final SeldezoActivity activity;
	final ClientSession client;
	final Contact contact;
	final PhotoSource sourceType;
	final int maxPixels;
	final AccountValidator account;
	final int maxBytes;
	final String caption;
	final ChannelUser callback;

	SendImageSourceCallback(SeldezoActivity activity, ClientSession client, Contact contact, PhotoSource sourceType, int maxPixels, AccountValidator account, int maxBytes, String caption, ChannelUser callback) {
		this.activity = activity;
		this.client = client;
		this.contact = contact;
		this.sourceType = sourceType;
		this.maxPixels = maxPixels;
		this.account = account;
		this.maxBytes = maxBytes;
		this.caption = caption;
		this.callback = callback;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public boolean onImagePicked(Bitmap image, boolean fromCamera, long serverId) {
		// Every path returns true, including a null image, a changed account and a failed resize.
		if (image == null) {
			return true;
		}

		// The account is checked here and again just before sending, so a sign-in change during
		// scaling and compression drops the send.
		if (!account.matches(client.getAccount())) {
			return true;
		}

		Bitmap sizedImage = TextUtils.scaleBitmap(image, maxPixels, false);
		if (sizedImage == null) {
			activity.showToast(AppServices.getStrings().get("profile_error_picture_resize"));
			return true;
		}

		byte[] sizedData = TextUtils.compressJpeg(sizedImage, maxBytes);
		// Only bitmaps that scaleBitmap newly created are recycled; the picked image itself is
		// left as it is.
		if (sizedImage != image) {
			sizedImage.recycle();
		}

		// The thumbnail size comes from the original image dimensions, not from the scaled copy.
		int smallSide = TextUtils.fitSize(image.getWidth(), image.getHeight(), 160);
		Bitmap smallImage = TextUtils.scaleBitmap(image, smallSide, false);
		if (smallImage == null) {
			activity.showToast(AppServices.getStrings().get("profile_error_picture_resize"));
			return true;
		}

		byte[] smallData = TextUtils.compressJpeg(smallImage, 20480);
		if (smallImage != image) {
			smallImage.recycle();
		}

		if (account.matches(client.getAccount())) {
			String source = fromCamera ? "camera" : "library";
			client.sendImage(contact, smallData, sizedData, source, serverId, "image/jpeg", caption, callback);
		}

		return true;
	}

	public boolean allowsCamera() {
		return true;
	}

	@Override
	public int getMaxImageSize() {
		// Integer arithmetic: e.g. maxPixels 1000 gives 1500 and 333 gives 499.
		return maxPixels * 3 / 2;
	}

	@Override
	public void detachMenu(DialogHolder holder) {
		if (pendingRequest != null) {
			pendingRequest.release();
			pendingRequest = null;
		}
	}

	@Override
	public void attachMenu(DialogHolder holder) {
		// The observer receives the menu holder, so image-size changes can reach the menu while it
		// is attached.
		pendingRequest = AppServices.getSettings().getImageSize();
		pendingRequest.addObserver(new ImageSettingsObserver(this, holder));
	}

	public boolean isAvailable() {
		return ListViewHelper.ImageSourceCallback.super.isCameraOnly();
	}

	@Override
	public int getExtraOptionCount() {
		return 0;
	}

	@Override
	public CharSequence getExtraOptionTitle(int index) {
		return null;
	}

	@Override
	public CharSequence getTitle() {
		return AppServices.getStrings().get("menu_send_image");
	}

	@Override
	public PhotoSource getType() {
		return sourceType;
	}

	@Override
	public Drawable getExtraOptionIcon(int index) {
		return null;
	}

	public boolean isRelevantEvent(AppEvent e) {
		// Types 0, 1, 21 to 24, 41, 42 and 54 always count; type 7 counts only when the pending
		// event concerns this contact; every other type does not.
		switch (e.getType()) {
			case 0:
			case 1:
				return true;
			case 7:
				return ((PendingEvent) e).concerns(contact);
			case 21:
			case 22:
			case 23:
			case 24:
			case 41:
			case 42:
			case 54:
				return true;
		}
		return false;
	}

	@Override
	public void showError(CharSequence text) {
		activity.showToast(text);
	}

	public boolean canSend() {
		CancelFlag cancel = new CancelFlag();
		// Sending requires the permission check for the contact found in the contact store to pass
		// and to leave the flag set.
		if (!SeldezoActivity.checkImageSendPermission(client.getContactStore().find(contact), cancel, null, true)) {
			return false;
		}
		return cancel.get();
	}

	@Override
	public void onExtraOptionSelected(int index) {
	}

	public void onCancel() {
	}
}
