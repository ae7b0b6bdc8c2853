/*
 * Keeps one visible fragment in the container returned by getContainerId. showFragment hides the
 * current fragment and shows or adds the new one, and replaceFragment swaps the container's
 * content. Both methods use the framework FragmentManager obtained in onCreate, so they must not
 * be called before onCreate.
 */
package com.zenberia.multispace.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

public abstract class BaseFragmentActivity extends BaseActivity {

    /**
     * Tracks the visible fragment. showFragment hides it before showing another one and does
     * nothing when given the same fragment.
     */
    protected Fragment currentFragment;
    protected FragmentManager fragmentManager;

    public abstract int getContainerId();

    public void showFragment(Fragment fragment) {
        if (currentFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // An added fragment was only hidden earlier, so it is shown again instead of being
            // added twice, which keeps its state.
            if (fragment.isAdded()) {
                transaction.hide(currentFragment).show(fragment).commit();
            } else {
                transaction.hide(currentFragment).add(getContainerId(), fragment).commit();
            }
            currentFragment = fragment;
        }
    }

    public void replaceFragment(Fragment fragment) {
        // Replace removes every fragment in the container, unlike showFragment, which only hides
        // them.
        fragmentManager.beginTransaction().replace(getContainerId(), fragment).commit();
        currentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentManager stays null until this point.
        fragmentManager = getFragmentManager();
    }
}
