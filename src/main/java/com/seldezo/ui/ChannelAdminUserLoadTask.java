/*
 * Loads the user list for a channel admin screen and hands it to the activity's handler as message
 * 3 carrying an ObjectList. For audio-restricted channels the list is built at once from the
 * channel's admin or talker list, keeping the names that match the filter. For other channels an
 * empty list is sent and the admins are requested from the session. If the channel cannot be
 * found, the activity is closed instead.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;
import app.collections.BackgroundTask;
import app.collections.ItemList;
import app.collections.StringUtils;
import app.contacts.Channel;

import com.seldezo.platform.ObjectList;
import com.seldezo.platform.Strings;

class ChannelAdminUserLoadTask extends BackgroundTask {
    ChannelAdminUserLoadTask(ChannelAdminUserListActivity activity, String name, String filter) {
        super(name);
        this.activity = activity;
        this.filter = filter;
    }

    final ChannelAdminUserListActivity activity;
    final String filter;

    @Override
    protected void execute() {
        Channel channel = AppLog.getInstance().findChannel(activity.channelName);
        if (channel == null) {
            // finish is posted through postRunnable and is skipped if the activity is no longer
            // alive when the runnable runs.
            SeldezoBase.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (activity.isAlive()) {
                        activity.finish();
                    }
                }
            }, 0);
            return;
        }
        activity.appliedSearch = (filter == null) ? "" : filter;
        if (channel.isAudioRestricted()) {
            ItemList users = new ObjectList();
            ItemList list = null;
            // Type 4 reads admins and type 3 reads talkers; any other type yields an empty list.
            if (activity.type == 4) {
                list = channel.getAdminList();
            } else if (activity.type == 3) {
                list = channel.getTalkerList();
            }
            if (list != null) {
                // Iterates while holding the list's monitor, so writers that lock the same list
                // cannot change it mid-loop.
                synchronized (list) {
                    for (int i = 0; i < list.size(); ++i) {
                        Object obj = list.get(i);
                        String user = (obj instanceof String) ? (String)obj : null;
                        if (!Strings.isEmpty(user)) {
                            // Non-String and empty entries are already skipped. With a filter,
                            // only users whose name matches it at index 0 are kept, so filter "jo"
                            // keeps "john" but not "major".
                            if (Strings.isEmpty(filter) || (StringUtils.indexOfIgnoreCase(user, filter) == 0)) {
                                users.add(user);
                            }
                        }
                    }
                }
            }
            activity.handler.sendMessage(activity.handler.obtainMessage(
                3,
                users));
        } else {
            // The request is skipped while the channel is still awaiting its join.
            if (!channel.isAwaitingJoin()) {
                SeldezoBase.getInstance().getSession().requestChannelAdmins(activity.channelName);
            }
            // None is listed until the session has them: it then tells of the channel's moderators
            // and admins (status events 5 and 7), on which the screen loads again.
            activity.handler.sendMessage(activity.handler.obtainMessage(3, new ObjectList()));
        }
    }
}
