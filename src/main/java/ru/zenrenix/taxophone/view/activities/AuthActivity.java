/*
 * Runs a two-step sign-in screen: the user enters a name and phone, then either logs in directly
 * or requests an SMS code and confirms it. The fragments report each edit through listener
 * callbacks into the userName, phone and smsCode fields, and the footer button's click listener is
 * swapped between the phone step and the code step. Each AuthManager call runs on the io scheduler
 * and delivers on the main thread, with the controls disabled until it answers. A successful
 * result clears stored profile data, starts InitialActivity and finishes this screen.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.account.AccountStore;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.auth.data.ResendTimer;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.provider.order.OrderManager;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import ru.zenrenix.taxophone.view.fragments.AuthEndFragment;
import ru.zenrenix.taxophone.view.fragments.AuthStartFragment;
import ru.zenrenix.taxophone.view.view.types.BarBackgroundType;
import ru.zenrenix.taxophone.view.view.FooterButtonView;
import ru.zenrenix.taxophone.view.view.TopBarView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AuthActivity extends BaseActivity implements AuthEndFragment.AuthEndListener, AuthStartFragment.AuthStartListener {

  /**
   * Clears the authorized flag before launching, so a later successful sign-in also clears
   * AccountStore in onAuthResult.
   */
  public static void start(Context context) {
    AuthManager.getInstance().setAuthorized(false);
    context.startActivity(new Intent(context, AuthActivity.class));
  }

  /**
   * Sets the authorized flag before launching, so a later successful sign-in keeps AccountStore
   * and only clears ProfileStore.
   */
  public static void startForNewProfile(Context context) {
    AuthManager.getInstance().setAuthorized(true);
    context.startActivity(new Intent(context, AuthActivity.class));
  }

  private FooterButtonView footerButton;
  private AuthStartFragment inputFragment;
  private AuthEndFragment codeFragment;
  private TopBarView topBar;

  /**
   * Kept in sync by the fragment callbacks below; they start empty, so validateInput rejects a
   * submit before anything is typed.
   */
  private String userName = "";
  private String phone = "";
  private String smsCode = "";

  /**
   * Fragments are checked with isAdded because either may exist while not attached. The footer
   * button is toggled in every case, and every request callback calls this with true.
   */
  private void setControlsEnabled(boolean enabled) {
    if (inputFragment != null && inputFragment.isAdded()) {
      inputFragment.setFieldsEnabled(enabled);
    }
    if (codeFragment != null && codeFragment.isAdded()) {
      codeFragment.setCodeEnabled(enabled);
    }
    footerButton.setEnabled(enabled);
  }

  /**
   * Called from both register and login; a false result keeps the screen and only swaps the toast
   * text to the error message.
   */
  private void onAuthResult(Boolean result) {
    setControlsEnabled(true);
    int textId = R.string.activity_auth_success;
    if (result) {
      ProfileStore.getInstance().clear();
      OrderManager.setPendingPickup(OrderManager.getInstance().getPickupAddress());
      // The flag set by start or startForNewProfile decides here whether accounts are wiped.
      if (!AuthManager.getInstance().isAuthorized()) {
        AccountStore.getInstance().clear();
      }
      InitialActivity.start(this);
      finish();
    } else {
      textId = R.string.activity_end_auth_error;
    }
    // Runs on both branches, so the success toast is shown even though the activity has already
    // been told to finish.
    Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
  }

  /**
   * Reports every error, but shows text only when the error has a cause, using the cause's
   * message.
   */
  private void onAuthError(Throwable error) {
    setControlsEnabled(true);
    ErrorReporter.getInstance().report(error);
    if (error != null && error.getCause() != null) {
      final String errorMsg = error.getCause().getMessage();
      Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
      // When that message equals the activity_end_auth_error_102 string, going back returns from
      // the code step to the phone step.
      if (getString(R.string.activity_end_auth_error_102).equals(errorMsg)) {
        onBackPressed();
      }
    }
  }

  private void updateTitle() {
    if (topBar != null) {
      final boolean hasSessionToken = AuthManager.getInstance().hasSessionToken();
      int textId = hasSessionToken ? R.string.activity_auth_title_after : R.string.activity_auth_title_before;
      topBar.setTitle(getString(textId));
      topBar.refreshTitle();
    }
  }

  /**
   * Precedence: a session token for the same phone gives the change-profile text, otherwise the
   * SMS-required flag picks between the start text and the no-SMS text. The same test decides the
   * click action in setupFooter.
   */
  private void updateFooterText() {
    if (footerButton == null) return;
    int textId;
    if (AuthManager.getInstance().hasSessionToken() && phone.equals(AuthManager.getInstance().getPhone())) {
      textId = R.string.activity_auth_change_profile_button_text;
    } else if (AuthManager.getInstance().isSmsCodeRequired()) {
      textId = R.string.activity_auth_start_button_text;
    } else {
      textId = R.string.activity_auth_title_no_sms;
    }
    footerButton.setText(textId);
  }

  private void updateInputFragment() {
    if (inputFragment != null) {
      inputFragment.setNameHint();
    }
  }

  private void updateCodeFragment() {
    if (codeFragment != null) {
      codeFragment.setCodeHint();
    }
  }

  private void resetCodeFragment() {
    if (codeFragment != null) {
      codeFragment.setTitleText();
    }
  }

  private void setupTopBar() {
    topBar = (TopBarView) findViewById(R.id.top_bar_view);
    topBar.setClickListener(view -> onBackPressed());

    topBar.setOptions(true, false);
    topBar.setShouldShowTitle(true);
    updateTitle();
    topBar.setBackgroundType(BarBackgroundType.SECONDARY_ACCENT);
  }

  private void setupFooter() {
    updateFooterText();

    // Signs in directly when no SMS is needed or the phone matches the one holding the session
    // token; otherwise requests an SMS code.
    footerButton.setClickListener(view -> {
      if (!AuthManager.getInstance().isSmsCodeRequired() || (AuthManager.getInstance().hasSessionToken()
              && phone.equals(AuthManager.getInstance().getPhone()))) {
        signIn();
      } else {
        requestSms();
      }
    });

    // The input fragment is created once and reused whenever the user returns from the code step.
    if (inputFragment == null) {
      inputFragment = new AuthStartFragment();
      inputFragment.setListener(this);
    }
    addFragment(R.id.auth_fragment_container, inputFragment);
  }

  /**
   * Sends the name and phone to request a code; on success the code step is shown, on a false
   * result or an error a toast is shown and the phone step stays.
   */
  private void requestSms() {
    if (!validateInput()) {
      return;
    }
    setControlsEnabled(false);

    final Observable<Boolean> observable = AuthManager.getInstance().sendCode(
            userName, phone
    );

    observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((codeSent) -> {
              setControlsEnabled(true);
              if (codeSent) {
                showCodeStep();
              } else {
                final Toast toast = Toast.makeText(this, R.string.activity_start_auth_error, Toast.LENGTH_LONG);
                toast.show();
              }
            }, (error) -> {
              setControlsEnabled(true);
              ErrorReporter.getInstance().report(error);

              Toast toast = null;
              // A too-soon resend gets a message built from AuthManager's remaining resend time
              // instead of the generic error.
              if (error instanceof ResendTimer.TimerNotExpiredException){
                toast = Toast.makeText(this, getString(R.string.activity_auth_too_frequent_sms_error,
                    AuthManager.getInstance().getResendTimeText()), Toast.LENGTH_LONG);
              }
              else{
                toast = Toast.makeText(this, R.string.activity_start_auth_error, Toast.LENGTH_LONG);
              }

              toast.show();
            });

  }

  /**
   * Replaces the footer action so the next tap verifies the code rather than requesting another
   * SMS.
   */
  private void showCodeStep() {
    footerButton.setClickListener(view -> {
      verifySmsCode();
    });

    footerButton.setText(R.string.activity_auth_end_button_text);

    codeFragment = new AuthEndFragment();
    codeFragment.setListener(this);

    addFragment(R.id.auth_fragment_container, codeFragment);
  }

  private void verifySmsCode() {
    if (!validateInput() || !validateSmsCode()) {
      return;
    }

    setControlsEnabled(false);

    AuthManager.getInstance().register(
        phone, userName, smsCode
    ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    (loginResult) -> {
                      onAuthResult(loginResult);
                    },
                    (error) -> {
                      onAuthError(error);
                    });
  }

  /**
   * Any login error is not shown or reported but falls back to requestSms, which disables the
   * controls again and re-enables them in its own callbacks.
   */
  private void signIn() {
    if (!validateInput()) {
      return;
    }

    setControlsEnabled(false);

    AuthManager.getInstance().login(
        phone, userName
    ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                    (loginResult) -> {
                      onAuthResult(loginResult);
                    },
                    (error) -> {
                      requestSms();
                    });
  }

  /**
   * The name is checked before the phone, so only the first empty field is reported.
   */
  private boolean validateInput() {
    int textId;
    if (TextUtils.isEmpty(userName)) {
      textId = R.string.activity_auth_empty_name_error;
    } else if (TextUtils.isEmpty(phone)) {
      textId = R.string.activity_auth_empty_phone_error;
    } else {
      return true;
    }
    Toast.makeText(this, textId, Toast.LENGTH_LONG).show();
    return false;
  }

  private boolean validateSmsCode() {
    if (TextUtils.isEmpty(smsCode)) {
      Toast.makeText(this, R.string.activity_auth_empty_code_error, Toast.LENGTH_LONG).show();
      return false;
    }
    return true;
  }

  @Override // AuthStartListener
  public void onNameChanged(String newName) {
    userName = newName;
  }

  @Override // AuthStartListener
  public void onPhoneChanged(String newPhone) {
    phone = newPhone;
  }

  @Override // AuthEndListener
  public void onCodeChanged(String newText) {
    smsCode = newText;
  }

  @Override // AuthStartListener
  public void onEditorDone() {
    requestSms();
  }

  @Override // AuthEndListener
  public void onCodeEditorDone() {
    verifySmsCode();
  }

  /**
   * On the code step, back rebuilds the phone step through setupFooter instead of leaving the
   * activity.
   */
  @Override
  public void onBackPressed() {
    if (codeFragment != null && codeFragment.isAdded()) {
      setupFooter();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Re-reads every displayed string resource for the new configuration, in both fragments as well
   * as the bars.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    updateTitle();
    updateFooterText();
    updateInputFragment();
    updateCodeFragment();
    resetCodeFragment();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_auth);
    // Must be bound before setupFooter, which sets its text and click listener.
    footerButton = (FooterButtonView) findViewById(R.id.auth_button);
    setupTopBar();
    setupFooter();
  }
}
