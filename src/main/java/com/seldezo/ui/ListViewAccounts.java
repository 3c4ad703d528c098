/*
 * Shows the account list. notifyLayouts rebuilds the adapter items from the account manager and
 * keeps the previously selected account selected by its display name. Regular accounts are listed
 * first in manager order. While the app is not ready, accounts with a network URL follow a header
 * item instead. A tap hands the account to selectAccount, which applies it on the client session
 * and reports the result to the registered listener; a long press opens a menu dialog for that
 * account.
 */
package com.seldezo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import app.accounts.state.AccountVisibility;
import app.accounts.state.ContactDisplay;
import app.accounts.state.FromAccountChange;
import app.accounts.state.SwitchType;
import app.collections.ItemList;

import com.seldezo.client.accounts.AccountRecord;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.analytics.SignInContext;
import com.seldezo.client.core.analytics.SignInMethod;
import com.seldezo.client.core.analytics.SignInSource;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.AppVersion;
import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

import java.util.ArrayList;

import net.beltator.R;

/**
 * Provides account list selector control.
 *
 */
public class ListViewAccounts extends ListViewEx {

    /**
     * Receives the display and visibility state built in selectAccount; may be null.
     */
    private AccountSelectedListener accountsEvents;

    public ListViewAccounts(Context context) {
        super(context, null);
        initListeners();
    }

