package com.seldezo.ui;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.beltator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** A user who signed in with new credentials finds the account on the accounts screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void signedInAccountListed() throws Exception {
        JobRun.signIn(server, "alice");
        AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountsActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.accounts_list);
        JobRun.waitFor("alice on the accounts screen", () -> listed(list, "alice"), 30);
    }

    private static boolean listed(ListView list, String name) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; (rows != null) && (i < rows.getCount()); i++) {
            Object row = rows.getItem(i);
            if ((row instanceof AccountListItem) && (((AccountListItem) row).getAccount() != null)
                    && name.equals(((AccountListItem) row).getAccount().getDisplayName())) {
                return true;
            }
        }
        return false;
    }
}
