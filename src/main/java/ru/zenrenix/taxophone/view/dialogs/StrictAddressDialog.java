/*
 * An informational dialog. Its message formats OrderManager's address errors into a string
 * resource when the dialog is built, and its only button closes it without any callback.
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
 * Tells which addresses keep the order from being sent. The client fixes them and orders again.
 */
public class StrictAddressDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no listener, nothing has to be restored when the system re-creates the fragment,
        // because the errors are simply read again.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.order_dialog_address_title)
                .setMessage(getString(R.string.order_dialog_strict_address_msg,
                        OrderManager.getInstance().getAddressErrors()))
                .setPositiveButton(R.string.app_ok, null)
                .create();
    }
}
