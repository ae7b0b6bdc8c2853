/*
 * On a package-removed broadcast that is not part of an update, removes through AppListManager
 * every home-grid entry whose package name matches the removed package.
 */
package com.zenberia.multispace.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.data.model.AppItemModel;

/** When an app leaves the device, its clones leave the home grid and the virtual space. */
public class AppUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_REPLACING is true while a package is being updated and will come back, so its
        // clones are kept.
        if (!Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        for (AppItemModel app : AppListManager.getInstance().getAppList()) {
            if (pkg.equals(app.pkgName)) AppListManager.getInstance().removeApp(app);
        }
    }
}
