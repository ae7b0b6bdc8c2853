/*
 * Shows a black, dimmed screen with the target app's icon and label while `VaManager` launches the
 * app. `start` passes the package and user as extras. If `AdMgr` shows a splash, `onCreate` sets
 * `skipResume` and `needsDelay`. The first resume then skips launching, the next pause clears the
 * flag, and the following resume launches after one second. In every other case a resume launches
 * at once and the next pause finishes the activity.
 */
package com.zenberia.multispace.va;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.multispace.R;
import com.zenberia.multispace.ads.AdMgr;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.helper.utils.Reflect;

import java.lang.reflect.Method;

public class VappLoadingActivity extends Activity {
    private String packageName;
    private int userId;
    private long startTime;

    private boolean needsDelay = false;
    private boolean skipResume = false;

	@Override
	public void onBackPressed() {
		// Back is ignored during the first five seconds after `onCreate`.
		if (System.currentTimeMillis() - startTime > 5000) {
			// > 5s can click back
			finish();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
        // set the animated transition to empty
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // Checked before the intent is read, so the flags may be set even when the activity then
        // finishes for bad extras.
        if (AdMgr.getInstance().showVappSplash(this)) {
            skipResume = true;
            needsDelay = true;
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // These keys must match the ones written in `start`.
        packageName = intent.getStringExtra("_VA_|pkg_name");
        userId = intent.getIntExtra("_VA_|user_id", -1);

        // -1 marks a missing user extra, because user 0 is a valid id.
        if (packageName == null || userId == -1) {
            finish();
            return;
        }

        loadAppInfo(packageName);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!skipResume) {
            finish();
        } else {
            skipResume = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!skipResume) {
            if (needsDelay) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VaManager.getInstance().launchApp(packageName, userId, null);
                    }
                }, 1000);
            } else {
                VaManager.getInstance().launchApp(packageName, userId, null);
            }
        }
    }

    /**
     * Starts from the engine's context, which is not an `Activity`, so `FLAG_ACTIVITY_NEW_TASK` is
     * required.
     */
    public static void start(int userId, String packageName) {
        Context context = VirtualCore.get()
                .getContext();
        Intent intent = new Intent(context, VappLoadingActivity.class);
        intent.putExtra("_VA_|user_id", userId);
        intent.putExtra("_VA_|pkg_name", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    // Calls the hidden isProjected of a LayerDrawable by reflection; false if that fails
    private boolean fixLayerDrawable(Drawable drawable) {
        try {
            // Matches the exact class name, so subclasses are skipped. The result is true when the
            // drawable is not matched or the call succeeds.
            if (drawable != null && drawable.getClass().getName()
                    .equals("android.graphics.drawable.LayerDrawable")) {
                Method method = drawable.getClass().getDeclaredMethod("isProjected");
                if (method != null) {
                    Reflect.on(drawable).call("isProjected").get();
                }
            }
        } catch (Throwable th) {
            return false;
        }
        return true;
    }

    private void loadAppInfo(String pkgName) {
        // The window is styled before any early return, so a failed lookup still leaves a black,
        // dimmed screen.
        Window win = getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.dimAmount = 0.4F;
        win.setAttributes(winParams);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (pkgName == null) {
            return;
        }

        // Uses the engine's unhooked `PackageManager`, so label and icon come from the device's
        // real install.
        final PackageManager pm = VirtualCore.get().getUnHookPackageManager();
        String label = null;

        Drawable icon;
        try {
            CharSequence labelText = pm.getPackageInfo(pkgName, 0).applicationInfo.loadLabel(pm);
            icon = pm.getPackageInfo(pkgName, 0).applicationInfo.loadIcon(pm);
            if (labelText != null) {
                label = labelText.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package unknown to the device leaves the window without a layout, but the launch
            // still happens on resume.
            e.printStackTrace();
            return;
        }

        // The layout is set only when both a non-empty label and an icon were loaded.
        if (TextUtils.isEmpty(label) || icon == null) {
            return;
        }

        setContentView(R.layout.activity_vapp_loading);
        TextView textView = (TextView) findViewById(R.id.tv_open_text);
        textView.setText(label);

        ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivLoading.setImageDrawable(icon);
    }
}
