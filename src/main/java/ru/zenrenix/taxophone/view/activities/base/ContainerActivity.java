/*
 * Empty link in the activity chain; FragmentHostActivity builds on it without adding anything.
 */
package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;

@SuppressLint("Registered")
public class ContainerActivity extends BaseFragmentActivity {

}
