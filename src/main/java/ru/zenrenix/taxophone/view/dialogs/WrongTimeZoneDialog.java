/*
 * A one-button AlertDialog whose OK calls onTimeZoneWarningConfirmed on the listener given to
 * setListener.
 */
package ru.zenrenix.taxophone.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ru.zenrenix.taxophone.R;

/**
 * Warns that the phone's time zone is not the taxi service's.
 */
public class WrongTimeZoneDialog extends DialogFragment {
    public interface TimeZoneListener {
        void onTimeZoneWarningConfirmed();
    }

    /**
     * Kept only in a field, so it is null on a re-created dialog until it is set again.
     */
    private TimeZoneListener listener;

    public void setListener(TimeZoneListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.order_dialog_time_zone_title)
                .setMessage(R.string.order_dialog_time_zone_msg)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onTimeZoneWarningConfirmed();
                    }
                })
                .create();
    }
}
