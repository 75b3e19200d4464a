/*
 * Shows a dialog whose message includes OrderManager's service errors. Continue calls
 * onNonStrictAddressesConfirmed, and cancel only closes the dialog.
 */
package ru.zenrenix.taxophone.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.order.OrderManager;

/**
 * Asks whether to order although an address has no exact place on the map.
 */
public class NonStrictAddressDialog extends DialogFragment {
    public interface NonStrictAddressListener {
        void onNonStrictAddressesConfirmed();
    }

    private NonStrictAddressListener listener;

    public void setListener(NonStrictAddressListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The errors are formatted into the string's placeholder when the dialog is built. A
        // dialog left open does not follow later changes in OrderManager, while a re-created
        // dialog reads the errors again.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.order_dialog_address_title)
                .setMessage(getString(R.string.order_dialog_non_strict_address_msg,
                        OrderManager.getInstance().getServiceErrors()))
                .setPositiveButton(R.string.order_dialog_continue, (dialog, which) -> {
                    if (listener != null) {
                        listener.onNonStrictAddressesConfirmed();
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .create();
    }
}
