package ru.zenrenix.taxophone.view.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import ru.zenrenix.taxophone.view.activities.base.PendingDialogActivity;

/**
 * Dialog fragment that is shown only when the host activity allows it. Otherwise it is handed to
 * that activity to show later.
 */
public class ConditionalDialogFragment extends DialogFragment {
	public void showIfAllowed(FragmentManager manager, String tag, PendingDialogActivity activity) {
		// Shows the dialog right away if the activity allows it, otherwise hands it to the activity's queue
		if (activity != null) {
			// With a null activity the dialog is neither shown nor queued.
			if (activity.canShowDialog()) {
				super.show(manager, tag);
			} else {
				activity.enqueueDialog(this);
			}
		}
	}
}
