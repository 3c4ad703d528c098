package app.model;

import app.model.markers.HistoryPosition;
import app.sortkeys.AudioSink;
import com.seldezo.core.Member;

import java.util.List;

/**
 * What a contact of the lists offers (users, channels, groups and adhoc conversations; the
 * class behind it is app.contacts.Contact): identity, visibility, presence, state flags, pending
 * changes, members, read markers, acknowledgements and watchers.
 */
public interface ContactItem {
    String getId();
    int getType();
    boolean isVisible();
    boolean isSelectable();
    String getName();
    String getName2();
    String getConversationName();
    void setConversationName(String name);
    String getDisplayName();
    boolean isNamed(String name);
    boolean setVisible(boolean visible);
    boolean isHidden();
    void setHidden(boolean hidden);
    boolean isSelected();
    void setSelected(boolean selected);
    boolean isEditable();
    boolean matches(ContactItem other);
    boolean isNotifiable();
    boolean needsRefresh();
    long getSortKey();
    void touchInbound();
    void touchOutbound();
    long getLastInbound();
    long getLastOutbound();
    int getStatus();
    void setStatus(int status);
    boolean isExternal();
    boolean isRestricted();
    boolean isFlagOne();
    boolean isFlagTwo();
    boolean hasFlagEight(boolean inclUnknown);
    boolean isFlagFour();
    void onDisplayed(boolean initial);
    boolean isIdle();
    boolean isBusyState();
    boolean isStateActive();
    boolean isStatePending();
    boolean isChangingMuted();
    boolean isChangingLocked();
    boolean isRenaming();
    boolean isChangingHidden();
    boolean isFrozen();
    boolean isRemovable();
    HistoryPosition getTracker();
    boolean isBlocked();
    boolean isStarred();
    boolean setStarred(boolean starred);
    boolean isNotSilent();
    boolean isNotMuted();
    boolean isNotFlagged();
    boolean isNotFlagTwo();
    boolean isNotHidden();
    boolean isNotLocked();
    void markMuted();
    void markHidden();
    void markArchived();
    void markLocked();
    void markSilent();
    void markFlagOne();
    void clearFlags();
    List<Member> getMembers();
    void setMemberList(List<Member> value);
    Member getOwnerMember();
    void setOwner(Member value);
    Member getPrimaryOwner();
    Member findPrimaryMember();
    Member findOwnerMember();
    int getFlags2();
    long getFlags();
    int getUnreadCount();
    boolean shouldNotify();
    boolean applyReadMarker(HistoryPosition marker);
    boolean isReadCurrent();
    void setFlags2(int flags2);
    void setUnreadCount(int count);
    boolean hasPendingState();
    void addAck(AckStatus status);
    void removeAck(AckStatus status);
    void clearAckHistory();
    AckStatus getAggregateStatus();
    void addWatcher(ContactWatcher watcher);
    void removeWatcher(ContactWatcher watcher);
    void addListener(MembersListener listener);
    void removeListener(MembersListener listener);
    AudioSink getAudioSink();
}
