/*
 * Shows a QR code for a user or channel link taken from the launching intent, with a button to
 * save it. onCreate checks the contact type, builds and URL-encodes the link, encodes it into a
 * bitmap and fills the labels through updateStrings. A scroll view listener resizes the square
 * code frame and the save button whenever the screen rect changes. The bitmap field stays null
 * after a failed encoding, and onSaveClick then does nothing.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.Log;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;
import lib.core.strings.LocalizedStrings;
import net.beltator.R;

public class QRCodeDisplayActivity extends SeldezoActivity {

	private String contactName = "";
	private boolean isChannel = false;

	Bitmap bitmap;

	private ScrollViewEx scrollView;
	private RoundedFrameLayout codeWrapper;
	private ConstrainedButton saveButton;
	private Rect lastBounds;

	/** The texts were reloaded (language change): the labels are set again. */
	@Override
	public void onRefresh() {
		super.onRefresh();
		updateStrings();
	}

	/**
	 * One of three descriptions is chosen: the channel text, the "you" text when the name equals
	 * the client's current username, or the user text. The title is the raw contact name, which is
	 * empty when the intent carried none.
	 */
	protected void updateStrings() {
		LocalizedStrings loc = AppServices.getLocalizedStrings();

		setTitle(contactName);

		String description = "";

		if (isChannel) {
			description = loc.get("qr_display_description_channel");
		}
		else {
			if (contactName.equals(ClientLocator.getClient().getCurrentUsername())) {
				description = loc.get("qr_display_description_you");
			}
			else {
				description = loc.get("qr_display_description_user");
			}
		}
		
		TextView descriptionView = (TextView) findViewById(R.id.description);
		descriptionView.setText(description);

		saveButton.setText(loc.get("qr_display_save_image"));
	}

	// ///////////////////////////////////////////////////////////////////////////
	// ACTIVITY EVENT HANDLERS
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		int typeInt = intent.getIntExtra("contact_type", 0);

		// Only 0 (user) and 1 (channel) are accepted. Any other value returns before the layout is
		// set, so no views or fields are bound.
		if ((typeInt != 0) && (typeInt != 1)) {
			return;
		}

		setContentView(R.layout.activity_qr_display);
		
		scrollView = (ScrollViewEx)findViewById(R.id.scroll);
		codeWrapper = (RoundedFrameLayout)findViewById(R.id.qr_code_wrapper);
		saveButton = (ConstrainedButton)findViewById(R.id.qr_display_save_image);
		saveButton.setOnClickListener(this::onSaveClick);
		IconFactory.setIcon(saveButton, "ic_save");

		scrollView.setVisibility(View.INVISIBLE);
		// Comparing against lastBounds skips the work when the screen rect is unchanged. The view
		// stays hidden until the posted resize has been applied.
		scrollView.setEvents((l, t) -> {
				Rect r = getScreenRect();
				if (r.equals(lastBounds)) {
					return;
				}
				lastBounds = r;
				scrollView.setVisibility(View.INVISIBLE);
				scrollView.post(() -> {
					if (isActivityAlive()) {
						ViewGroup.LayoutParams wrapperParams = codeWrapper.getLayoutParams();
						if (wrapperParams != null) {
							int maxSize = EventHub.getDimension(R.dimen.profile_picture_size);
							int smallPadding = EventHub.getDimension(R.dimen.small_padding);

							// The side is capped at the profile picture size. With a 300 px cap
							// and a 720x250 scroll view the side is 250, and with 8 px padding the
							// button is 234 px wide.
							int codeSize = Math.min(maxSize, Math.min(scrollView.getWidth(), scrollView.getHeight()));
							wrapperParams.width = codeSize;
							wrapperParams.height = codeSize;

							ViewGroup.LayoutParams saveButtonParams = saveButton.getLayoutParams();
							if (saveButtonParams != null) {
								saveButtonParams.width = codeSize - smallPadding * 2;
							}
						}
						codeWrapper.requestLayout();
						scrollView.requestLayout();
						scrollView.setVisibility(View.VISIBLE);
					}
				});
			});

		bitmap = null;

		String value = "http://w.example";

		// Both extras are needed. Otherwise contactName stays empty and the default link is
		// encoded.
		if (intent.hasExtra("contact_name") && intent.hasExtra("contact_type")) {
			contactName = intent.getStringExtra("contact_name");
			isChannel = typeInt == 1;
			if (isChannel) {
				value = "http://w.example/channels/s?name=" + Uri.encode(contactName);
			}
			else {
				value = "http://w.example/users/s?name=" + Uri.encode(contactName);
			}
		}

		try {
			Rect r = getScreenRect();
			// The bitmap is sized to the shorter screen side. Any failure is logged and leaves
			// bitmap null.
			bitmap = (new com.seldezo.ui.qrcode.QRCodeEncoder(value, Math.min(r.width(), r.height()))).encode();
			ImageView view = (ImageView) findViewById(R.id.image_view);
			view.setImageBitmap(bitmap);
		}
		catch (Throwable ex) {
			Log.error("(QR) Could not encode barcode", ex);
		}

		updateStrings();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return false;
	}

	@Override
    protected void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen("/QRCodeDisplayActivity", null);
	}

	public void onSaveClick(View v) {
		Bitmap b = bitmap;
		if (b != null) {
			(new QRExportTask(this, "Export image")).start();
		}
	}
}
