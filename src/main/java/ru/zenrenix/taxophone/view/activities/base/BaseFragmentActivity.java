package ru.zenrenix.taxophone.view.activities.base;

import android.annotation.SuppressLint;

/**
 * Link of the screen chain between the location screens and the fragment hosts.
 */
@SuppressLint("Registered")
public class BaseFragmentActivity extends LocationActivity {

}
