/*
 * Hosts a ReferralEditTextView for entering a referral code and passes its submit event on. In
 * onViewCreated, the fragment registers itself as the view's listener and requests focus for the
 * code input. onCodeSubmitted forwards the event to ReferralCheckingListener.onCheckingFinished.
 * The keyboard is shown on resume and hidden on pause.
 */
package ru.zenrenix.taxophone.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.fragments.base.BaseFragment;
import ru.zenrenix.taxophone.view.view.ReferralEditTextView;

public class ReferralCodeCheckingFragment extends BaseFragment
        implements ReferralEditTextView.Listener {
    private ReferralEditTextView codeEdit;

    private ReferralCheckingListener listener;

    public interface ReferralCheckingListener {
        void onCheckingFinished();
    }

    @Override
    public void onCodeSubmitted() {
        listener.onCheckingFinished();
    }

    public void setListener(ReferralCheckingListener listener) {
        this.listener = listener;
    }

    /**
     * codeEdit is set only in onViewCreated, so this needs the view to exist.
     */
    public void focusCodeField() {
        codeEdit.requestCodeFocus();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referral_code_checking, container, false);
    }

    @Override
    public void onPause() {
        hideKeyboard(codeEdit);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The soft keyboard is shown each time the fragment resumes, matching onPause, which hides
        // it.
        showSoftKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeEdit = view.findViewById(R.id.referral_code_checking_edit);
        codeEdit.setListener(this);
        codeEdit.requestCodeFocus();
    }
}
