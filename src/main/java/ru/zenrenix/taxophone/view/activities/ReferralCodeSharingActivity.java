/*
 * Displays the client's referral code from ProfileStore and lets the footer button share it as
 * plain text through the system chooser. The code is read once in onCreate and captured by the
 * button's click handler, so every share sends that value. Texts come from resources and are
 * reapplied on configuration changes. Analytics record the screen on each create and the share on
 * each tap.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.analytics.metrica.AnalyticsEvents;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.view.activities.base.BaseActivity;
import ru.zenrenix.taxophone.view.view.FooterButtonView;
import ru.zenrenix.taxophone.view.view.TopBarView;

/**
 * The client's own referral code, with a button that shares it through the system chooser.
 */
public class ReferralCodeSharingActivity extends BaseActivity {
    private TopBarView topBar;
    private TextView hintView;
    private FooterButtonView shareButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReferralCodeSharingActivity.class));
    }

    private void updateTexts() {
        topBar.setTitle(getString(R.string.menu_bottom_item_my_code));
        topBar.refreshTitle();
        hintView.setText(R.string.activity_referral_code_sharing_hint);
        shareButton.setText(R.string.activity_referral_code_sharing_button);
    }

    private void share(String code) {
        // Reported on every tap, before the chooser opens, so it counts a share even if the user
        // then cancels.
        AnalyticsEvents.reportShareReferralCode();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The code fills the format argument of the share text resource.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.activity_referral_code_sharing_text, code));
        // The chooser is titled with the same label as the button.
        startActivity(Intent.createChooser(intent, getString(R.string.activity_referral_code_sharing_button)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTexts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code_sharing);

        topBar = setUpTopBar();

        hintView = findViewById(R.id.referral_code_sharing_hint);
        shareButton = findViewById(R.id.referral_code_sharing_button);
        updateTexts();

        // Read once here; a later change in ProfileStore doesn't reach the shown or shared code
        // until the screen is created again.
        String code = ProfileStore.getInstance().getMyCode();
        TextView codeView = findViewById(R.id.referral_code_sharing_value);
        codeView.setText(code);
        shareButton.setClickListener(v -> share(code));

        AnalyticsEvents.reportMyReferralCodeShow();
    }
}