    public ListViewAccounts(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ListViewAccounts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    /**
     * The last menu dialog shown, kept so the next long press can dismiss it first.
     */
    Dialog menuDialog;

    /**
     * Sets accounts callback.
     *
     * @param accountsEvents Callback.
     */
    public void setAccountsEvents(AccountSelectedListener accountsEvents) {
        this.accountsEvents = accountsEvents;
    }

    /**
     * Rebuilds list.
     */
    public void notifyLayouts() {
        // The selected account is remembered by display name, because rebuilding the list can move
        // its row.
        ContactListAdapter adapter = ViewHelper.getItemAdapter(this);
        int position = getSelectedItemPosition();
        String selectedAccountName = null;
        boolean needToSetAdapter = false;
        if (adapter != null) {
            AccountListItem li = (AccountListItem)adapter.getItem(position);
            if (li != null)
                selectedAccountName = li.getAccount().getDisplayName();
        }
        else {
            // With no adapter yet, a new one is created but attached only if the list turns out
            // non-empty.
            adapter = new ContactListAdapter();
            needToSetAdapter = true;
        }
        AccountRecord[] accounts = SeldezoBase.getInstance().getClient().getAccountManager().getAllAccounts();
        int selectedPosition = -1;
        ItemList items = null;
        if (accounts.length > 0) {
            items = new ObjectList();
            int i = 0;
            boolean atWorkAdded = false;
            for (AccountRecord account: accounts) {
                String name = account.getDisplayName();
                // Accounts with an empty display name are skipped entirely.
                if (MediaUtils.isEmpty(name))
                    continue;
                AccountListItem item = new AccountListItem(account);
                int itemCount = items.size();
                int itemIndex;
                if (!AppVersion.isAppReady() && !MediaUtils.isEmpty(account.getNetworkUrl())) {
                    // Accounts with a token are appended after a header
                    if (!atWorkAdded) {
                        items.add(new AccountListItem(AppGlobals.getDeviceInfo().getString("accounts_atwork")));
                        ++itemCount;
                        atWorkAdded = true;
                    }
                    items.add(item);
                    itemIndex = itemCount;
                }
                else {
                    // Regular accounts are inserted at i, which keeps their order and keeps them
                    // ahead of the header section.
                    items.insertAt(item, i);
                    itemIndex = i;
                    ++i;
                }
                // An insert at or before the remembered row shifts it down. Example: with the
                // selection found at row 3 in the header section, a regular account inserted at
                // row 1 moves the selection to 4.
                if ((selectedPosition == -1) && (selectedAccountName != null) && selectedAccountName.equals(name))
                    selectedPosition = itemIndex;
                else if ((selectedPosition != -1) && (itemIndex <= selectedPosition))
                    ++selectedPosition;
            }
        }
        ItemList oldItems = adapter.getItems();
        adapter.setItems(items);
        ContactListItemView.releaseItems(oldItems);
        boolean isEmpty = ((items == null) || (items.size() == 0));
        // The computed row is set only while the state is saved, so the state restored after the
        // adapter swap carries the new selection.
        setCheaterSelectedItemPosition(selectedPosition);
        setCheaterSelectedItemId(selectedPosition);
        Parcelable state = onSaveInstanceState();
        clearCheaterSelectedPosition();
        clearCheaterSelectedId();

        // Top overscroll is off when the list starts with the header, which happens when every
        // account went into the header section.
        boolean enableOverscroll = items != null && !items.empty() && !((AccountListItem)items.get(0)).isHeaderItem();
        setEnableBaseTopOverscroll(enableOverscroll);

        // The adapter is attached only on its first fill; later rebuilds just notify it, and an
        // empty list detaches it.
        if (!isEmpty) {
            if (needToSetAdapter)
                setAdapter(adapter);
            else
                adapter.notifyDataSetChanged();
        }
        else {
            setAdapter(null);
        }
        onRestoreInstanceState(state);
        boolean hasEnabledItem = adapter.hasEnabledItem();
        // The list takes focus only when the adapter has an enabled item.
        setFocusable(hasEnabledItem);
    }

    /**
     * Returns null without an adapter, for a negative position, and for header items, which hold
     * no account.
     */
    private AccountRecord getAccountAt(int position) {
        ContactListAdapter adapter = ViewHelper.getItemAdapter(this);
        Object item;
        if (adapter == null || position < 0)
            item = null;
        else
            item = adapter.getItem(position);
        if (!(item instanceof AccountListItem))
            return null;
        return ((AccountListItem)item).getAccount();
    }

    private void initListeners() {
        // The item id is used as the adapter position.
        setOnItemClickListener((parent, view, position, id) -> selectAccount(getAccountAt((int)id)));
        setOnItemLongClickListener((parent, view, position, id) -> {
            AccountRecord account = getAccountAt((int)id);
            if (account != null) {
                // Dismissing first keeps at most one account menu open.
                if (menuDialog != null) {
                    menuDialog.dismiss();
                    menuDialog = null;
                }

                ArrayList channels = new ArrayList<>();
                AccountsMenuAdapter listener = new AccountsMenuAdapter(
                        ListViewAccounts.this,
                        true,
                        true,
                        channels,
                        (com.seldezo.client.accounts.Account) account);
                listener.setAutoDismiss(true);
                menuDialog = listener.showDialog(
                        getContext(),
                        account.toString(),
                        R.layout.menu_check,
                        (Boolean)AppGlobals.config.getMenuOption().getValue());
            }
            // A long press is always consumed, so no item click follows it, even on a header.
            return true;
        });
    }

    /**
     * Switch account.
     *
     * @param account Account to switch to.
     * @param force True if this switch attempt is constructed from lambda.
     *              False if this is a real switch attempt to start the switch process with the checks.
     */
    private void switchAccount(AccountRecord account, boolean force) {
        if (account == null)
            return;

        ClientSession network = AppGlobals.getNetwork();
        if (network == null)
            return;

        if (!AppVersion.isAppReady()) {
            if (!(boolean)AppGlobals.getConfig().getAccountsEditable().getValue())
                return;
        }

        if (!force) {
            AccountVisibility visibility = new AccountVisibility(network.getAccountManager(),
                    AppGlobals.getConfig(), new FromAccountChange(network.getAccount()));
            if (!visibility.isVisible()) {
                network.runWhenReady(() -> {
                    switchAccount(account, true);
                }, visibility.getMode());
                return;
            }
        }

        network.getAccountManager().removeAccount(account);
        if (!network.getAccount().matches(account))
            return;

        network.setAlwaysShowContacts(false);
        network.refresh();
        network.resetConnectionError();
        network.switchAccount((AccountRecord) null);
    }

    void selectAccount(AccountRecord account) {
        if (account == null)
            return;

        ClientSession network = AppGlobals.getNetwork();
        if (network == null)
            return;

        // Selecting the account that is already current and signed in does nothing.
        if (network.getAccount().matches(account) && network.isSignedIn())
            return;

        SignInContext signInContext = new SignInContext(SignInMethod.ACCOUNT_SWITCH, SignInSource.OTHER);

        // The display and visibility objects are built from the current account before
        // applyAccountState runs, so they capture the account being switched away from.
        ContactDisplay display = new ContactDisplay(network, new SwitchType(network.getAccount(), account));

        AccountVisibility visibility = new AccountVisibility(
                network.getAccountManager(),
                AppGlobals.getConfig(),
                new FromAccountChange(network.getAccount()));

        network.applyAccountState(account, signInContext, display);

        // The listener is told only after the new account state has been applied.
        if (this.accountsEvents != null) {
            this.accountsEvents.onResult(display, visibility);
        }
    }
}
