/*
 * Inflates view_referral_edit_text into a vertical layout, fills in a pending code from
 * ProfileStore, and sends the trimmed text to ProfileStore.applyReferralCode when the keyboard's
 * Done or the button is pressed. The request runs on the io scheduler and its result comes back on
 * the main thread. There the view is re-enabled, and then either the listener is told or an error
 * is shown. The view stays disabled while a request is out, and the subscription is dropped when
 * the view leaves the window.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A referral code field with its own submit button. The code is applied through ProfileStore;
 * the listener hears of an accepted code, a refused one shows the server's reason under the field.
 * A code that arrived by push and is still pending is filled in.
 */
public class ReferralEditTextView extends LinearLayout {
    public interface Listener {
        void onCodeSubmitted();
    }

    private final EditText codeEdit;
    private final TextView errorView;
    private final Button submitButton;

    private Listener listener;
    private Subscription subscription;

    public ReferralEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_referral_edit_text, this);

        codeEdit = findViewById(R.id.referral_edit_code);
        errorView = findViewById(R.id.referral_edit_error);
        submitButton = findViewById(R.id.referral_edit_submit);

        // Checked only once, at construction, so a code that becomes pending later is not filled
        // in.
        if (ProfileStore.getInstance().isReferralPending()) {
            codeEdit.setText(ProfileStore.getInstance().getReferralCode());
        }
        codeEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes Done, so the keyboard's default action does not also run.
            // Any other action is left to the system.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
                return true;
            }
            return false;
        });
        submitButton.setOnClickListener(v -> submit());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void requestCodeFocus() {
        codeEdit.requestFocus();
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        // Disabling the field and the button keeps a second submit from starting while this one
        // runs. An empty code is still sent as it is.
        setEnabled(false);
        errorView.setVisibility(View.GONE);

        subscription = ProfileStore.getInstance().applyReferralCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    setEnabled(true);
                    // A result of 0 counts as accepted, and any other value is turned into a
                    // message by getErrorText.
                    if (result == 0) {
                        listener.onCodeSubmitted();
                    } else {
                        showError(getErrorText(result));
                    }
                }, error -> {
                    ErrorReporter.getInstance().report(error);
                    setEnabled(true);
                    showError(R.string.dialog_network_error_msg);
                });
    }

    @StringRes
    private static int getErrorText(int code) {
        // Results 6, 9 and 10 each get their own message, and every other nonzero result gets the
        // general one.
        switch (code) {
            case 6:
                return R.string.view_referral_edit_error_unknown;
            case 9:
                return R.string.view_referral_edit_error_own;
            case 10:
                return R.string.view_referral_edit_error_entered;
            default:
                return R.string.view_referral_edit_error;
        }
    }

    private void showError(@StringRes int textId) {
        errorView.setText(textId);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        codeEdit.setEnabled(enabled);
        submitButton.setEnabled(enabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribing keeps a late reply from reaching a detached view, so neither its children
        // nor the listener are touched.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }
}
