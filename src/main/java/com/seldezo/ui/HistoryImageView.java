/*
 * Shows a history picture in an image view that can receive a small preview and a large version
 * for the same key, fed through the history Callback methods. Images arrive as reference-counted
 * holders. setImage forwards them to the UI thread, and showImageIfCurrent decides whether the
 * arrival replaces what is shown. The view holds one reference to the displayed image and one to
 * the retained small image. updateImageKey must be called to bind a key and the wanted size before
 * images for that key are accepted. Detaching from the window releases both references.
 */
package com.seldezo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.history.Callback;
import app.picture.cache.RefCounted;

import com.seldezo.platform.DrawableHolder;

public class HistoryImageView extends ImageViewEx implements Callback {

	public HistoryImageView(Context context) {
		this(context, null);
	}

	public HistoryImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HistoryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// work variables
	
	private RefCounted currentImage;
	/**
	 * Retained small image, kept so the view can fall back to it through showSmallImage or
	 * acquireImage(false); this view holds one reference to it.
	 */
	private RefCounted pendingImage;

	/**
	 * Size the current key asked for in its last updateImageKey call.
	 */
	boolean large;

	// UI logic

	boolean loaded;
	/**
	 * loaded means the requested size has been shown. A small image shown while a large one is
	 * still wanted leaves it false.
	 */
	private String imageKey;

	@Override
	public boolean canSend(String key, boolean isLarge) {
		if (getParent() == null)
			return false;
		return canShowImage(key, isLarge);
	}

	@Override
	public void sendData(String key, byte[] data, boolean isLarge, String label) {
		if (data == null)
			return;
		// The temporary holder is acquired around setImage so the count stays above zero until
		// setImage has taken its own references. The caller's reference is then dropped.
		if (!canShowImage(key, isLarge))
			return;
		
		DrawableHolder dw = new DrawableHolder(data);
		Drawable d = dw.getDrawable();
		if (d == null)
			return;

		RefCounted image = new RefCounted(dw, isLarge ? "largepic" : "smallpic", 0L);
		image.setLabel(label);
		image.acquire();
		setImage(key, isLarge, image);
		image.release();
	}
	
	@Override
	public void sendMessage(String key, RefCounted image, boolean isLarge) {
		if (image == null)
			return;
		if (!canShowImage(key, isLarge))
			return;

		setImage(key, isLarge, image);
	}

