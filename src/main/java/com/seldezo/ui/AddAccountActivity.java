/*
 * Offers three ways to add an account: a new account through SignupActivity, or sign-in through
 * SigninActivity either plainly or with the "mesh" extra set. Each child gets the welcome flag
 * from the caller's intent. Child results are mapped to this activity's own result before it
 * closes, which is how AccountsActivity learns the outcome. Labels are set on create, on resume,
 * after a language reload and on event type 127.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.seldezo.client.core.Analytics;
import com.seldezo.platform.AppServices;

import com.seldezo.client.core.events.Event;
import lib.core.strings.LocalizedStrings;

import net.beltator.R;

@SuppressLint("Registered")
public class AddAccountActivity extends SeldezoActivity {

    /** The texts were reloaded (language change): the labels are set again. */
    @Override
    public void onRefresh() {
        super.onRefresh();
        updateLabels();
    }

    protected void updateLabels() {
        LocalizedStrings strings = AppServices.getStrings();
        setTitle(strings.get("add_account_title"));

        newAccountButton.setText(strings.get("add_account_new"));
        existingAccountButton.setText(strings.get("add_account_existing"));
        workAccountButton.setText(strings.get("add_account_atwork"));

        AppServices services = AppServices.instance;
        // Kept INVISIBLE rather than GONE, so the view still takes its layout space.
        consumerUpsellView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEvent(Event e) {
        super.onEvent(e);
        switch (e.getType()) {
            case 127:
                updateLabels();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent i)
    {
        super.onActivityResult(requestCode,resultCode,i);
        // Result 2 is passed on unchanged, and 5 and 7 both become 9. Any other code, such as a
        // plain back press, leaves this screen open.
        if (resultCode == 2)
        {
            setResult(2);
            dismissDialog();
            finish();
        }
        else if (resultCode == 5) {
            setResult(9);
            dismissDialog();
            finish();
        }
        else if (resultCode == 7)
        {
            setResult(9);
            dismissDialog();
            finish();
        }
    }

    private boolean welcomeMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        AppServices services = AppServices.instance;

        // A missing extra means not welcome mode; it is forwarded to every child screen.
        welcomeMode = getIntent().getBooleanExtra("welcome",false);

        newAccountButton = (Button)findViewById(R.id.add_account_new);
        existingAccountButton = (Button)findViewById(R.id.add_account_existing);
        workAccountButton = (Button)findViewById(R.id.add_account_zellowork);
        consumerUpsellView = (TextView)findViewById(R.id.add_account_consumer_upsell);
        newAccountButton.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), SignupActivity.class);
            intent.putExtra("welcome", welcomeMode);
            intent.putExtra("context", "add_account");
            // Request code 6 for sign-up; both sign-in buttons use 10, and results are handled by
            // code alone.
            startActivityForResult(intent, 6);
        });

        existingAccountButton.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), SigninActivity.class);
            intent.putExtra("welcome", welcomeMode);
            intent.putExtra("context", "add_account");
            startActivityForResult(intent, 10);
        });

        workAccountButton.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), SigninActivity.class);
            // "mesh" set to true is the only extra that tells the work sign-in apart from the
            // existing-account button, besides the analytics context.
            intent.putExtra("mesh", true);
            intent.putExtra("welcome", welcomeMode);
            intent.putExtra("context", "add_account_zellowork_btn");
            // If no activity handles the intent, the exception is swallowed and the click does
            // nothing.
            try {
                startActivityForResult(intent, 10);
            } catch (ActivityNotFoundException exc) {}
        });

        View addAccountButtonsLayout = findViewById(R.id.add_account_buttons);
        // The button panel and the work button get the same padding size.
        EventHub.applyPadding(addAccountButtonsLayout, SeldezoActivity.getProfilePictureSizeWithPadding());
        EventHub.applyPadding(workAccountButton, SeldezoActivity.getProfilePictureSizeWithPadding());

        updateLabels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                KeyboardUtils.hideKeyboard(this);
                return true;
        }

        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Analytics.getInstance().trackScreen("/AddAccount", null);
        // Labels are applied again on every resume as well as in onCreate.
        updateLabels();
    }

    private Button newAccountButton;
    private Button existingAccountButton;
    private Button workAccountButton;
    private TextView consumerUpsellView;
}
