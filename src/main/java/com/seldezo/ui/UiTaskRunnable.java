/*
 * Runs one of 21 small UI tasks, chosen by action code 0 to 20, against target. The target must
 * have the type that code casts to, or the cast throws ClassCastException. The tasks cover an
 * invite-service error, history panel refresh, sliding, scrolling and list updates, profile screen
 * busy state and menu refresh, problem-report outcomes, a sticky header update and an LED blink
 * toggle. Any other code reaches throw null, which raises a NullPointerException.
 */
package com.seldezo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.util.BufferPool;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

import net.beltator.R;
import com.seldezo.ui.SlidingFrameLayout.SlideDirection;

public final class UiTaskRunnable implements Runnable {
    public final int action;
    public final Object target;

    @Override
    public final void run() {
        switch(action) {
            // The target is a GoogleApiAuthenticator; the error toast is shown before its session
            // and listener are reset.
            case 0: {
                GoogleApiAuthenticator that = (GoogleApiAuthenticator)target;
                Svc.showToast(ServiceLocator.getDeviceInfo().formatName("invite_friends_invitation_service_error"), null);
                // The contact's row stops showing progress and the list is redrawn.
                that.session.setPinned(false);
                that.listener.onHide();
                break;
            }
            // The target is a HistoryRefreshRunnable; the refresh goes to the host of its host.
            case 1: {
                ((HistoryRefreshRunnable)target).getHost().getHost().refresh();
                break;
            }
            // The target is a LoadFinishedRunnable; its owner's history panel is updated.
            case 2: {
                ((LoadFinishedRunnable)target).owner.historyPanel.update();
                break;
            }
            // Slides child 1 of the panel's SlidingFrameLayout with direction LEFT and animation,
            // but only if the panel has such a layout.
            case 3: {
                HistoryPanel that = (HistoryPanel)target;
                if (HistoryPanel.getSlidingLayout(that) != null) {
                    SlidingFrameLayout h = HistoryPanel.getSlidingLayout(that);
                    if (h != null) {
                        h.animateChild(1, true, SlideDirection.LEFT, null);
                    }
                }
                break;
            }
            // Like case 3, but the child is 2 when the panel's menu action is SHARE and 3 for any
            // other action.
            case 4: {
                HistoryPanel that = (HistoryPanel)target;
                if (HistoryPanel.getSlidingLayout(that) != null) {
                    SlidingFrameLayout o = HistoryPanel.getSlidingLayout(that);
                    if (o != null) {
                        int n = (HistoryPanel.getMenuAction(that) == ContextMenuAction.SHARE ? 2 : 3);
                        o.animateChild(n, true, SlideDirection.LEFT, null);
                    }
                }
                break;
            }
            // Adjusts scrolling after a layout change: the list scrolls by the input view's
            // current height minus the previously recorded height. For example, 300 now and 200
            // before scrolls by 100 pixels. Nothing happens if the input view or the list is
            // missing.
            case 5: {
                LayoutChangeScroller that = (LayoutChangeScroller)target;
                View o = HistoryPanel.getInputView(that.getOwner().getHost());
                if (o != null) {
                    int n = o.getHeight();
                    ListView listView = HistoryPanel.getListView(that.getOwner().getHost());
                    if (listView != null) {
                        listView.scrollBy(0, n - that.getOwner().getPreviousHeight());
                    }
                }
                break;
            }
            // The target is a HistoryPanel whose list is updated.
            case 6: {
                HistoryPanel.updateList((HistoryPanel)target);
                break;
            }
            // If the panel is already at the bottom it scrolls to the bottom; otherwise it only
            // updates the list.
            case 7: {
                HistoryPanel that = (HistoryPanel)target;
                if (HistoryPanel.isAtBottom(that)) {
                    HistoryPanel.scrollToBottom(that);
                    break;
                }
                HistoryPanel.updateList(that);
                break;
            }
            // The target is a MainThreadNotifier; a list event with a null type is forwarded to
            // its host panel.
            case 8: {
                MainThreadNotifier that = (MainThreadNotifier)target;
                HistoryPanel.onListEvent(that.host, (ListEventType)null);
                break;
            }
            // Reloads the HistoryPanel target.
            case 9: {
                HistoryPanel.reload((HistoryPanel)target);
                break;
            }
            // Selects the last item, at index count - 1 (for example 4 when there are 5 items),
            // only if the adapter has items and the list exists.
            case 10: {
                HistoryPanel that = (HistoryPanel)target;
                ContactListAdapter o = ListUtils.getItemAdapter(HistoryPanel.getListView(that));
                if (o != null && o.getCount() > 0) {
                    ListView listView = HistoryPanel.getListView(that);
                    if (listView != null) {
                        int n = o.getCount() - 1;
                        listView.setSelection(n);
                        break;
                    }
                    break;
                }
                break;
            }
            // Returns the panel's buffer to BufferPool.
            case 11: {
                BufferPool.release(HistoryPanel.getBuffer((HistoryPanel)target));
                break;
            }
            // The target is a ProfileLayoutCallback; the activity's info rows, menu and actions
            // are refreshed only while it is alive.
            case 12: {
                ProfileLayoutCallback that = (ProfileLayoutCallback)target;
                if (that.activity.isAlive()) {
                    that.activity.showInfoRows();
                    that.activity.refreshMenu();
                    that.activity.showProfileActions();
                }
                break;
            }
            // Registers the MeshUserProfileActivity with BufferPool and marks it busy.
            case 13: {
                MeshUserProfileActivity that = (MeshUserProfileActivity)target;
                BufferPool.register(that);
                that.setBusy(true);
                break;
            }
            // Unlike case 15, this clears the pending name check and shows no toast.
            case 14: {
                ProfileResultCallback that = (ProfileResultCallback)target;
                that.activity.getHelper().setNameCheckPending(false);
                that.activity.setBusy(false);
                that.activity.refreshMenu();
                that.activity.showProfileActions();
                break;
            }
            // Clears the busy state and refreshes the menu and actions, then shows the
            // profile-update-failed toast.
            case 15: {
                ProfileResultCallback that = (ProfileResultCallback)target;
                that.activity.setBusy(false);
                that.activity.refreshMenu();
                that.activity.showProfileActions();
                MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
                that.activity.showToast((CharSequence)deviceInfo.formatName("toast_profile_update_failed"));
                break;
            }
            // When the target is visible, the anchor becomes a square sized from the large or
            // small profile picture dimension, chosen by animate, and capped by the scroll view's
            // smaller side. For example, a 200 px dimension in a 150 by 400 view gives 150. Both
            // views are then laid out again and the scroll view is shown, since 0 is View.VISIBLE.
            case 16: {
                ViewportScrollListener that = (ViewportScrollListener)target;
                if (that.target.isVisible()) {
                    ViewGroup.LayoutParams layoutParams = that.anchor.getLayoutParams();
                    if (layoutParams != null) {
                        int resId = (that.animate ? R.dimen.profile_picture_size : R.dimen.profile_picture_small_size);
                        int size = ListUtils.getDimensionPixelSize(resId);
                        size = Math.min(size, Math.min(that.scrollView.getWidth(), that.scrollView.getHeight()));
                        layoutParams.height = size;
                        layoutParams.width = size;
                    }
                    that.anchor.requestLayout();
                    that.scrollView.requestLayout();
                    that.scrollView.setVisibility(0);
                    break;
                }
                break;
            }
            // The target is a ReportProblemTask; only while the activity is alive, it clears busy,
            // shows the sent toast and finishes the activity.
            case 17: {
                ReportProblemTask that = (ReportProblemTask)target;
                if (that.activity.isAlive()) {
                    ReportProblemActivity.setBusy(that.activity, false);
                    Svc.showToast(ServiceLocator.getDeviceInfo().formatName("feedback_sent"), null);
                    that.activity.finish();
                    break;
                }
                break;
            }
            // The target is a ReportProblemRunnable; it clears busy and shows the not-sent toast
            // but keeps the activity open.
            case 18: {
                ReportProblemRunnable that = (ReportProblemRunnable)target;
                if (that.activity.isAlive()) {
                    ReportProblemActivity.setBusy(that.activity, false);
                    MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
                    that.activity.showToast((CharSequence)deviceInfo.formatName("feedback_not_sent"));
                    break;
                }
                break;
            }
            // Updates the header of the target StickyHeaderLayout.
            case 19: {
                StickyHeaderLayout.updateHeader((StickyHeaderLayout)target);
                break;
            }
            // Flips the blinker's state, then broadcasts the red-on intent if it is now blinking
            // or the red-off intent otherwise, so repeated runs alternate between the two.
            case 20: {
                LedBlinker ledBlinker = (LedBlinker)target;
                LedBlinker.setBlinking(ledBlinker, !LedBlinker.isBlinking(ledBlinker));
                try {
                    if (LedBlinker.isBlinking((LedBlinker)target)) {
                        ((LedBlinker)target).getContext().sendBroadcast(((LedBlinker)target).getRedOnIntent());
                    }
                    else {
                        ((LedBlinker)target).getContext().sendBroadcast(((LedBlinker)target).getRedOffIntent());
                    }
                }
                catch (Throwable t) {
                    // broadcast failures are ignored
                }
                break;
            }
            // Codes outside 0 to 20 throw a NullPointerException.
            default: {
                throw null;
            }
        }
    }

    public UiTaskRunnable(final int action, final Object target) {
        super();
        this.action = action;
        this.target = target;
    }
}
