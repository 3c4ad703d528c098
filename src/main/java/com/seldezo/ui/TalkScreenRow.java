/*
 * Contact row for the talk screen that shows a contact together with a live outgoing message, an
 * incoming message or a voice-intro playback. bindTalk stores those sources and marks the status
 * dirty; getSubtitle and getTrailingText both call updateStatus, which rebuilds the subtitle and a
 * running duration text once per dirty mark. While that duration is non-empty and an info view
 * exists, the row posts itself through that view every 50 ms to refresh it, and clearViews cancels
 * this. getView inflates a custom layout when no view is given, and otherwise adds vote counts,
 * the stop button and clickability on top of the base binding.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.User;
import app.history.VoiceHistoryItem;

import com.seldezo.client.core.IncomingMessage;
import com.seldezo.client.core.OutgoingMessage;
import com.seldezo.client.core.PlaybackController;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.TimeUtils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

import net.beltator.R;

class TalkScreenRow extends ContactRow implements Runnable {
    /**
     * Outgoing message in progress; when set it comes before channel and introStatus as the
     * duration source.
     */
    private OutgoingMessage session;
    /**
     * Incoming message; supplies the played time, the mute state and the vote counts.
     */
    private IncomingMessage channel;
    /**
     * Voice-intro playback; a negative elapsed time means it is still loading.
     */
    private PlaybackController introStatus;
    private LinearLayout contentLayout;
    private TextView votesUpView;
    private TextView votesDownView;
    private TextView infoView;
    /**
     * Voice-intro mode changes the secondary text, type icon, badge, vote source and click rules.
     */
    private boolean voiceIntro;
    /**
     * Held weakly, so the row does not keep the dismissible alive; the stop button calls dismiss
     * only while it is still reachable.
     */
    private WeakReference stopButtonRef;

    private CharSequence introText;
    /**
     * Set by bindTalk and getView; updateStatus recomputes only while it is set, then clears it.
     */
    private boolean statusDirty;
    /**
     * True while a refresh of infoView is posted, so at most one refresh is queued.
     */
    private boolean introTimerActive;
    /**
     * Recomputed on each getView from the incoming message.
     */
    private boolean muted;
    /**
     * Loaded once and cached until clearViews.
     */
    private Drawable mutedIcon;

    public TalkScreenRow(boolean voiceIntro, Dismissible dismissible) {
        this.voiceIntro = voiceIntro;
        this.stopButtonRef = new WeakReference(dismissible);
        this.screen = ScreenKind.TALK_SCREEN;
    }

    /**
     * Returns the thumbnail container of the inflated layout, or null before inflation.
     */
    public View updateSubtitle() {
        return contentLayout != null ? contentLayout.findViewById(R.id.thumbnail_parent) : null;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Cancels any pending refresh on the old info view before forgetting the cached views and the
     * muted icon.
     */
    public void clearViews() {
        if (infoView != null) {
            infoView.removeCallbacks(this);
        }
        introTimerActive = false;
        contentLayout = null;
        infoView = null;
        votesUpView = null;
        votesDownView = null;
        mutedIcon = null;
    }

    /**
     * Binds the item through the base class as TALK_SCREEN, then stores the sources and clears the
     * cached texts so the next getSubtitle rebuilds them.
     */
    public void bindTalk(ContactItem item, OutgoingMessage session, IncomingMessage channel, PlaybackController introStatus, boolean selected) {
        super.bindContact(item, ScreenKind.TALK_SCREEN, true, selected);
        statusDirty = true;
        this.session = session;
        this.channel = channel;
        this.introStatus = introStatus;
        count = 0;
        introText = null;
        subtitle = null;
        // A channel whose effective status is 0 keeps a count of 0; for example, such a channel
        // with 5 pending still shows 0.
        if (item != null && (!(item instanceof Channel) || item.getEffectiveStatus() != 0)) {
            count = item.getPendingCount();
        }
    }

    @Override
    protected CharSequence getTrailingText(boolean combined) {
        // Refreshes the cached texts first, so the trailing text is the current duration or null.
        updateStatus();
        return introText;
    }

    public boolean isLayoutVisible() {
        return contentLayout != null && contentLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected Drawable getStatusIcon(boolean combined) {
        // A user whose channel user has a crosslink shows the awaiting-authorization icon in place
        // of the base status icon; combined picks between the two size getters.
        if (item instanceof User) {
            ChannelUser channelUser = ((User) item).getChannelUser();
            if (channelUser != null && channelUser.getCrosslink() != null) {
                return ImageLoaderFacade.loadDrawableWithFlags("ic_status_user_awaiting_authorization", IconStyle.GREY, combined ? ContactDisplay.getStatusIconSize() : ContactDisplay.getContactStatusIconSize(false));
            }
        }

        return super.getStatusIcon(combined);
    }

    // Recomputes the subtitle and the running intro/duration text when marked dirty.
    private void updateStatus() {
        if (!statusDirty) {
            return;
        }

        statusDirty = false;
        CharSequence status = null;
        CharSequence intro = null;
        if (item != null) {
            // A waiting outgoing message shows the connecting text before a loading intro, and
            // either status suppresses the duration text.
            if (session != null && session.shouldWait()) {
                status = AppGlobals.getDeviceInfo().formatName("status_channel_connecting");
            }
            else if (introStatus != null && introStatus.getElapsedTime() < 0) {
                status = AppGlobals.getDeviceInfo().formatName("status_channel_intro_loading");
            }
            // A channel row with no voice intro and no message sources gets at most the
            // intro-loading status.
            if (voiceIntro || !(item instanceof Channel) || channel != null || session != null) {
                if (status == null) {
                    intro = getIntroText();
                }
                // When nothing is running, a listening channel with effective status 0 gets its
                // own text and other rows get the base subtitle; users outside voice-intro mode
                // get neither.
                if (status == null && intro == null && (voiceIntro || item instanceof Channel)) {
                    if (item instanceof Channel && ((Channel) item).isListening() && item.getEffectiveStatus() == 0) {
                        status = AppGlobals.getDeviceInfo().formatName("status_channel_removed");
                    } else {
                        status = super.getSubtitle();
                    }
                }
            }
        }
        subtitle = status;
        introText = intro;
        // Starts the 50 ms refresh on the first non-empty duration and stops it once the text is
        // empty, keeping at most one post queued.
        if (infoView != null) {
            if (!MediaUtils.isEmpty(intro)) {
                if (!introTimerActive) {
                    infoView.postDelayed(this, 50);
                    introTimerActive = true;
                }
            } else if (introTimerActive) {
                infoView.removeCallbacks(this);
                introTimerActive = false;
            }
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        if (contentLayout != null) {
            contentLayout.setClickable(clickEnabled);
            contentLayout.setFocusable(clickEnabled);
        }
    }

    @Override
    protected Drawable getTrailingIcon(View dropdown) {
        // With a count subtitle and no message sources the base icon is used; otherwise only the
        // muted icon can show.
        if (subtitleIsCount && channel == null && session == null && introStatus == null) {
            return super.getTrailingIcon(dropdown);
        }
        if (muted) {
            if (mutedIcon == null) {
                mutedIcon = ImageLoaderFacade.loadDrawableStyled("ic_muted_users", IconStyle.RED);
                if (mutedIcon != null) {
                    // The icon is sized as a square matching the list text dimension.
                    int size = ListUtils.getDimensionPixelSize(R.dimen.list_item_text);
                    mutedIcon.setBounds(0, 0, size, size);
                }
            }
            return mutedIcon;
        }
        return null;
    }

    @Override
    protected CharSequence getSecondaryText(View dropdown) {
        // Outside voice-intro mode, a crosslinked user shows the channel user name, then a
        // matching entry's contact name, then the raw name; type-1 items translate only the raw
        // names admin and mute.
        if (!voiceIntro) {
            if (item != null && rawName != null) {
                if (item.getType() != 1) {
                    if (item instanceof User) {
                        ChannelUser channelUser = ((User) item).getChannelUser();
                        if (channelUser != null && channelUser.getCrosslink() != null) {
                            return channelUser.getName();
                        }
                    }

                    ContactItem user = AppLog.getInstance().findSameEntry(item);
                    if (user != null) {
                        return ContactDisplay.getContactName(user);
                    }

                    return rawName;
                } else if (rawName.equals("admin") || rawName.equals("mute")) {
                    return AppGlobals.getDeviceInfo().formatText(rawName);
                }
            }
            return null;
        }

        return super.getSecondaryText(dropdown);
    }

    /**
     * Duration sources in order: outgoing elapsed time (cast from long to int), incoming played
     * time, then intro elapsed time; a negative intro time yields the loading text instead.
     */
    private String getIntroText() {
        if (session != null) {
            return TimeUtils.formatDuration((int) session.getElapsedMillis(), true);
        }

        if (channel != null) {
            return TimeUtils.formatDuration(channel.getPlayedMs(), true);
        }

        if (introStatus != null) {
            int elapsedTime = introStatus.getElapsedTime();
            if (elapsedTime >= 0) {
                return TimeUtils.formatDuration(elapsedTime, true);
            }
            return AppGlobals.getDeviceInfo().formatName("status_channel_intro_loading");
        }

        return null;
    }

    @Override
    protected CharSequence getSubtitle() {
        updateStatus();
        return subtitle;
    }

    @Override
    protected int computeCount() {
        // Same rule as bindTalk: a channel with effective status 0 counts as 0.
        return item != null && (!(item instanceof Channel) || item.getEffectiveStatus() != 0) ? item.getPendingCount() : 0;
    }

    /**
     * Timer tick that rewrites infoView with the current duration and reposts itself in 50 ms; if
     * the view is gone or the duration is null, it stops and clears the flag.
     */
    @Override
    public void run() {
        if (introTimerActive) {
            if (infoView != null) {
                String intro = getIntroText();
                if (intro != null) {
                    infoView.setText(intro);
                    infoView.invalidate();
                    infoView.postDelayed(this, 50);
                    return;
                }
            }
            introTimerActive = false;
        }
    }

    @Override
    protected Drawable getTypeIcon() {
        // Outside voice-intro mode, a type-1 item maps the raw name admin to the moderator icon
        // and mute to the untrusted icon, and gets no icon otherwise.
        if (!voiceIntro && rawName != null && item != null && item.getType() == 1) {
            if ("admin".equals(rawName)) {
                return ImageLoaderFacade.loadDrawableWithFlags("ic_moderator", IconStyle.DEFAULT_PRIMARY, ContactDisplay.getListTextSize());
            } else if ("mute".equals(rawName)) {
                return ImageLoaderFacade.loadDrawableWithFlags("ic_untrusted", IconStyle.DEFAULT_PRIMARY, ContactDisplay.getListTextSize());
            }
            return null;
        }

        return super.getTypeIcon();
    }

    @Override
    protected boolean isContactList() {
        // Voice-intro rows report themselves to the base class as contact-list rows.
        return voiceIntro;
    }

    protected boolean isVoiceIntro() {
        return voiceIntro;
    }

    @Override
    public void resetState() {
        super.resetState();
        // Restores TALK_SCREEN after the base reset.
        screen = ScreenKind.TALK_SCREEN;
    }

    @Override
    protected Drawable getBadgeIcon(View dropdown) {
        // No badge while any message or intro is active; otherwise only voice-intro rows and
        // non-channel items get the base badge.
        return (session != null || channel != null || introStatus != null) ? null :
            ((voiceIntro || !(item instanceof Channel)) ? super.getBadgeIcon(dropdown) : null);
    }

    /**
     * These empty overrides replace the base bindings, so no click listener or connect button
     * setup happens here.
     */
    @Override
    public void bindClickListener(View view) {
    }

    @Override
    public void bindConnectButton(ImageButton connectButton) {
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (contentLayout != null) {
            contentLayout.setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void bindStatusIcon(ImageView icon, boolean combined) {
        String iconId = null;
        // A direction icon appears only when there is no intro, with incoming taking precedence
        // over outgoing; with no icon the view is GONE.
        if (introStatus == null) {
            iconId = channel != null ? "ic_message_incoming" : (session != null ? "ic_message_outgoing" : null);
        }
        ImageLoaderFacade.applyTextStyle(icon, iconId, IconStyle.DEFAULT_SECONDARY);
        icon.setVisibility(iconId == null ? View.GONE : View.VISIBLE);
    }

    @Override
    @SuppressLint("InflateParams")
    public synchronized View getView(View view, ViewGroup parent) {
        // The muted flag and vote counts are recomputed on every call, and statusDirty forces a
        // fresh subtitle for this binding.
        muted = false;
        statusDirty = true;
        int positiveCount = 0;
        int negativeCount = 0;
        if (session != null) {
            // Outgoing votes show only when not waiting, offline mode is not allowed, the row is
            // in voice-intro mode and the item is type 1; incoming votes need non-voice-intro
            // mode. Tertiary counts become thumbs up and secondary counts thumbs down.
            if (!session.shouldWait() && !SeldezoBase.getInstance().getClient().isOfflineAllowed() && voiceIntro && item != null && item.getType() == 1) {
                VoiceHistoryItem messageSink = session.getMessageSink();
                if (messageSink != null) {
                    positiveCount = messageSink.getTertiaryCount();
                    negativeCount = messageSink.getSecondaryCount();
                }
            }
        } else if (channel != null) {
            muted = channel.isMuted();
            if (!SeldezoBase.getInstance().getClient().isOfflineAllowed() && !voiceIntro && item != null) {
                VoiceHistoryItem message = channel.getMessage();
                if (message != null) {
                    positiveCount = message.getTertiaryCount();
                    negativeCount = message.getSecondaryCount();
                }
            }
        }

        Context context = parent.getContext();
        // With no view passed in, the layout and its three text views are inflated, cached and
        // returned unbound. A failed inflation is swallowed, so the result is null or a layout
        // cached by an earlier call.
        if (view == null) {
            try {
                contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.contact_talk, null);
                ContactDisplay.applyTextStyles(contentLayout);
            } catch (Throwable throwable) {
                // a failed inflation leaves the layout unset
            }
            if (contentLayout != null) {
                votesUpView = (TextView) contentLayout.findViewById(R.id.name_votes_up);
                votesDownView = (TextView) contentLayout.findViewById(R.id.name_votes_down);
                infoView = (TextView) contentLayout.findViewById(R.id.info_more);
            }
            return contentLayout;
        }

        View row = super.getView(view, parent);
        if (votesUpView != null) {
            // Vote views are GONE at zero; counts are formatted for the current locale, so 1200
            // can appear with a grouping separator.
            votesUpView.setVisibility(positiveCount > 0 ? View.VISIBLE : View.GONE);
            if (positiveCount > 0) {
                ImageLoaderFacade.applyTextStyledWithFlags(votesUpView, "ic_thumb_up", IconStyle.GREEN, ContactDisplay.getListTextSize());
                votesUpView.setText(NumberFormat.getInstance().format(positiveCount));
            }
        }
        if (votesDownView != null) {
            votesDownView.setVisibility(negativeCount > 0 ? View.VISIBLE : View.GONE);
            if (negativeCount > 0) {
                ImageLoaderFacade.applyTextStyledWithFlags(votesDownView, "ic_thumb_down", IconStyle.RED, ContactDisplay.getListTextSize());
                votesDownView.setText(NumberFormat.getInstance().format(negativeCount));
            }
        }

        // The stop button is visible only during an intro, and its click dismisses the weakly held
        // dismissible if it is still reachable.
        ImageButtonEx button = (ImageButtonEx)row.findViewById(R.id.stop);
        if (button != null) {
            button.setContentDescription(AppGlobals.getDeviceInfo().formatName("menu_stop_voice_intro"));
            button.setVisibility(introStatus != null ? View.VISIBLE : View.GONE);
            button.setOnClickListener((v) -> {
                if (stopButtonRef != null && stopButtonRef.get() != null) {
                    ((Dismissible)TalkScreenRow.this.stopButtonRef.get()).dismiss();
                }

            });
            ImageLoaderFacade.applyViewText(button, "ic_cancel");
        }
        row.setEnabled(true);
        // The row is clickable only when offline mode is not allowed, the item exists, and the row
        // is voice-intro or the item is type 0.
        boolean intro = !SeldezoBase.getInstance().getClient().isOfflineAllowed() && item != null && (voiceIntro || item.getType() == 0);
        row.setClickable(intro);
        row.setFocusable(intro);
        return row;
    }
}
