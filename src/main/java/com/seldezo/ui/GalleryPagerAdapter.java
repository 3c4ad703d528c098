/*
 * Pager adapter that builds one gallery page for each entry of the inherited tooltip list, with
 * pages shown in reverse list order. instantiateItem takes a page view from activity.tiles when
 * one is pooled, or inflates and wires a new one. It then binds the page to a ChatMessage, to the
 * activity's own chatItem, or to nothing, and starts image loading. destroyItem waits 100 ms
 * before detaching the view, then keeps up to five views for reuse. The page object is the
 * ContactListItem stored in the view's tag, and getItemPosition and isViewFromObject both rely on
 * that identity.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.collections.ItemList;
import app.chatitems.ChatItem;
import app.chatitems.RecentsManager;
import app.picture.cache.RefCounted;
import app.history.ChatMessage;
import app.history.MessageHistory;

import java.util.ArrayList;

import net.beltator.R;

class GalleryPagerAdapter extends ViewPagerTabState {
    GalleryPagerAdapter(GalleryActivity activity) {
        this.activity = activity;
    }

    final GalleryActivity activity;

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A missing list or an out-of-range position produces no page, and null is returned as the
        // page object.
        final ItemList list = tooltip;
        if ((list == null) || (position < 0) || (position >= list.size()))
            return null;

        View view = null;
        ContactListItem contact = null;
        // Reuses the most recently pooled view, whose tag holds the ContactListItem created when
        // it was inflated. If that tag is missing, the pooled view is dropped and a new one is
        // inflated below.
        if ((activity.tiles != null) && !activity.tiles.isEmpty()) {
            view = activity.tiles.remove(activity.tiles.size() - 1);
            contact = (ContactListItem)view.getTag();
        }
        if (contact == null) {
            // Inflated with no parent, because the container adds the view at the end of this
            // method.
            view = activity.getLayoutInflater().inflate(R.layout.gallery, null);
            View contactLayout = view.findViewById(R.id.contact_parent);
            if (contactLayout instanceof ViewGroup) {
                // The inner layout depends on orientation at inflation time. A view reused from
                // the pool keeps whichever layout it was first built with.
                View rawContact = LayoutInflater.from(activity.pager.getContext()).inflate(activity.isPortrait() ?
                    R.layout.history_gallery_portrait :
                    R.layout.history_gallery_landscape, null);
                ((ViewGroup)contactLayout).addView(rawContact, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ContactDisplay.applyTextStyles(view);
            }

            // The holder is created once for each inflated view and travels with it through the
            // pool by way of the view tag.
            contact = new ItemIdResolver(this, activity.isLightTheme());
            view.setTag(contact);

            GalleryActivity act = activity;

            RoundedFrameLayout buttons = (RoundedFrameLayout)view.findViewById(R.id.buttons);
            View approve = buttons.findViewById(R.id.approve);
            View decline = buttons.findViewById(R.id.decline);
            // Only LinearLayout params contribute margins, so with any other params the full width
            // is used.
            int buttonsPadding = 0;
            {
                ViewGroup.LayoutParams buttonsLayoutParams = buttons.getLayoutParams();
                if (buttonsLayoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams buttonsLinearLayoutParams = (LinearLayout.LayoutParams)buttonsLayoutParams;
                    buttonsPadding = buttonsLinearLayoutParams.leftMargin + buttonsLinearLayoutParams.rightMargin;
                }
            }
            // For example, a profile picture size of 96 with left and right margins of 8 each
            // gives 192 - 16 = 176.
            int buttonsMaxWidth = (SeldezoActivity.getProfilePictureSize() * 2) - buttonsPadding;
            buttons.setMaxWidth(buttonsMaxWidth);

            // Both buttons get their icon and the activity, which is also the click listener for
            // the menu view below.
            ContactViews.bindMenuItem(approve, "ic_accept", false, false, "", act);
            ContactViews.bindMenuItem(decline, "ic_cancel", false, false, "", act);
            view.findViewById(R.id.menu).setOnClickListener(act);
        }

        ((SlidingFrameLayout)view).setChildVisible(1, true);
        GalleryImageView galleryImage = (GalleryImageView)view.findViewById(R.id.info_icon);
        // The index must be set before binding, since getItemPosition reads it.
        contact.setViewAndIndex(view, position);
        // Clearing before binding keeps a recycled view from showing the previous page's image.
        galleryImage.clearImage();

        // Pages are shown in reverse list order
        Object itemData = list.get(list.size() - position - 1);
        galleryImage.setEvents(activity);
        // A null entry, a missing message history or connection holder, and an entry of any other
        // type all bind an empty page.
        if (itemData == null) {
            contact.bindItem(view, null, null);
        }
        else if (itemData instanceof ChatMessage) {
            MessageHistory history = SeldezoBase.getInstance().getClient().getMessageHistory();
            if (history == null) {
                contact.bindItem(view, null, null);
            }
            else {
                final ChatMessage message = (ChatMessage)itemData;
                contact.bindItem(view, message, null);

				// Only the page the pager currently shows is marked seen, becomes
				// activity.currentPage and gets the large image. Every page, current or not, also
				// gets the non-large image below.
				boolean isCurrent = (position == activity.pager.getCurrentItem());
				String key = message.getImageKey();

				if (isCurrent) {
					history.markSeen(message);
					activity.currentPage = (SlidingFrameLayout)view;
					galleryImage.updateImageKey(key, true);
					// The large image is loaded only when the view is not already showing it for
					// this key.
					if (!galleryImage.isImageShown(key, true))
						loadImage(message, key, galleryImage, true, history);
					// Reports whether the view holds an image for the key at this moment, before
					// any request started here has delivered.
					GalleryActivity.applyImageReady(activity, galleryImage.hasImage(key));
					GalleryActivity.markRead(activity, view, galleryImage, message, history);
					galleryImage.setActive(true);
					contact.setDimmed(true);
				}
				else
					galleryImage.updateImageKey(key, false);

				loadImage(message, key, galleryImage, false, history);

                contact.setHighlighted(true);
            }
        }
        else if (itemData == activity.chatItem) {
            RecentsManager origin = SeldezoBase.getInstance().getClient().getConnectionHolder();
            if (origin == null) {
                contact.bindItem(view, null, null);
            }
            else {
                ChatItem item = (ChatItem)itemData;
                contact.bindItem(view, null, item);

				boolean isCurrent = (position == activity.pager.getCurrentItem());
				// The chat item's hid serves as the image key for this page.
				String key = activity.chatItem.getHid();

				if (isCurrent) {
					activity.currentPage = (SlidingFrameLayout)view;
					galleryImage.updateImageKey(key, true);
					if (!galleryImage.isImageShown(key, true)) {
    					// As in loadImage, a reference from pendingIndex is released right after
    					// setImage receives it. When none is found, the entry is requested from
    					// the connection holder.
    					RefCounted imageRef = activity.pendingIndex.find(key, true);
    					if (imageRef != null) {
                            galleryImage.setImage(key, true, imageRef);
                            imageRef.release();
                        }
                        else
    						origin.addEntryFromStore(item, galleryImage, null, true);
                    }
					GalleryActivity.applyImageReady(activity, galleryImage.hasImage(key));
					galleryImage.setActive(true);
					contact.setDimmed(true);
				}
				else
					galleryImage.updateImageKey(key, false);

                // Same lookup as the current-page branch, but with the flag false, and it runs for
                // every page.
                RefCounted imageRef = activity.pendingIndex.find(key, false);
                if (imageRef != null) {
				    galleryImage.setImage(key, false, imageRef);
                    imageRef.release();
                }
                else
				    origin.addEntryFromStore(item, galleryImage, null, false);

                contact.setHighlighted(true);
            }
        }
        else {
            contact.bindItem(view, null, null);
        }

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, null);
        // The pager receives the holder, not the view, as the page object.
        return contact;
    }

	/**
	 * Uses an image already held in activity.pendingIndex for this key and size, releasing the
	 * returned reference after the view takes it. When none is held, it asks the message history
	 * to fetch the image into the view.
	 */
	private void loadImage(ChatMessage message, String key, GalleryImageView galleryImage, boolean large, MessageHistory history) {
		RefCounted imageRef = activity.pendingIndex.find(key, large);
        if (imageRef != null) {
		    galleryImage.setImage(key, large, imageRef);
            imageRef.release();
        }
        else
			history.requestImage(message, galleryImage, large, true);
	}
	
    @Override
    public void destroyItem(final ViewGroup container, int position, final Object object) {
        if (!(object instanceof ContactListItem))
            return;

        // A holder that no longer has a view leaves nothing to remove or recycle.
        final View view = ((ContactListItem)object).getView();
        if (view == null)
            return;

        // The page view is removed and kept for reuse after a short delay
        SeldezoBase.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                container.removeView(view);
                // Inside the runnable, the holder is reset and rebound to its own view, and the
                // image is cleared, so the view goes into the pool already detached and blank.
                ContactListItem contactListItem = (ContactListItem)object;
                contactListItem.reset();
                contactListItem.bindView(view);
                GalleryImageView galleryImage = (GalleryImageView)view.findViewById(R.id.info_icon);
                galleryImage.clearImage();

                // The pool list is created the first time a view is recycled.
                if (activity.tiles == null) {
                    activity.tiles = new ArrayList<View>();
                }

                // The pool holds at most five views, and any beyond that are passed to
                // ListUtils.releaseView.
                if (activity.tiles.size() < 5)
                    activity.tiles.add(view);
                else
                    ListUtils.releaseView(view);
            }
        }, 100);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the index stored by setViewAndIndex during instantiateItem, and -1 for any
        // object that is not a holder.
        return (object instanceof ContactListItem) ? ((ContactListItem)object).getIndex() : -1;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes the full pager width.
        return 1;
    }

    @Override
    public int getCount() {
        // The list is read into a local once, so the null check and the size call use the same
        // list.
        ItemList list = tooltip;
        return (list != null) ? list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if ((view == null) || !(object instanceof ContactListItem))
            return false;
        Object viewTag = view.getTag();
        // A view matches a page object only when the holder in its tag is that same holder.
        return (viewTag instanceof ContactListItem) && (viewTag == object);
    }
}
