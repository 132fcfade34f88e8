package com.garvorix.banmazhu;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.manggeek.android.geek.GeekActivity;

/**
 * Base of the app's screens: the tab screens show one fragment at a time in a container.
 */
public class BaseActivity extends GeekActivity {
    private Fragment currentFragment;

    /**
     * Shows the first fragment in the container.
     */
    public void setDefaultFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
        currentFragment = fragment;
    }

    /**
     * Hides the fragment shown now and shows the given one, adding it the first time.
     */
    public void switchFragment(Fragment fragment, int containerId) {
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commitNow();
        currentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
