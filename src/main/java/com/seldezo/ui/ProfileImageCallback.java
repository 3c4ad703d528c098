/*
 * Handles the profile screen's image picker. A picked bitmap is prepared, encoded at two sizes and
 * passed to ProfilePicture.save. The picker also offers at most one extra option, which deletes
 * the picture through ProfilePicture.delete. The class reads and writes state on the
 * ProfileActivity it was built with (contactState, profile, pictureRemoved, pendingPicture), and
 * every error goes to that activity's showError.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.seldezo.client.core.Log;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;

import app.picture.cache.Contact;
import lib.core.events.AppEvent;
import com.seldezo.ui.ImageSource;

class ProfileImageCallback implements ListViewHelper.ImageSourceCallback
{
	ProfileImageCallback(ProfileActivity profile)
	{
		this.profile = profile;
	}

	final ProfileActivity profile;

	@Override
	public Activity getActivity()
	{
		return profile;
	}

	@Override
	public boolean onImagePicked(Bitmap bmp, boolean fromCamera, long originalSize)
	{
		// Returns true on every path, including a null bitmap or a failed resize; errors are
		// reported through the activity instead.
		Log.info("(PROFILE) onImage() callback");
		if (bmp == null)
			return true;

		// The source is recorded before any resize step, so contactState reflects the pick even
		// when a later step fails and the method returns early.
		profile.contactState = fromCamera ?
				ImageSource.FROM_CAMERA : ImageSource.FROM_LIBRARY;

		// resize to 640x640 and smaller for thumbs
		Bitmap large = TextUtils.prepareBitmap(bmp);
		if (large == null)
		{
			profile.showError(AppServices.getStrings().get("profile_error_picture_resize"));
			return true;
		}
		try
		{
			Bitmap tmp = TextUtils.scaleBitmap(large, 640, true);
			if (tmp == null)
			{
				profile.showError(AppServices.getStrings().get("profile_error_picture_resize"));
				return true;
			}
			// The bytes are taken before tmp is recycled, because a recycled bitmap can no longer
			// be read.
			byte[] largeEncoded = TextUtils.compressBitmap(tmp, 153600);
			if (tmp != large)
			{
				tmp.recycle();
			}

			// The thumbnail is scaled from large rather than from the 640 copy, which has already
			// been recycled when it differed from large.
			tmp = TextUtils.scaleBitmap(large, 160, true);
			if (tmp == null)
			{
				profile.showError(AppServices.getStrings().get("profile_error_picture_resize"));
				return true;
			}
			byte[] thumbEncoded = TextUtils.compressBitmap(tmp, 20480);
			if (tmp != large)
			{
				tmp.recycle();
			}

			ProfilePicture.save(largeEncoded, thumbEncoded);
		}
		finally
		{
			// large is recycled only when prepareBitmap returned a new bitmap, so the caller's bmp
			// is not recycled through this reference.
			if (large != bmp)
			{
				large.recycle();
			}
		}
		return true;
	}

	@Override
	public void showError(CharSequence permission)
	{
		profile.showError(permission);
	}

	@Override
	public void onExtraOptionSelected(int id)
	{
		switch (id)
		{
			case ID_DELETE:
				ProfilePicture.delete();
				break;
		}
	}

	public void onCancel()
	{
	}

	@Override
	public PhotoSource getType()
	{
		return PhotoSource.ALL_CAMERA;
	}

	@Override
	public CharSequence getTitle()
	{
		return AppServices.getStrings().get("select_image");
	}

	public boolean handleEvent(AppEvent ev)
	{
		return false;
	}

	@Override
	public int getExtraOptionCount()
	{
		int res = 0;
		Contact profile = this.profile.profile;
		// Reports one option (delete) when the profile has a non-empty stored picture not marked
		// removed, or when a picked picture is pending; otherwise reports 0.
		if ((profile != null && !TextUtils.isEmpty(profile.getPicture()) && !this.profile.pictureRemoved) ||
			this.profile.pendingPicture != null)
		{
			res++;
		}
		return res;
	}

	@Override
	public CharSequence getExtraOptionTitle(int id)
	{
		// The id is ignored because the only option is delete.
		return AppServices.getStrings().get("delete_picture");
	}

	@Override
	public Drawable getExtraOptionIcon(int id)
	{
		return IconFactory.getDrawable("ic_delete");
	}

	@Override
	public int getMaxImageSize()
	{
		return 960;
	}

	public boolean isCropEnabled() { return false; }

	public boolean isResizeEnabled() { return true; }

	public void onAttached(DialogHolder photoProvider) { ListViewHelper.ImageSourceCallback.super.attachMenu(photoProvider); }

	public void onDetached(DialogHolder photoProvider) { ListViewHelper.ImageSourceCallback.super.detachMenu(photoProvider); }

	// The picker previews only images its source does not take; onImagePicked takes every image.
	public boolean isPreviewEnabled() { return false; }

	/**
	 * Id of the delete option, the only one counted by getExtraOptionCount.
	 */
	private static final int ID_DELETE = 0;
}
