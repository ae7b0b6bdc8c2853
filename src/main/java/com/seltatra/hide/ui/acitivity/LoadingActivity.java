/*
 * Keeps a static weak reference to the newest loading screen so that dismissLoading can finish it
 * from anywhere.
 */
package com.seltatra.hide.ui.acitivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mmn.R;

import java.lang.ref.WeakReference;

/**
 * Shown while a guest starts; the home screen closes it when it comes back to the front.
 */
public class LoadingActivity extends AppCompatActivity {
    /**
     * The reference is weak, so this static field does not keep a destroyed screen alive; each new
     * screen replaces the previous one here.
     */
    private static WeakReference<LoadingActivity> current = new WeakReference<>(null);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        current = new WeakReference<>(this);
    }

    public static void dismissLoading() {
        LoadingActivity activity = current.get();
        // Nothing happens when no screen exists, when it has been collected, or when it is already
        // finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
