/*
 * Builds the cancel-order confirmation as an AlertDialog inside a ConditionalDialogFragment. The
 * listener is given through setOnConfirmListener before the dialog is shown.
 */
package ru.zenrenix.taxophone.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.view.dialog.ConditionalDialogFragment;

/**
 * Asks the client to confirm cancelling the order. Only "yes" reaches the listener.
 */
public class ConfirmDialog extends ConditionalDialogFragment {
    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The listener is not kept across re-creation, so a re-created dialog's yes does nothing until
     * the listener is set again.
     */
    private OnConfirmListener listener;

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.order_dialog_confirm_cancel_title)
                .setMessage(R.string.order_dialog_confirm_cancel_msg)
                .setPositiveButton(R.string.order_dialog_yes, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.order_dialog_no, null)
                .create();
    }
}
