/*
 * Adds a helper that swaps the fragment shown in a container view.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

@SuppressLint("Registered")
public class FragmentHostActivity extends ContainerActivity {

    protected void replaceFragment(final int id, final Fragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(id, fragment);
        // commitNow applies the swap synchronously, so the new fragment is attached when this
        // method returns.
        transaction.commitNow();
    }
}
