/*
 * Represents one row of an account list, either a section header holding a title or an account row
 * holding its own copy of an account record. getView builds or reuses the row's view. Headers get
 * a fresh section layout with the title in upper case. Account rows show an avatar, the display
 * name, login text, a lock icon for remote accounts and a marker for the account the network
 * session uses. Only account rows count as list entries and are enabled.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.picture.cache.RefCounted;

import com.seldezo.client.accounts.AccountImpl;
import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.ServiceLocator;
import com.seldezo.platform.Strings;

import net.beltator.R;

class AccountListItem implements ListRow {
    private String name = null;
    /**
     * Starts as an empty AccountImpl so getAccount never returns null; the record constructor
     * fills it with copyFrom rather than keeping the caller's object.
     */
    private AccountImpl account = new AccountImpl();
    private boolean isHeader = false;

    public AccountListItem(String name) {
        this.name = name;
        this.isHeader = true;
    }

    public AccountListItem(AccountRecord account) {
        this.account.copyFrom(account);
    }

    @Override
    public int getCount() {
        // Headers add no countable entries, and each account row adds exactly one.
        return (!isHeader) ? 1 : 0;
    }

    public AccountRecord getAccount() {
        return account;
    }

    public boolean isHeaderItem() {
        return isHeader;
    }

    @Override
    public boolean isEnabled() {
        return (!isHeader);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View getView(View view, ViewGroup container) {
        Context context = (container == null) ? null : container.getContext();
        if (isHeader) {
            if (context != null) {
                // Header views are inflated anew whenever a context is available, so a recycled
                // view passed in is replaced; the cast below needs the section layout's root to be
                // a TextView.
                view = LayoutInflater.from(context).inflate(R.layout.section, null);
            }
            if (view != null) {
                TextView header = (TextView)view;
                header.setIncludeFontPadding(false);
                header.setLineSpacing(0.0f, 1.0f);
                header.setText(Strings.upperCase((name != null) ? name : ""));
            }
        } else {
            View row = view;
            // Account rows reuse the recycled view when one is passed and inflate the landscape or
            // portrait layout only when it is null.
            if ((row == null) && (context != null)) {
                row = LayoutInflater.from(context).
                    inflate((SeldezoBase.isLandscapeState() ? R.layout.account_landscape : R.layout.account_portrait), null);
            }
            if (row != null) {
                ProfileImageView thumbnail = (ProfileImageView)row.findViewById(R.id.thumbnail);
                TextView text = (TextView)row.findViewById(R.id.name);
                TextView info = (TextView)row.findViewById(R.id.info);
                ImageView lockView = (ImageView)row.findViewById(R.id.lock);
                View radioContainer = row.findViewById(R.id.radio_parent);
                RadioButton radio = (RadioButton)row.findViewById(R.id.radio);
                // Style text of freshly inflated rows only.
                if (view == null) {
                    ContactIconBinder.styleTextView(text, true);
                    ContactIconBinder.styleTextView(info, true);
                }

                ClientSession session = SeldezoBase.getInstance().getSession();
                RefCounted obj = session.getAccounts().getAccountState(account);
                // A state image from the account list is kept only while it reports busy.
                // Otherwise its reference is released and an initials avatar built from the
                // display name takes its place, so exactly one held reference reaches the
                // thumbnail.
                if (obj != null) {
                    if (!obj.isBusy()) {
                        obj.release();
                        obj = null;
                    }
                }
                if (obj == null) {
                    obj = AvatarBuilder.createInitialsImage(account.getDisplayName(),
                            0, ((Boolean)ServiceLocator.config.initialsAvatarOption().getValue()).booleanValue());
                }
                thumbnail.setOnlyTileIcon(obj, null);
                // The thumbnail has been given the image, so the reference acquired above is
                // dropped here.
                obj.release();

                text.setText(account.getDisplayName());

                // Before the app is ready the row shows the account's network URL instead of the
                // session username; a null result becomes empty text and hides the info line.
                String login = (AppVersion.isAppReady()) ? session.getLoginInfo().getUsername() : account.getNetworkUrl();
                if (login == null) {
                    login = "";
                }
                info.setText(login);
                info.setVisibility(login.length() > 0 ? View.VISIBLE : View.GONE);

                lockView.setImageDrawable(LockIconHelper.getLockIcon(text));
                lockView.setVisibility(account.isRemote() ? View.VISIBLE : View.GONE);

                ClientSession sesson = ServiceLocator.getNetwork();
                // The selection marker shows only on the row whose account matches the network
                // session's account, and it is hidden on every row when there is no network
                // session.
                radioContainer.setVisibility(((sesson != null) && account.matches(sesson.getAccount())) ? View.VISIBLE : View.GONE);
                radio.setChecked(true);
            }
            view = row;
        }
        return view;
    }
}
