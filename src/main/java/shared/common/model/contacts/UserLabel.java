package shared.common.model.contacts;

import app.contacts.ContactList;
import app.contacts.User;
import com.seldezo.client.accounts.AccountImpl;
import app.collections.StringHelper;
import com.seldezo.ui.LocaleManager;
import app.contacts.ContactItem;
import shared.text.format.labels.Label;

/**
 * A user's name as the user sees it: "you" (contacts_you) for the signed-in user, the display
 * name of the contact of that name, else the given fallback, else the name itself.
 */
public final class UserLabel implements Label {
    private final ContactList contacts;
    private final String userName;
    private final AccountImpl account;
    private final LocaleManager strings;
    private final String fallback;

    public UserLabel(ContactList contacts, String userName, AccountImpl account, LocaleManager strings, String fallback) {
        this.contacts = contacts;
        this.userName = userName;
        this.account = account;
        this.strings = strings;
        this.fallback = fallback;
    }

    @Override
    public String getText() {
        if (account != null && ContactItem.equalsIgnoreCase(userName, account.getUsername())) {
            return strings.get("contacts_you");
        }
        User user = contacts != null ? contacts.findUser(userName) : null;
        if (user != null && !StringHelper.isEmpty(user.getDisplayName())) {
            return user.getDisplayName();
        }
        return fallback != null ? fallback : userName;
    }
}
