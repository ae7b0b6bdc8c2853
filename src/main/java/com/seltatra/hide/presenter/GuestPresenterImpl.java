/*
 * Connects the guest view to GuestDataManager and the GaiaEngine. start registers this presenter
 * as the manager's callback and then triggers a reload. Loaded guests are wrapped as
 * AppInfoImportedGuest, sorted by the stored drag order, and handed to the view. User actions
 * (add, launch, fix, remove, pin a shortcut) go to the engine or the launcher. Engine events come
 * back through the callback methods and become view updates.
 */
package com.seltatra.hide.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.ImportableApp;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.contract.GuestContract;
import com.seltatra.hide.manager.GuestDataManager;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hide.util.PositionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Works the home screen's guests through the gaia engine. Loads and engine events reach it
 * through GuestDataManager while it is the manager's callback.
 */
public class GuestPresenterImpl implements GuestContract.Presenter, GuestDataManager.Callback {
    public final Context context;
    public final GuestContract.View view;

    public GuestPresenterImpl(Context context, GuestContract.View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        // The callback is set before reload so that the load's result reaches this presenter.
        GuestDataManager.getInstance().setCallback(this);
        GuestDataManager.getInstance().reload();
    }

    /**
     * The guests come in the order the user dragged them to; those never dragged follow in
     * import order.
     */
    @Override
    public void onGuestsLoaded(List<GuestAppInfo> guests) {
        final List<String> order = PositionStore.getGuestOrder();
        List<AppInfoImportedGuest> guestItems = new ArrayList<>();
        for (GuestAppInfo guest : guests) {
            guestItems.add(new AppInfoImportedGuest(context, guest));
        }
        // Example: with the stored order [b, a], a ranks 1, b ranks 0, and an unlisted c ranks 2,
        // giving b, a, c. Collections.sort is stable, so unlisted guests keep the order they
        // arrived in.
        Collections.sort(guestItems, (a, b) -> rank(order, a) - rank(order, b));
        // The list is copied into a List of LauncherItem because generic lists are not covariant.
        view.onGuestsLoaded(new ArrayList<LauncherItem>(guestItems));
    }

    private static int rank(List<String> order, AppInfo guest) {
        int index = order.indexOf(guest.getPackageName());
        // Every package missing from the stored order gets the same rank, order.size(), which
        // places it after all the ordered ones.
        return index < 0 ? order.size() : index;
    }

    @Override
    public void onLoadError(Throwable e) {
        view.onLoadError(e);
    }

    @Override
    public void addApp(ImportableApp app) {
        // Nothing is returned here; the view hears about the import only through the install
        // proceed events below.
        GaiaEngine.getInstance().installFromSystem(app.packageName);
    }

    @Override
    public void launchGuest(AppInfoImportedGuest guest, LaunchCallback callback) {
        int result = GaiaEngine.getInstance().launchApp(guest.getPackageName());
        // Any code other than LAUNCH_OK goes to the callback; only a successful start adds to the
        // stored open count.
        if (result != GaiaEngine.LAUNCH_OK) {
            callback.onLaunchFailed(result);
        } else {
            PositionStore.countSuccessOpen();
        }
    }

    @Override
    public void fixGuest(String pkgName) {
        GaiaEngine.getInstance().restart(pkgName);
    }

    /**
     * A tile with no engine record left goes at once; an imported app goes when the engine tells
     * it is removed.
     */
    @Override
    public void removeGuest(LauncherItem guest) {
        // An item that is not an AppInfo, or one the engine declines to uninstall, leaves the view
        // at once. A successful uninstall instead waits for onAppRemoved.
        if (!(guest instanceof AppInfo) || !GaiaEngine.getInstance().uninstallPackage(((AppInfo) guest).getPackageName())) {
            view.onGuestRemoved(guest);
        }
    }

    /**
     * Asks the launcher to pin a shortcut that opens the home screen with the guest's package,
     * which launches the guest there.
     */
    @Override
    public void createShortcut(LauncherItem guest) {
        // The method returns silently for an item that is not an AppInfo or for a launcher that
        // cannot pin shortcuts.
        if (!(guest instanceof AppInfo) || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        String pkgName = ((AppInfo) guest).getPackageName();
        Intent intent = MainActivity.getStartIntent(context).setAction(Intent.ACTION_VIEW)
                .putExtra(MainActivity.EXTRA_GUEST_PKG, pkgName);
        // The package name is the shortcut id, so pinning the same guest again reuses the same id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, pkgName)
                .setShortLabel(guest.getName())
                .setIcon(IconCompat.createWithBitmap(toBitmap(guest.getIcon())))
                .setIntent(intent)
                .build();
        // No callback is passed, so nothing here learns whether the user accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }

    private static Bitmap toBitmap(Drawable icon) {
        // A drawable with no intrinsic size reports -1, and that becomes a 1×1 bitmap. The icon is
        // stretched to fill whatever bounds the bitmap has.
        int size = Math.max(1, icon.getIntrinsicWidth());
        Bitmap bitmap = Bitmap.createBitmap(size, Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void onAppAdded(GuestAppInfo info) {
        view.onAppAdded(new AppInfoImportedGuest(context, info));
    }

    @Override
    public void onAppReplaced(GuestAppInfo info) {
        view.onAppUpdated(new AppInfoImportedGuest(context, info));
    }

    /**
     * 0 is the type of an imported guest's tile (AppInfoImportedGuest.getType).
     */
    @Override
    public void onAppRemoved(String pkgName) {
        // Every imported tile of the removed package is taken out of the view.
        for (LauncherItem item : view.getGuests(pkgName, 0)) {
            view.onAppRemoved((AppInfo) item);
        }
    }

    @Override
    public void onAppStartProceed(AppProceedInfo info) {
        if (info.action == AppProceedInfo.ACTION_INSTALL) {
            view.onImportStarted();
        }
    }

    @Override
    public void onAppFinishProceed(AppProceedInfo info) {
        if (info.action == AppProceedInfo.ACTION_INSTALL) {
            // The result is reported with the apk's name before the view is told the import has
            // finished.
            view.onImportResult(info, info.apkInfo.getName());
            view.onImportFinished();
        }
    }
}
