/*
 * Keyboard helpers for subclasses. hideKeyboard and showKeyboard work through the activity's
 * InputMethodManager, and showSoftKeyboard instead asks the window to show the keyboard through
 * its soft input mode.
 */
package ru.zenrenix.taxophone.view.fragments.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Root of the app's fragments, with the soft keyboard helpers.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns null while the fragment has no activity, and every caller checks for that.
     */
    private InputMethodManager getInputMethodManager() {
        return getActivity() == null ? null
                : (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager manager = getInputMethodManager();
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void showKeyboard(View view) {
        if (view == null) return;
        // Showing is posted to the view's message queue so it runs after the current work, such as
        // a focus change. The manager is fetched inside the post, because the fragment may have
        // been detached by then.
        view.post(() -> {
            InputMethodManager manager = getInputMethodManager();
            if (manager != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    protected void showSoftKeyboard() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
