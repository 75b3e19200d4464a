/*
 * A yes/no AlertDialog built in onCreateDialog. Yes calls onBonusAccepted and no calls
 * onBonusDeclined on the listener set through setListener. The listener is kept only in a field,
 * so when the system re-creates the fragment it has none until it is set again, and the buttons
 * then just close the dialog.
 */
package ru.zenrenix.taxophone.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Asks whether to pay part of the trip with bonuses.
 */
public class BonusHintDialog extends DialogFragment {
    public interface BonusHintListener {
        void onBonusAccepted();

        void onBonusDeclined();
    }

    private BonusHintListener listener;

    public void setListener(BonusHintListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.order_dialog_bonus_title)
                .setMessage(R.string.order_dialog_bonus_msg)
                .setPositiveButton(R.string.order_dialog_yes, (dialog, which) -> {
                    // Closing with Back or a tap outside reaches neither method, because only the
                    // two buttons have handlers.
                    if (listener != null) {
                        listener.onBonusAccepted();
                    }
                })
                .setNegativeButton(R.string.order_dialog_no, (dialog, which) -> {
                    if (listener != null) {
                        listener.onBonusDeclined();
                    }
                })
                .create();
    }
}
