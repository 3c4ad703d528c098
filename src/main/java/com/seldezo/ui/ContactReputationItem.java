/*
 * Renders one contact row in a reputation list: the name, the caller-supplied rank, and, unless
 * compact, a vote count colored and iconed by its sign, plus a role icon chosen from the
 * reputation and channel. Tapping the row opens the user's profile within the channel given at
 * construction, or the plain contact profile when no channel is set. The display name is computed
 * lazily and cached until the profile image updates or the item is reset.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.contacts.Channel;

import com.seldezo.platform.ServiceLocator;

import java.text.NumberFormat;

import net.beltator.R;

class ContactReputationItem extends ContactListItemView {
	ContactReputationItem(Channel otherContact, int vote, int rank) {
		this.otherContact = otherContact;
		this.vote = vote;
		this.rank = rank;
	}

	int getReputation() {
		return reputation;
	}

	@Override
	@SuppressLint("InflateParams")
	protected View createView(Context context, boolean landscape, boolean root) {
		// A missing context or inflater yields no view instead of throwing.
		if(context == null) {
			return null;
		}
		LayoutInflater li = LayoutInflater.from(context);
		if(li == null) {
			return null;
		}
		View view = li.inflate(landscape ? R.layout.contact_reputation_landscape : R.layout.contact_reputation_portrait, null);
		ContactDisplay.applyViewTextStyle(view, R.id.contact_rank, true);
		ContactDisplay.applyViewTextStyle(view, R.id.contact_rate, true);
		return view;
	}

	void setReputation(int reputation) {
		this.reputation = reputation;
	}

	@Override
	protected void onProfileImageUpdated(View v) {
		// The cached name is cleared before reloading so getDisplayName recomputes it from the
		// refreshed contact.
		cachedTitle = null;
		loadContact();
		bindViewState(v, true);
	}

	@Override
	protected CharSequence getDisplayName() {
		if (cachedTitle == null) {
			// The signed-in user's own row shows the localized "you" string instead of the name.
			if ((contact != null) && contact.sameNameAs(SeldezoBase.getInstance().getClient().getUsername())) {
				cachedTitle = ServiceLocator.getDeviceInfo().getString("contacts_you");
			} else {
				cachedTitle = ContactDisplay.getDisplayNameForUser(contact, rawName);
			}
		}
		return cachedTitle;
	}

	@Override
	protected void bindClickListener(View view) {
		if (view == null) {
			return;
		}

		View.OnClickListener listener;
		String contentDescription;
		if (contact != null) {
			listener = (View v) -> {
				// contact is checked again at click time, since the item may have been rebound
				// after the listener was attached.
				if (contact == null) {
					return;
				}
				Activity activity = ListUtils.getActivity(v);
				if (activity == null) {
					return;
				}
				if (otherContact != null) {
					App.showChannelUserProfile(activity, contact.getRawName(), otherContact.getRawName());
				} else {
					App.showContactProfile(activity, contact);
				}
			};
			contentDescription = ServiceLocator.getDeviceInfo().getString("details_profile");
		} else {
			listener = null;
			contentDescription = "";
		}

		view.setOnClickListener(listener);
		view.setTag(null);
		view.setFocusable(false);
		// Without a contact the listener is null and the row is not clickable.
		view.setClickable(listener != null);
		view.setContentDescription(contentDescription);
	}

	@Override
	protected Drawable createIcon() {
		String resId = ContactDisplay.getRoleIconName(reputation, otherContact);
		return ImageLoaderFacade.loadDrawableWithFlags(resId, IconStyle.DEFAULT_PRIMARY, ContactDisplay.getListTextSize());
	}

	@Override
	public void reset() {
		super.reset();
		cachedTitle = null;
		this.otherContact = null;
		this.vote = 0;
		this.rank = 0;
	}

	@Override
	public void loadContact() {
		if (contact == null) {
			status = 0;
			rawName = null;
			displayText = null;
		} else {
			rawName = contact.getRawName();
			displayText = rawName;
		}
	}

	@Override
	public View getView(View view, ViewGroup container) {
		view = super.getView(view, container);
		// Only a LinearLayoutEx row is treated as carrying the rank and vote views; any other view
		// is returned as is.
		if (!(view instanceof LinearLayoutEx)) {
			return view;
		}

		TextView rank = (TextView)view.findViewById(R.id.contact_rank);
		TextView rate = (TextView)view.findViewById(R.id.contact_rate);

		// Compact rows and rows without a contact hide both rank and vote.
		boolean visible = !compact && (contact != null);
        if (visible) {
        	String voteImage = null;
        	IconStyle voteTint = null;
        	int voteImageSize = 0;
			if (vote != 0) {
				voteImage = (vote > 0) ? "ic_thumb_up" : "ic_thumb_down";
				voteTint = (vote > 0) ? IconStyle.GREEN : IconStyle.RED;
				voteImageSize = ListUtils.getDimensionPixelSize(R.dimen.normal_text_size);
			}

			SpannableStringBuilder voteNumberBuf = new SpannableStringBuilder();
			NumberFormat voteNumberFormat = NumberFormat.getInstance();
			// The count is shown unsigned and its sign is carried by icon and color, so -3 shows
			// as a red 3 with a thumbs-down, and 0 as an uncolored 0 with no icon.
			voteNumberBuf.append(voteNumberFormat.format(vote >= 0 ? vote : -vote));
			if (vote != 0) {
				ForegroundColorSpan span = new ForegroundColorSpan(ListUtils.getThemeColor(view.getContext(), (vote > 0) ? R.attr.iconGreenColor : R.attr.iconRedColor));
				voteNumberBuf.setSpan(span, 0, voteNumberBuf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}

			NumberFormat rankFormat = NumberFormat.getInstance();
			// The localized template's %rank% placeholder is replaced by the locale-formatted
			// rank.
			String textRank = ServiceLocator.getDeviceInfo().getString("rep_rank_value").replace("%rank%", rankFormat.format(this.rank));
			rank.setText(textRank);

			CharSequence textVotes = voteNumberBuf.subSequence(0, voteNumberBuf.length());
			rate.setText(textVotes);
			ImageLoaderFacade.applyViewTextStyled(rate, voteImage, voteTint, voteImageSize);
		}
		rank.setVisibility(visible ? View.VISIBLE : View.GONE);
		rate.setVisibility(visible ? View.VISIBLE : View.GONE);

		return view;
	}

	@Override
	protected boolean isIconVisible(boolean portrait) {
		if (contact == null) {
			return false;
		}
		// The icon always shows in portrait; in landscape only for contacts with notifications
		// enabled.
		return portrait || contact.isNotifyEnabled();
	}

	private String cachedTitle;
	private int reputation;
	private Channel otherContact;
	private int vote;
	private int rank;

	/**
	 * Each reputation item occupies exactly one list row.
	 */
	@Override
	public int getCount() {
		return 1;
	}
}
