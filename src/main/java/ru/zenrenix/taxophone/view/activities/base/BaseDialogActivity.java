/*
 * Tracks in canShowDialog whether the screen is resumed and its state not yet saved; callers check
 * it before showing a dialog fragment through getDialogFragmentManager.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Knows whether a dialog fragment can be shown now: only between onResume and onPause, and not
 * after the state was saved.
 */
@SuppressLint("Registered")
public class BaseDialogActivity extends FragmentHostActivity {
    private boolean canShowDialog;

    @Override
    protected void onResume() {
        super.onResume();
        canShowDialog = true;
    }

    @Override
    protected void onPause() {
        // Cleared before the super call so the flag is already false while the pause runs.
        canShowDialog = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Fragment transactions committed after the state is saved throw, so the flag drops here
        // even while the screen is still resumed.
        canShowDialog = false;
        super.onSaveInstanceState(outState);
    }

    public boolean canShowDialog() {
        return canShowDialog;
    }

    public FragmentManager getDialogFragmentManager() {
        return getSupportFragmentManager();
    }
}