	@Override
	public void notifyState(String key, boolean isLarge) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clearImage();
	}

	// image utils
	
	private boolean canShowImage(String key, boolean isLarge) {
		if (!matchesKey(key))
			return false;
		// Parsed as (requested size and nothing loaded) or (small image with none retained).
		// Example: with large true, loaded false and no retained image, a small preview passes and
		// a large image passes too.
		return isLarge == large && !loaded || !isLarge && (pendingImage == null);
	}

	public String getImageKey() {
		return imageKey;
	}
	
	public boolean hasImage(String key) {
		// Both checks treat a null key and an empty key as the same key.
		return matchesKey(key) && ((pendingImage != null) || loaded);
	}

	public boolean hasImage() {
		return (pendingImage != null) || loaded;
	}
	
	public boolean isImageShown(String key, boolean isLarge) {
		return matchesKey(key) && (isLarge == large) && loaded;
	}

	/**
	 * Callers receive an acquired reference and must release it. A small request falls back to the
	 * retained small image when the current one is not a loaded small image.
	 */
	public RefCounted acquireImage(boolean isLarge) {
		if (isLarge) {
			if (large && loaded && currentImage != null) {
				currentImage.acquire();
				return currentImage;
			}
		}
		else {
			if (!large && loaded && currentImage != null) {
				currentImage.acquire();
				return currentImage;
			}
			if (pendingImage != null) {
				pendingImage.acquire();
				return pendingImage;
			}
		}
		return null;
	}
	
	/**
	 * A new key drops the retained small image and blanks the view. For the same key, a small
	 * request shows the retained image. A large request keeps a loaded large image but re-marks it
	 * unloaded if the view was in small mode.
	 */
	public void updateImageKey(String key, boolean isLarge) {
		if (!matchesKey(key)) {
			loaded = false;
			if (pendingImage != null) {
				pendingImage.release();
				pendingImage = null;
			}			
			applyImage(null, key);
		}
		else {
			if (!isLarge) {
				loaded = pendingImage != null;
				applyImage(pendingImage, key);
			}
			else {
				if (!loaded)
					applyImage(pendingImage, key);
				if (!large)
					loaded = false;
			}
		}
		large = isLarge;
	}
	
	public void clearImage() {
		if (this.currentImage != null) {
			this.currentImage.release();
			this.currentImage = null;
		}
		this.imageKey = null;

		loaded = false;
		setImageDrawable(null);
		large = false;
		loaded = false;
		if (pendingImage != null) {
			pendingImage.release();
			pendingImage = null;
		}
	}
	
	public void showSmallImage() {
		if (!large)
			return;		
		large = false;
		loaded = pendingImage != null;
		applyImage(pendingImage, imageKey);
	}

	void onKeyChanged(String imageKey) {
	}
	
	public boolean matchesKey(String value) {
		// Null is compared as the empty string, so a null current key matches a null or empty
		// argument.
		String current = this.imageKey != null ? this.imageKey : "";
		String other = value != null ? value : "";
		return current.equals(other);
	}

	/**
	 * The old image is released before the new one is acquired. Passing the same holder that is
	 * already current is therefore only safe while another reference keeps it alive.
	 */
	private void applyImage(RefCounted image, String newKey) {
		this.imageKey = newKey;
		
		RefCounted old = this.currentImage;
		if (old != null)
			old.release();
		
		this.currentImage = image;
		
		Drawable d = null;
		if (this.currentImage != null) {
			this.currentImage.acquire();
			DrawableHolder dw = this.currentImage.getDisposer();
			if (dw != null)
				d = dw.getDrawable();
		}
		
		setImageDrawable(d);
	}
	
	public void setImage(final String key, final boolean isLarge, final RefCounted image) {
		if (image == null)
			return;

		long uiId = SeldezoBase.getInstance().getUiThreadId();
		// A zero thread id means the UI thread is unknown, so the work is posted. The extra
		// acquire keeps the image alive until the posted runnable has run and released it.
		if (uiId != 0 && uiId == Thread.currentThread().getId()) {
			showImageIfCurrent(key, isLarge, image);
		}
		else {
			image.acquire();
			SeldezoBase.getInstance().postRunnable(
					() -> {
						showImageIfCurrent(key, isLarge, image);
						image.release();
					}, 0);
		}
	}
	
	private void showImageIfCurrent(final String key, final boolean isLarge, final RefCounted image) {
		if (getParent() == null)
			return;
		// binder could invalidate this image
		if (!matchesKey(key))
			return;

		// two variables which control showing large or small preview:
		// - "large" -- value of isLarge parameter for method updateImageKey
		// - "supposed state" which depends on whether small image is already shown
		// difference between "large" and "supposed state" means that within one imageKey
		// there were two calls of updateImageKey with difference arguments
		// if we have already shown something within "supposed state", then we shouldn't show anything
		if ((isLarge == large) || (!isLarge && (pendingImage == null))) {
			if (!loaded) {
				// A small image arriving while large is wanted is shown without setting loaded, so
				// the later large image can still replace it.
				if (isLarge == large)
					loaded = true;
				applyImage(image, imageKey);
			}
			
			// The first small image for the key is retained with its own reference, even if it was
			// not displayed.
			if (!isLarge) {
				if (pendingImage == null) {
					pendingImage = image;
					image.acquire();
				}
			}
		}
		
		onKeyChanged(key);
	}
}
