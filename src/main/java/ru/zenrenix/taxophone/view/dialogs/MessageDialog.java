/*
 * Keeps the title, message and button text in the fragment's arguments Bundle, which
 * onCreateDialog reads back. The button handler and onCancel both go through notifyOk, so the
 * listener gets one onOk whichever way the dialog is closed.
 */
package ru.zenrenix.taxophone.view.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import ru.zenrenix.taxophone.view.dialog.ConditionalDialogFragment;

/**
 * A message with one button. Closing it any way, the button or Back, counts as OK. The texts
 * are kept in the arguments, so a re-created dialog shows them again.
 */
public class MessageDialog extends ConditionalDialogFragment {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTON = "button";

    public interface OnOkListener {
        void onOk();
    }

    private OnOkListener listener;

    /**
     * The Bundle must exist before any setter runs, since each setter writes straight into
     * getArguments(). Calling setArguments again later would drop the texts already put in.
     */
    public MessageDialog() {
        setArguments(new Bundle());
    }

    public void setTitle(String title) {
        getArguments().putString(TITLE, title);
    }

    public void setMessage(String message) {
        getArguments().putString(MESSAGE, message);
    }

    public void setButtonText(String text) {
        getArguments().putString(BUTTON, text);
    }

    public void setOnOkListener(OnOkListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(getArguments().getString(TITLE))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(getArguments().getString(BUTTON), (dialog, which) -> notifyOk())
                .create();
    }

    /**
     * Back or a tap outside cancels the dialog instead of clicking a button, so without this
     * override those closes would never reach the listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyOk();
    }

    private void notifyOk() {
        if (listener != null) {
            listener.onOk();
        }
    }
}
