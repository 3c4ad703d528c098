/*
 * Counts references to a DrawableHolder image. acquire and retain increase the count. release
 * decreases it, and when the count reaches zero it recycles the holder and drops it, after which
 * getDrawableReference returns null. Two instances are equal when compareText finds their keys
 * equal and their stamps match.
 */
package app.picture.cache;

import app.collections.StringUtils;

import com.seldezo.platform.DrawableHolder;

public class RefCounted implements com.seldezo.core.images.ImageHolder {
	/** The decoded image this reference guards, or null. */
	@Override
	public com.seldezo.core.images.DrawableReference getDrawableReference() {
		return disposer;
	}

	public RefCounted() {
	}

	public RefCounted(DrawableHolder disposer, String key, long stamp) {
		this.disposer = disposer;
		this.key = key;
		this.stamp = stamp;
	}

	private DrawableHolder disposer;
	private String key;
	private String label;
	private long stamp;
	/**
	 * Starts at 0, so an instance whose acquire was never called is not recycled by release.
	 */
	private int refCount;

	public void setLabel(String value) {
		this.label = value;
	}

	public String describe() {
		return this.key + " " + this.stamp;
	}

	public DrawableHolder getDisposer() {
		return this.disposer;
	}

	public String getKey() {
		return this.key;
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RefCounted)) {
			return false;
		}
		RefCounted x = (RefCounted)obj;
		return ((StringUtils.compareText(this.key, x.key) == 0) && (this.stamp == x.stamp));
	}

	@Override
	public int hashCode() {
		// Only the stamp is hashed, since compareText may treat differing key strings as equal.
		return (int)(this.stamp ^ (this.stamp >>> 32));
	}

	public long getStamp() {
		return this.stamp;
	}

	public boolean isBusy() {
		synchronized (this) {
			// With no references this is false. Otherwise it is true only while the holder still
			// exists and has an image.
			if (this.refCount < 1) {
				return false;
			}
		}

		DrawableHolder disposer = this.disposer;
		return ((disposer != null) && (disposer.hasImage()));
	}

	public synchronized RefCounted acquire() {
		++this.refCount;
		return this;
	}

	/** Another name of acquire, used by the image's holders (notifications, profile pages). */
	public RefCounted retain() {
		return acquire();
	}

	public synchronized RefCounted release() {
		// A release at count 0 does nothing, so surplus releases neither make the count negative
		// nor recycle twice.
		if (this.refCount > 0) {
			--this.refCount;
			if ((this.refCount == 0) && (this.disposer != null)) {
				this.disposer.recycle();
				this.disposer = null;
			}
		}
		return this;
	}

	@Override
	public String toString() {
		// For example, two references to key "a1" print as "2@a1".
		return this.refCount + "@" + this.key;
	}
}
