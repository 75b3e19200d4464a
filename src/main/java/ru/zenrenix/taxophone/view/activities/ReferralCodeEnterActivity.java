/*
 * Hosts the referral code flow in one container: the checking fragment is added on create, and
 * when it reports onCheckingFinished the checked fragment replaces it. Replacement keeps no back
 * stack, so Back, from the system or the top bar, closes the whole screen at either step. The
 * title is set on create and again on every configuration change.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.fragments.ReferralCodeCheckedFragment;
import ru.zenrenix.taxophone.view.fragments.ReferralCodeCheckingFragment;
import ru.zenrenix.taxophone.view.view.TopBarView;

/**
 * Referral code entry: the code field first, then the accepted code. Back closes the screen.
 */
public class ReferralCodeEnterActivity extends BaseActivity
        implements ReferralCodeCheckingFragment.ReferralCheckingListener {

    private TopBarView topBar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReferralCodeEnterActivity.class));
    }

    private void updateTitle() {
        topBar.setTitle(getString(R.string.menu_bottom_item_enter_code));
        topBar.refreshTitle();
    }

    @Override
    public void onCheckingFinished() {
        // Replaces the checking fragment; no listener is set on the new one, so this is the last
        // step.
        addFragment(R.id.referral_code_enter_container, new ReferralCodeCheckedFragment());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code_enter);

        topBar = setUpTopBar();
        updateTitle();

        ReferralCodeCheckingFragment checkingFragment = new ReferralCodeCheckingFragment();
        // The listener is set before the fragment is added so that the finish callback reaches
        // this activity.
        checkingFragment.setListener(this);
        addFragment(R.id.referral_code_enter_container, checkingFragment);
    }
}
