/*
 * Screen that loads the signed-in user's email and phone with a UserInfoRequest, shows them in
 * editable fields, and sends edits back with an UpdateInfoRequest. The loading and saving flags
 * keep the two requests from overlapping, and the loading flag also drives the busy state and
 * whether the save menu item exists. The layout stays hidden until a load succeeds. A failed load
 * is retried up to three times, one second apart, before the screen closes with an error toast.
 * Request callbacks run on the UI runner and check rootView for null, which onDestroy sets, so
 * they skip their work once the screen is gone.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.seldezo.client.core.UpdateInfoRequest;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.UserInfoRequest;
import com.seldezo.platform.AppServices;
import app.collections.StringUtils;

import net.beltator.R;

import com.seldezo.client.core.events.Event;
import lib.core.strings.LocalizedStrings;

@SuppressLint("Registered")
public class PrivateInfoActivity extends SeldezoActivity {

  private View rootView;
  private TextView emailLabel;
  private EditText emailValue;
  private TextView emailDetails;
  private TextView phoneLabel;
  private EditText phoneValue;
  private TextView phoneDetails;
  private TextView phoneVerifiedLabel;
  private ConstrainedButton verifyPhoneButton;
  private TextView privacyLabel;

  /**
   * loading is true while a UserInfoRequest is outstanding and saving while an UpdateInfoRequest
   * is; either one makes loadInfo and save return at once.
   */
  private boolean loading;
  private boolean saving;
  /**
   * Values last received from the server or from onPhoneVerified, normalised to "" once assigned;
   * save compares the fields against them to skip a request when nothing changed.
   */
  private String savedEmail;
  private String savedPhone;
  private boolean phoneVerified;
  /**
   * Retries made after failed loads; reset in onCreate and capped at 3 by onInfoLoaded.
   */
  private int loadAttempts;

  private void loadInfo() {
    if (loading || saving) {
      return;
    }

    ClientSession session = AppServices.getSession();
    if (session == null) {
      AppServices.getLogger().logError("(PRIVATE INFO) App is not initialized");
      finish();
      return;
    }
    String username = session.getUsername();
    // The user counts as signed out only when the username is missing and isLoggedIn() is also
    // false; either one alone lets the load go ahead.
    if (StringUtils.isNullOrEmpty(username) && !session.isLoggedIn()) {
      finish();
      Svc.showToast(AppServices.getLocalizer().getString("error_not_signed_in"), null);
      return;
    }

    // Set before refreshUi so the busy state shows and onPrepareOptionsMenu drops the save item
    // while the request runs.
    loading = true;
    refreshUi();

    final UserInfoRequest request = new UserInfoRequest(session, username);
    // The completion runs through the UI runner and hands the same request object to onInfoLoaded,
    // which reads its results.
    request.start(AppServices.getUiRunner(), () -> onInfoLoaded(request));
  }

  private void save() {
    if (loading || saving) {
      return;
    }

    ClientSession session = AppServices.getSession();
    if (session == null) {
      return;
    }

    String username = session.getUsername();
    if (StringUtils.isNullOrEmpty(username) && !session.isLoggedIn()) {
      showError(AppServices.getLocalizer().getString("error_not_signed_in"));
      return;
    }

    // Checked before any digits are taken from the phone field; an invalid address selects the
    // whole text and focuses it for retyping, and nothing is sent.
    String email = emailValue.getText().toString();
    if (!StringUtils.isValidEmail(email)) {
      showError(AppServices.getLocalizer().getString("error_invalid_email"));
      emailValue.selectAll();
      emailValue.requestFocus();
      return;
    }
    KeyboardUtils.hideKeyboard(this);
    String phone = getPhoneDigits();

    // Null saved values become "" so the comparison also works before any load, e.g. saved phone
    // "5550102", field "555-0102" gives digits "5550102"; if the email also matches, the screen
    // just closes without a request.
    String currentEmail = savedEmail != null ? savedEmail : "";
    String currentPhone = savedPhone != null ? savedPhone : "";

    if (currentEmail.equals(email != null ? email : "")
        && currentPhone.equals(phone != null ? phone : "")) {
      finish();
      return;
    }

    // Set before the request starts so another tap on save or Done is ignored until the callback
    // clears it.
    saving = true;
    showProgress(AppServices.getLocalizer().getString("private_info_saving"));
    final UpdateInfoRequest request = new UpdateInfoRequest(session, email, null, 0, phone);
    request.start(AppServices.getUiRunner(), () -> {
      // A callback arriving after onDestroy finds rootView null and touches no views.
      if (rootView == null) {
        return;
      }
      saving = false;
      hideProgress();
      // On failure the screen stays open with the user's edits, so save can be tried again.
      if (request.isSuccessful()) {
        finish();
        Svc.showToast(AppServices.getLocalizer().getString("private_info_saved"), null);
      } else {
        Svc.showToast(AppServices.getLocalizer().getString("private_info_save_error"), null);
      }
    });
  }

  /**
   * Busy state follows loading only, since saving shows a progress dialog instead; invalidating
   * the menu reruns onPrepareOptionsMenu.
   */
  private void refreshUi() {
    setBusy(loading);
    supportInvalidateOptionsMenu();
  }

  /**
   * Whatever verified is, this asks the session, if any, to refresh its phone status and then
   * hides both verification controls.
   */
  private void updatePhoneState(boolean verified) {
    ClientSession session = AppServices.getSession();
    if (session != null) {
      session.refreshPhoneStatus();
    }

    // The phone verification controls are always hidden
    phoneVerifiedLabel.setVisibility(View.GONE);
    verifyPhoneButton.setVisibility(View.GONE);
  }

  private String getPhoneDigits() {
    String phone = phoneValue.getText().toString();
    // Removes every non-digit, e.g. "+1 (555) 010-2030" becomes "15550102030"; an empty field
    // gives "".
    phone = phone.replaceAll("[^\\d]", "");
    return phone;
  }

  private boolean isPhoneUnchanged() {
    // True only when the loaded phone was verified and the field's digits still equal savedPhone;
    // the short-circuit means savedPhone is read only after it has been assigned.
    return phoneVerified && savedPhone.equals(getPhoneDigits());
  }

  /** The texts were reloaded (language change): the labels are set again. */
  @Override
  public void onRefresh() {
      super.onRefresh();
      updateStrings();
  }

  /**
   * Runs from onCreate before the first load and again from onRefresh, so it must not depend on
   * loaded data beyond isPhoneUnchanged.
   */
  protected void updateStrings() {
    LocalizedStrings ls = AppServices.getLocalizer();
    setTitle(ls.getString("private_info_title"));
    emailLabel.setText(ls.getString("signup_email_label"));
    emailDetails.setText(ls.getString("private_info_email_details"));
    phoneLabel.setText(ls.getString("signup_phone_label"));
    phoneDetails.setText(ls.getString("private_info_phone_details"));
    privacyLabel.setText(ls.getString("private_info_privacy"));
    updatePhoneState(isPhoneUnchanged());
    refreshUi();
  }

  @Override
  public void onEvent(Event e) {
    super.onEvent(e);
    if (e.getType() == 124) {
      updatePhoneState(isPhoneUnchanged());
    }
  }

  @SuppressLint("InflateParams")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inflated with no parent, which is why the InflateParams lint warning is suppressed.
    View v = getLayoutInflater().inflate(R.layout.activity_private_info, null);
    setContentView(v);

    rootView = findViewById(R.id.root);
    loadAttempts = 0;

    emailLabel = (TextView)rootView.findViewById(R.id.private_info_email_label);
    emailValue = (EditText)rootView.findViewById(R.id.private_info_email_value);
    emailDetails = (TextView)rootView.findViewById(R.id.private_info_email_details);
    phoneLabel = (TextView)rootView.findViewById(R.id.private_info_phone_label);
    phoneValue = (EditText)rootView.findViewById(R.id.private_info_phone_value);
    phoneDetails = (TextView)rootView.findViewById(R.id.private_info_phone_details);
    phoneVerifiedLabel = (TextView)rootView.findViewById(R.id.private_info_phone_verified);
    verifyPhoneButton = (ConstrainedButton)findViewById(R.id.private_info_phone_verify);
    privacyLabel = (TextView)rootView.findViewById(R.id.private_info_privacy);

    // Hidden until onInfoLoaded succeeds, so empty fields are never shown.
    rootView.setVisibility(View.GONE);

    // The Done action on the phone keyboard saves; any other action returns false so the default
    // handling applies.
    phoneValue.setOnEditorActionListener((v1, actionId, event) -> {
      if (actionId == 6/*EditorInfo.IME_ACTION_DONE*/) {
        save();
        return true;
      }
      return false;
    });

    phoneValue.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Calls updatePhoneState when the unchanged state equals the button's visibility; with the
        // button hidden, e.g. after editing the phone away from the verified number, false ==
        // false, so each such edit refreshes the phone status.
        boolean unchanged = isPhoneUnchanged();
        if (unchanged == (verifyPhoneButton.getVisibility() == View.VISIBLE)) {
          updatePhoneState(unchanged);
        }
      }
    });

    verifyPhoneButton.setOnClickListener(v12 -> {
      // Acts only when the phone field no longer matches a verified number.
      if (!isPhoneUnchanged()) {
        SeldezoBaseApplication application = SeldezoBaseApplication.getInstance();
        getPhoneDigits();
        application.runSafely(null);
      }
    });

    // Labels are set before loading starts; loadInfo may finish the screen at once if there is no
    // session or user.
    updateStrings();
    loadInfo();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes any save progress still showing; nulling rootView is what pending request and retry
    // callbacks check to detect destruction.
    hideProgress();
    rootView = null;
    emailLabel = null;
    emailValue = null;
    emailDetails = null;
    phoneLabel = null;
    phoneValue = null;
    phoneDetails = null;
    phoneVerifiedLabel = null;
    verifyPhoneButton = null;
    privacyLabel = null;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Nothing is inflated here; onPrepareOptionsMenu builds the items.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      KeyboardUtils.hideKeyboard(this);
      return true;
    }
    if (id == R.id.menu_save) {
      save();
      return true;
    }
    return false;
  }

  @Override
  public void onPause() {
    super.onPause();
    KeyboardUtils.hideKeyboard(this);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Rebuilt on each invalidation; the save item is left out while loading, while during saving
    // it stays and save() itself ignores the tap.
    menu.clear();
    if (!loading) {
      MenuItem item = menu.add(0, R.id.menu_save, 0, AppServices.getLocalizer().getString("menu_save"));
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem. SHOW_AS_ACTION_WITH_TEXT);
      setMenuIcon(item, true, true, "ic_save");
    }
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    Analytics.getInstance().trackScreenView("/PrivateInfo", null);
  }

  @Override
  public void onPhoneVerified(String number) {
    phoneVerified = true;
    savedPhone = number != null ? number : "";
    phoneValue.setText(savedPhone);
    updatePhoneState(true);
  }

  public void onInfoLoaded(UserInfoRequest sender) {
    // Cleared before the rootView check so the flag is reset even when the screen is gone.
    loading = false;
    if (rootView == null) {
      return;
    }

    if (sender.isLoaded()) {
      savedEmail = sender.getEmail();
      // Normalised to "" so save's comparisons and isPhoneUnchanged's equals never see null.
      savedEmail = savedEmail != null ? savedEmail : "";
      savedPhone = sender.getPhone();
      savedPhone = savedPhone != null ? savedPhone : "";
      phoneVerified = sender.isPhoneVerified();
      emailValue.setText(savedEmail);
      phoneValue.setText(savedPhone);
      // Selecting all lets typing replace the loaded value.
      emailValue.selectAll();
      phoneValue.selectAll();
      updatePhoneState(phoneVerified);

      Animation ani = null;
      // The fade is used only when the activity is visible; if loading it throws, ani stays null
      // and the root is shown without animation.
      if (isActivityVisible()) {
        try {
          ani = AnimationUtils.loadAnimation(this, R.anim.ani_in_fade);
        } catch (Throwable ignored) {
        }
      }
      rootView.setAnimation(ani);
      rootView.setVisibility(View.VISIBLE);
      emailValue.requestFocus();
      KeyboardUtils.showKeyboard(emailValue);
      refreshUi();

    } else if (loadAttempts < 3) {
      ++loadAttempts;
      AppServices.getUiRunner().runDelayed(() -> {
        // A retry scheduled before onDestroy is dropped here.
        if (rootView == null) {
          return;
        }
        loading = false;
        loadInfo();
      }, 1000);
    } else {
      Svc.showToast(AppServices.getLocalizer().getString("private_info_load_error"), null);
      finish();
    }
  }
}
