/*
 * Base activity that calls ActivityDelegate.beforeCreate ahead of the framework's onCreate, keeps
 * a destroyed flag that subclasses check before showing dialogs, and runs ViewInjector after each
 * setContentView so that views are injected once the layout exists.
 */
package com.zenberia.multispace.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenberia.multispace.util.inject.ViewInjector;
import com.elrozo.virtual.client.hook.delegate.ActivityDelegate;

public class BaseActivity extends FragmentActivity {

    public static final boolean DEBUG = false;

    /**
     * Set true in onDestroy and false again in onCreate; read through getDestroyed.
     */
    private boolean destroyed = false;

    public boolean getDestroyed() {
        return destroyed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so the delegate acts before the framework's create work.
        ActivityDelegate.beforeCreate(this);
        super.onCreate(savedInstanceState);
        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Injection runs after super.setContentView because the view tree must already exist.
        ViewInjector.injectViews(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ViewInjector.injectViews(this);
    }
}
