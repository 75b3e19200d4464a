/*
 * A yes/no AlertDialog: yes calls onCashlessAccepted and no calls onCashlessDeclined on the
 * listener given to setListener. Either button also dismisses the dialog, as AlertDialog buttons
 * do.
 */
package ru.zenrenix.taxophone.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Offers to pay for a trip with a known price cashless.
 */
public class CashlessOfferDialog extends DialogFragment {
    public interface CashlessOfferListener {
        void onCashlessAccepted();

        void onCashlessDeclined();
    }

    private CashlessOfferListener listener;

    public void setListener(CashlessOfferListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.order_dialog_cashless_title)
                .setMessage(R.string.order_dialog_cashless_msg)
                .setPositiveButton(R.string.order_dialog_yes, (dialog, which) -> {
                    // The null check matters because the listener lives only in this instance.
                    // After the fragment is re-created it stays null until set again, and the
                    // button then only closes the dialog.
                    if (listener != null) {
                        listener.onCashlessAccepted();
                    }
                })
                .setNegativeButton(R.string.order_dialog_no, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCashlessDeclined();
                    }
                })
                .create();
    }
}
