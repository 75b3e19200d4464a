/*
 * Queues dialogs and shows them on the next resume, in the order they were added.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

public class PendingDialogActivity extends DialogFlowActivity {

    private ArrayList<DialogFragment> pendingDialogs = new ArrayList<>();

    public void enqueueDialog(final DialogFragment dialog) {
        pendingDialogs.add(dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingDialogs != null) {
            while (!pendingDialogs.isEmpty()) {
                // Removes each dialog from the front, so every dialog is shown once even if the
                // loop runs again.
                final DialogFragment dialog = pendingDialogs.remove(0);
                dialog.show(getSupportFragmentManager(), null);
            }
        }
    }
}
