package shared.common.model.contacts;

import app.collections.ItemList;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.Group;
import com.seldezo.client.accounts.AccountImpl;
import app.collections.StringHelper;
import com.seldezo.ui.LocaleManager;
import shared.text.format.labels.Label;

/**
 * A group's name as the user sees it: its display name when it has one, else the names of its
 * members other than the signed-in user (as UserLabel gives them), joined with ", "; a group with
 * no other member shows its own name.
 */
public final class GroupLabel implements Label {
    private final Group group;
    private final AccountImpl account;
    private final ContactList contacts;
    private final LocaleManager strings;

    public GroupLabel(Group group, AccountImpl account, ContactList contacts, LocaleManager strings) {
        this.group = group;
        this.account = account;
        this.contacts = contacts;
        this.strings = strings;
    }

    @Override
    public String getText() {
        if (!StringHelper.isEmpty(group.getDisplayName())) {
            return group.getDisplayName();
        }
        StringBuilder text = new StringBuilder();
        ItemList members = group.getGroupMembers();
        synchronized (members) {
            for (int i = 0; i < members.size(); i++) {
                ContactItem member = (ContactItem) members.get(i);
                if (account != null && ContactItem.equalsIgnoreCase(member.getName(), account.getUsername())) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(new UserLabel(contacts, member.getName(), account, strings, member.getTitle()).getText());
            }
        }
        return text.length() > 0 ? text.toString() : group.getName();
    }
}
