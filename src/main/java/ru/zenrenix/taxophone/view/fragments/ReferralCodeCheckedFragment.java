/*
 * Shows the referral code stored in ProfileStore, with a footer button that closes the screen.
 * onViewCreated writes the code into the value text. setupCloseButton then sets the button label
 * and makes the button call the activity's onBackPressed.
 */
package ru.zenrenix.taxophone.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.profile.ProfileStore;
import ru.zenrenix.taxophone.view.fragments.base.BaseFragment;
import ru.zenrenix.taxophone.view.view.FooterButtonView;

public class ReferralCodeCheckedFragment extends BaseFragment {
    private void setupCloseButton(View view) {
        FooterButtonView button =
                view.findViewById(R.id.referral_code_checked_button);

        button.setText(R.string.fragment_referral_code_checked_button);
        // Closing goes through onBackPressed, so the activity's own back handling decides where
        // the user lands.
        button.setClickListener(v ->
                getActivity().onBackPressed());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_referral_code_checked, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView edit = view.findViewById(R.id.referral_code_checked_value);
        edit.setText(ProfileStore.getInstance().getReferralCode());

        setupCloseButton(view);
    }
}
