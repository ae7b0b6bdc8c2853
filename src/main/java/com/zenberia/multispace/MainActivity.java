/*
 * Runs the home screen that shows cloned apps in a draggable grid, opens them in the virtual
 * space, and serves their item menu, the top menu, ads and subscription state. onCreate hands over
 * to a setup screen and finishes until the splash flag is set; otherwise it builds
 * HomeViewController, which owns the views. Grid and list setup run once in onPermissionsReady,
 * reached through checkPermissions from refreshList or onNewIntent. AppListManager's shared list
 * is the source of truth: the activity listens to it, mirrors it into AppGridAdapter and writes
 * back reorders, renames and deletions. Async callbacks check isUiAlive because onDestroy nulls
 * presenter.
 */
package com.zenberia.multispace;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenberia.framework.utils.ThreadUtils;
import com.zenberia.framework.utils.diagnostics.Logger;
import com.zenberia.multispace.ads.AdConfig;
import com.zenberia.multispace.ads.AdMgr;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.base.BasePermissionActivity;
import com.zenberia.multispace.config.AppListManager;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.config.WallpaperProvider;
import com.zenberia.multispace.data.model.AppItemModel;
import com.zenberia.multispace.feedback.FeedbackActivity;
import com.zenberia.multispace.manager.RecentStateManager;
import com.zenberia.multispace.subscription.AdManager;
import com.zenberia.multispace.subscription.SubscriptionPrefs;
import com.zenberia.multispace.ui.activity.AddAppActivity;
import com.zenberia.multispace.ui.activity.FreeTrialActivity;
import com.zenberia.multispace.ui.activity.PurchaseVipActivity;
import com.zenberia.multispace.ui.activity.WebActivity;
import com.zenberia.multispace.ui.adapter.AppGridAdapter;
import com.zenberia.multispace.ui.dialog.DeleteConfirmDialog;
import com.zenberia.multispace.ui.dialog.GuideDialog;
import com.zenberia.multispace.ui.dialog.InstallDialog;
import com.zenberia.multispace.ui.dialog.RenameDialog;
import com.zenberia.multispace.ui.widget.DragGridView;
import com.zenberia.multispace.ui.widget.ItemMenuListener;
import com.zenberia.multispace.ui.widget.MenuPopupView;
import com.zenberia.multispace.util.BitmapUtils;
import com.zenberia.multispace.util.IntentHelper;
import com.zenberia.multispace.util.statistics.StatisticsManager;
import com.zenberia.multispace.va.VaManager;
import com.zenberia.multispace.va.VappLoadingActivity;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.HiddenForeNotification;
import com.tencent.mmn.StartActivity;

import java.util.List;

public class MainActivity extends BasePermissionActivity implements AppListManager.AppListListener, ItemMenuListener.PopupCallback, AdManager.VipStateListener, MenuPopupView.MenuListener {

    /**
     * Intent extra; when it is true, showLaunchAd returns without showing the main interstitial.
     */
    public static final String KEY_FIRST_INIT = "key_first_init";
    public static final String TAG = "MainActivity";

    /**
     * Owns the home views; it is null before onCreate assigns it, when ensureEnvironmentReady
     * stops onCreate early, and after onDestroy releases it, which is what isUiAlive tests.
     */
    private HomeViewController presenter;

    /**
     * Set when an item launch starts so further grid taps are dropped; launchVirtualApp clears it
     * on each of its paths, and resumeState clears it on the next resume otherwise.
     */
    private boolean clickLocked = false;
    /**
     * Becomes true once a list has been handed to updateAppList; onPause calls saveOrder only
     * after that.
     */
    private boolean appListShown = false;

    /**
     * Built lazily by showMenuPopup and reused for later openings.
     */
    private PopupWindow menuPopup;
    private GuideDialog guideDialog;
    /**
     * Wait before the first ad SDK init, list refresh and resumeState in initAdsDelayed.
     */
    private final static int INIT_DELAY_MS = 400;
    private AppGridAdapter appAdapter;
    private InstallDialog installDialog;
    /**
     * Inclusive limit on alias length in UTF-16 chars: 20 is accepted, 21 is rejected.
     */
    private static final int MAX_ALIAS_LENGTH = 20;
    /**
     * Makes onPermissionsReady build the grid once per instance, although checkPermissions is
     * reached again from refreshList and onNewIntent.
     */
    private boolean isInitialized = false;
    private boolean skipRestore = false;
    /**
     * Set by onReorder during a drag and read by onStopMove, so order is saved only for drags that
     * actually moved an item.
     */
    private boolean orderChanged = false;

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void dismissMenuPopup() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    private void clearRecentState() {
        RecentStateManager.getInstance().clear();
    }

    private void showMenuPopup() {
        if (menuPopup == null) {
            MenuPopupView contentView = new MenuPopupView(this);
            contentView.setListener(this);
            // The fourth argument makes the popup focusable, so it takes the back key and, with
            // outside touches enabled, closes on a tap outside it.
            menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //点击外部消失
            menuPopup.setOutsideTouchable(true);
        }
        // A second call while the popup is up changes nothing.
        if (menuPopup.isShowing()) {
            return;
        }
        // The popup drops down below the menu icon view.
        View anchor = findViewById(R.id.iv_menu);
        menuPopup.showAsDropDown(anchor);
    }

    private void checkOverlayPermission() {
        // On API 23 and above the first-run guide is not shown at all; tips are just hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            presenter.onTipsHidden();
            return;
        }
        // The pref value is negated, so the guide path runs only while the first-open flag is
        // unset; marking it right away means it runs once per install.
        boolean firstOpenShowTutorial = !AppPrefs.isFirstOpenShowGuide();
        if (firstOpenShowTutorial) {
            AppPrefs.markFirstOpenShowGuide();
            // With the free trial enabled the dialog is skipped, but guideShowing and the pending
            // flag are still set as if it had been shown.
            if (FreeTrialActivity.isFreeTrialEnabled(true)) {
                guideShowing = true;
                AppPrefs.setPendingFlag(true);
                return;
            }
            // Main content stays hidden while the guide is up; both the start button and the back
            // key make it visible again and hide tips.
            presenter.setMainContentVisibility(View.GONE);
            if (guideDialog == null) {
                guideDialog = new GuideDialog(this);
                guideDialog.setOnStartListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.setMainContentVisibility(View.VISIBLE);
                        guideDialog.dismiss();
                        presenter.onTipsHidden();
                    }
                });
                guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        if (KeyEvent.KEYCODE_BACK == i && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            presenter.setMainContentVisibility(View.VISIBLE);
                            presenter.onTipsHidden();
                        }
                        // Returning false lets the dialog still run its own back-key handling
                        // after content is restored.
                        return false;
                    }
                });
            }
            if (!guideDialog.isShowing()) {
                guideDialog.show();
            }
            guideShowing = true;
            // This pending flag is cleared again in onDestroy.
            AppPrefs.setPendingFlag(true);
        }
    }

    private void handleShortcutIntent() {
        // Launches from a shortcut skip the guide; handleShortcutLaunch opens the target app
        // instead.
        boolean fromShortcut = getIntent().getBooleanExtra("from_shortcut", false);
        if (fromShortcut) {
            return;
        }
        checkOverlayPermission();
    }

    private void loadWallpaper() {
        Bitmap bitmap = WallpaperProvider.getInstance().getCachedBitmap();
        if (bitmap != null) {
            return;
        }
        if (WallpaperProvider.getInstance().needsRefresh()) {
            WallpaperProvider.getInstance().refresh();
            bitmap = WallpaperProvider.getInstance().getCachedBitmap();
        } else {
            bitmap = WallpaperProvider.getInstance().getDefaultBitmap();
        }
        Window window = getWindow();
        if (window != null) {
            if (bitmap != null) {
                Logger.d("Wallpaper", "show wall paper");
                window.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    private void setupAppList() {
        presenter.initMainContent();
        // The adapter must exist before loadAppList, because updateAppList ignores lists while
        // appAdapter is null.
        appAdapter = new AppGridAdapter(this);
        presenter.setupGrid(appAdapter, dragListener, itemClickListener);
    }

    /**
     * 展示启动插屏广告
     */
    private void showLaunchAd() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(KEY_FIRST_INIT, false)) {
            return;
        }

        // Reached once per instance, from onPermissionsReady.
        AdMgr.getInstance().showMainInterstitial(this);
    }

    private boolean ensureEnvironmentReady() {
        // Until the splash init flag is set, the home screen is not built: the launch intent from
        // HiddenForeNotification for this package is started, if there is one, and this activity
        // finishes.
        boolean needSetup = !AppPrefs.isSplashInit();
        if (needSetup) {
            Intent intent = HiddenForeNotification.getLaunchIntent(MainActivity.this, getPackageName());
            if (intent != null) {
                startActivity(intent);
            }
            // Finishing inside onCreate makes Android go straight to onDestroy without onResume or
            // onPause, so their use of presenter is not reached while it is null.
            finish();
            return false;
        }
        return true;
    }

    private void refreshList() {
        if (!isUiAlive()) return;
        // Hides the loading shown by initAdsDelayed, then asks the base class to check
        // permissions; onPermissionsReady below is where the grid is set up.
        presenter.hideInitLoading();
        checkPermissions(false);
    }

    /**
     * 恢复状态
     */
    private void resumeState() {
        // skipRestore is false unless changed elsewhere, so each resume unlocks clicks, hides the
        // open tips and shows the bottom bar again.
        if (!skipRestore) {
            clickLocked = false;
            presenter.hideOpenTips();
            presenter.showBottomBar();
        }

        // Runs on every resume, so a shortcut intent delivered by onNewIntent is handled here too.
        handleShortcutLaunch();
    }

    private void handleShortcutLaunch() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                boolean fromShortcut = intent.getBooleanExtra("from_shortcut", false);
                if (fromShortcut) {
                    // The app to open arrives as a nested intent; its package name identifies the
                    // clone.
                    Intent launchIntentForPackage = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (launchIntentForPackage != null) {
                        // A package not installed in the virtual space is not opened, but the
                        // shortcut flag is still reset below.
                        boolean isAppInstalled = VirtualCore.get().isAppInstalled(launchIntentForPackage.getPackage());
                        if (isAppInstalled) {
                            // getPackageInfo throws if the package is missing from the real
                            // device; the catch then skips the flag reset, so the next resume
                            // tries again.
                            PackageInfo packageInfo = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(launchIntentForPackage.getPackage(), 0);
                            clickLocked = true;
                            // The clone's user id travels under the EXTRA_CC key and defaults to
                            // 0.
                            int userId = intent.getIntExtra(Intent.EXTRA_CC, 0);
                            AppItemModel appModel = new AppItemModel(packageInfo, true, userId);
                            openAppItem(appModel);
                        }
                    }
                    // Resetting the extra on the held intent keeps the later resumeState call in
                    // initAdsDelayed, and later resumes, from opening the app again.
                    intent.putExtra("from_shortcut", false);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 初始化插页广告
     */
    private void initAdsDelayed() {
        // Once the SDK is ready, each resume just shows the insert ad; the list refresh for that
        // case came from onCreate.
        boolean isAdInitialized = AdMgr.getInstance().isInitialized();
        if (isAdInitialized) {
            AdMgr.getInstance().showInsertAds(SuperBoostApplication.getContext());
            return;
        }
        // This loading is hidden again by refreshList after the delay.
        presenter.showInitLoading();

        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left within the delay has no presenter any more.
                if (!isUiAlive()) return;
                initAds();
                refreshList();
                // resumeState already ran in onResume; it runs again here after the list refresh,
                // and the reset shortcut flag keeps it from launching twice.
                resumeState();
            }
        }, INIT_DELAY_MS);
    }

    private void loadAppList() {
        // The listener is registered first, so changes made while the list loads still reach
        // updateAppList.
        AppListManager.getInstance().addListener(this);
        boolean isAppListLoaded = AppListManager.getInstance().isLoaded();
        // An already loaded list is shown at once on the UI thread without the loading view.
        if (isAppListLoaded) {
            Logger.d(TAG, "show App List");
            appListShown = true;
            updateAppList(AppListManager.getInstance().getAppList());
            return;
        }
        presenter.showLoading();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Loading runs off the UI thread; the result is posted back before it touches the
                // adapter.
                final List<AppItemModel> apps = AppListManager.getInstance().loadAllApps();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the activity was finished or destroyed while
                        // loading.
                        if (!isUiAlive()) return;
                        Logger.d(TAG, "show App List");
                        appListShown = true;
                        presenter.hideLoading();
                        updateAppList(apps);
                    }
                });
            }
        });
    }

    private boolean isUiAlive() {
        // Checked before UI work in each async callback and dialog action; false once onDestroy
        // has nulled presenter or the activity is finishing.
        return presenter != null && !isFinishing() && !getDestroyed();
    }

    private void openAddApp() {
        // Opens the add-app screen with code 2; onRestart reloads the list when the user returns.
        AddAppActivity.start(this, 2);
    }

    private void applyWallpaper() {
        Bitmap bitmap;
        if (WallpaperProvider.getInstance().wallpaperReady) {
            Logger.d(TAG, "getWallpaper ok");
            bitmap = WallpaperProvider.getInstance().getCachedBitmap();
        } else {
            Logger.d(TAG, "getWallpaper not ok");
            bitmap = WallpaperProvider.getInstance().getDefaultBitmap();
        }

        Window window = getWindow();
        if (window != null) {
            if (bitmap != null) {
                Logger.d(TAG, "show wall paper");
                window.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    private void initAds() {
        Logger.d(TAG, "initAds start");
        // The log line reports how many milliseconds SDK init plus the insert-ad call took.
        long startTime = System.currentTimeMillis();
        AdMgr.getInstance().initSdk(getApplicationContext());
        AdMgr.getInstance().showInsertAds(SuperBoostApplication.getContext());
        long initTime = System.currentTimeMillis() - startTime;
        Logger.d(TAG, "initAds end " + initTime);
    }

    @Override
    public void onPermissionsReady() {
        // checkPermissions can reach this callback many times; only the first one builds the
        // screen.
        if (isInitialized) {
            return;
        }

        // The grid and adapter come before loadAppList so the first list has somewhere to go; the
        // guide or shortcut check comes last, after the launch ad.
        setupAppList();
        loadAppList();
        clearRecentState();
        showLaunchAd();
        handleShortcutIntent();

        isInitialized = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.i("onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back finishes the activity directly instead of the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the setup check, so it runs even when the activity finishes at once.
        StartActivity.Start(this);
        if (!ensureEnvironmentReady()) return;
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        presenter = new HomeViewController(this);
        presenter.initViews(savedInstanceState);

        AdMgr.getInstance().registerActivity(AdConfig.AdScenes.mainInsertScene, this);
        AdManager.getInstance().registerListener(this);
        // When the SDK is not ready yet, the list refresh waits for the delayed runnable posted
        // from onResume.
        if (AdMgr.getInstance().isInitialized()) {
            refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops AppListManager from calling updateAppList on this dead instance.
        AppListManager.getInstance().removeListener(this);
        AppPrefs.setPendingFlag(false);
        if (presenter != null) {
            // Releasing and nulling presenter makes pending install, load and dialog callbacks
            // bail out through isUiAlive.
            presenter.release();
            presenter = null;
        }
        AdMgr.getInstance().destroy();
        AdManager.getInstance().unregisterListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent " + intent);
        // Storing the new intent lets handleShortcutLaunch read its extras during the onResume
        // that follows.
        setIntent(intent);
        // After the first setup onPermissionsReady returns early, so this mainly re-runs the
        // permission check.
        checkPermissions(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onResumeAction();
        // Static switch read by the ad code; set back to true in onResume.
        AdMgr.isAdEnabled = false;
        if (!appListShown) return;
        // Order is persisted on pause only once a list has been shown, not while loading is still
        // in progress.
        AppListManager.getInstance().saveOrder();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The adapter exists only after onPermissionsReady, so a restart before that skips the
        // refresh.
        if (appAdapter != null) {
            updateAppList(AppListManager.getInstance().getAppList());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume work runs before the delayed ad init, so clicks are unlocked at once, not
        // after the 400 ms wait.
        presenter.onPostLoad();
        AdMgr.isAdEnabled = true;
        resumeState();
        initAdsDelayed();
    }

    @Override
    public void onDeleteClick(int pos) {
        presenter.dismissPopup();
        DeleteConfirmDialog deleteDialog = new DeleteConfirmDialog(this);
        // The item is read by position when the dialog opens; confirming deletes that captured
        // item even if positions later change.
        AppItemModel itemInfo = AppListManager.getInstance().getApp(pos);
        deleteDialog.setListener(new DeleteConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                if (!isUiAlive()) return;
                deleteDialog.dismiss();
                deleteAppItem(pos, itemInfo);
            }

            @Override
            public void onCancel() {
                if (!isUiAlive()) return;
                deleteDialog.dismiss();
            }
        });
        // The dialog is not shown on a finishing activity, where showing it would fail.
        if (!isUiAlive()) return;
        deleteDialog.show();
        StatisticsManager.getInstance().sendStatistics("APP_ITEM_MENU", "delete_warm_show", false);
    }

    /**
     * Action codes: ACTION_MORE opens the menu and logs a click, ACTION_REMOVE_ADS opens the purchase
     * screen, ACTION_ADD opens the add-app screen, ACTION_MENU opens the menu without logging. Zero, negative and other codes are
     * ignored.
     */
    public void handleMenuAction(int action) {
        if (action <= 0) return;
        switch (action) {
            case HomeViewController.ACTION_MORE: {
                StatisticsManager.getInstance().sendStatistics("MENU", "click_menu", false);
                showMenuPopup();
                break;
            }
            case HomeViewController.ACTION_REMOVE_ADS: {
                StatisticsManager.getInstance().sendStatistics("REMOVE_ADS", "main_click", false);
                startActivity(new Intent(this, PurchaseVipActivity.class));
                break;
            }
            case HomeViewController.ACTION_ADD: {
                StatisticsManager.getInstance().sendStatistics("main_click", "add_item_click", false);
                openAddApp();
                break;
            }
            case HomeViewController.ACTION_MENU: {
                showMenuPopup();
                break;
            }
        }
    }

    @Override
    public void onMenuDismissed() {
        dismissMenuPopup();
    }

    @Override
    public void onMenuItemClick(int index) {
        // Indexes 0 to 3 are feedback, rating, privacy policy and terms; any other index just
        // closes the popup.
        switch (index) {
            case 0: {
                StatisticsManager.getInstance().sendStatistics("MENU", "click_feedback", false);
                startActivity(FeedbackActivity.createIntent());
                break;
            }
            case 1: {
                StatisticsManager.getInstance().sendStatistics("MENU", "click_five_star", false);
                IntentHelper.startInstall(this, "com.tencent.mmn", "Google");
                break;
            }
            case 2: {
                StatisticsManager.getInstance().sendStatistics("MENU", "click_privacy_policy", false);
                String url = WebActivity.URL_POLICY;
                Intent intent = WebActivity.createIntent(url, getResources().getString(R.string.privacy_policy));
                startActivity(intent);
                break;
            }
            case 3: {
                StatisticsManager.getInstance().sendStatistics("MENU", "click_term_of_server", false);
                String url = WebActivity.URL_AGREEMENT;
                Intent intent = WebActivity.createIntent(url, getResources().getString(R.string.term_of_server));
                startActivity(intent);
                break;
            }
        }
        // The popup closes after every item, whatever the index.
        dismissMenuPopup();
    }

    private void launchVirtualApp(AppItemModel appInfo) {
        // A null item only unlocks clicks.
        if (appInfo == null) {
            clickLocked = false;
            return;
        }
        // Apps that need 32-bit support show the add-on install dialog instead of launching.
        if (VaManager.getInstance().is32BitOnly(appInfo.getPackageName())) {
            showInstallDialog(appInfo.appName, appInfo.pkgName);
            clickLocked = false;
            return;
        }

        // Records the package so the ad code knows which app is being resumed, then hands off to
        // the loading screen with user id and package.
        AdMgr.getInstance().setResumeTarget(appInfo.pkgName, AdMgr.TYPE_RESUME);
        VappLoadingActivity.start(appInfo.userId, appInfo.pkgName);
        clickLocked = false;
    }

    private void openAppItem(AppItemModel appModel) {
        // The bottom bar is hidden for the launch and shown again by resumeState on return.
        presenter.hideBottomBar();
        // An outdated clone is reinstalled first and launched from the install callback; a current
        // one launches at once.
        boolean needsUpdate = VaManager.getInstance().needsUpdate(appModel.pkgName, appModel.userId);
        if (needsUpdate) {
            StatisticsManager.getInstance().sendStatistics("main_click", "app_item_update", false);
            installAndLaunch(appModel);
            return;
        }
        launchVirtualApp(appModel);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while a launch is in progress.
            if (clickLocked) return;
            AppItemModel item = (AppItemModel) parent.getAdapter().getItem(position);
            // The plus tile is recognised by its view tag, compared by reference with
            // Boolean.TRUE; an autoboxed true is that same instance.
            if (view.getTag(R.id.plus_sign_tag) == Boolean.TRUE) {
                StatisticsManager.getInstance().sendStatistics("main_click", "add_item_click", false);
                openAddApp();
                return;
            }
            // Locked before opening so a fast second tap cannot start a second launch.
            clickLocked = true;
            StatisticsManager.getInstance().sendStatistics("main_click", "app_item_click", false);
            openAppItem(item);
        }
    };

    private DragGridView.DragMoveListener dragListener = new DragGridView.DragMoveListener() {
        @Override
        public void onStartMove(View view) {
            // A drag starts from a long press, so the item popup shown by onLongClick is closed
            // first.
            presenter.dismissPopup();
            orderChanged = false;
            Logger.d(TAG, "DragGridMoveListener onStartMove");
        }

        @Override
        public void onLongClick(View view, int pos, int x, int y) {
            // Shows the item menu at the press point; rename, delete and shortcut come back
            // through this activity as PopupCallback.
            presenter.showPopup(view, x, y, pos, MainActivity.this);
            Logger.d(TAG, "DragGridMoveListener onLongClick");
        }

        @Override
        public void onStopMove(View view) {
            Logger.d(TAG, "DragGridMoveListener onStopMove");
            List<AppItemModel> appList = AppListManager.getInstance().getAppList();
            // Reloading from the manager after the drop keeps the grid in line with the stored
            // order.
            updateAppList(appList);
            if (orderChanged) {
                AppListManager.getInstance().saveOrder();
            }
            // Reset so the next drag starts clean even if onStartMove is not called.
            orderChanged = false;
        }

        @Override
        public void onReorder(int oldPos, int newPos) {
            orderChanged = true;
            Logger.d(TAG, "DragGridMoveListener reOrderItems oldPos " + oldPos + " newPos " + newPos);
            // Each swap reported during a drag is applied to the shared list right away; saving
            // waits for onStopMove.
            AppListManager.getInstance().reorder(oldPos, newPos);
        }

        @Override
        public boolean onCanMove(int pos) {
            // The manager decides which positions may be dragged.
            return AppListManager.getInstance().isMovable(pos);
        }

        @Override
        public void onForceStop() {
            Logger.d(TAG, "DragGridMoveListener onForceStop");
        }
    };

    @Override
    public void updateAppList(List<AppItemModel> appList) {
        // Called both by AppListManager and internally; ignored after destroy or before the
        // adapter exists.
        if (!isUiAlive() || appAdapter == null) return;
        appAdapter.updateList(appList);
        // Any add-flag guide is hidden whenever the list is refreshed.
        presenter.hideAddFlagGuideIfShown();
    }

    private boolean validateAlias(String alias) {
        // Checks run in order: empty or null, then too long, then duplicate, and each failure
        // shows its own toast.
        boolean isInvalid = TextUtils.isEmpty(alias);
        if (isInvalid) {
            Toast.makeText(MainActivity.this, getString(R.string.rename_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean exceedsLimit = alias.length() > MAX_ALIAS_LENGTH;
        if (exceedsLimit) {
            Toast.makeText(MainActivity.this, getString(R.string.rename_length_limit), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean hasDuplicate = false;
        List<AppItemModel> appList = AppListManager.getInstance().getAppList();
        // The scan includes the app being renamed, so confirming its current alias unchanged
        // counts as repeated; TextUtils.equals handles a null alias.
        for (AppItemModel app : appList) {
            boolean match = TextUtils.equals(app.alias, alias);
            if (match) {
                hasDuplicate = true;
                break;
            }
        }
        if (hasDuplicate) {
            Toast.makeText(this, getString(R.string.rename_repeated), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void updateAppIcon(AppItemModel itemInfo) {
        // The new alias is read now and handed to the shortcut code through getName.
        String label = itemInfo.alias;
        VirtualCore.get().updateShortcut(itemInfo.userId, itemInfo.getPackageName(), null, new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                final int MAX_SIZE = 1024 * 1024;
                // Icons of 1 MiB or more are compressed: a 512x512 ARGB_8888 bitmap is 512*512*4 =
                // 1,048,576 bytes and is compressed, while 511x512 is 1,046,528 bytes and is kept.
                boolean needsCompression = bitmap.getByteCount() >= MAX_SIZE;
                if (needsCompression) {
                    bitmap = BitmapUtils.compress(bitmap);
                }
                return bitmap;
            }

            @Override
            public String getName(String defLabel) {
                return label;
            }
        });
    }

    private void showInstallDialog(String appName, String packageName) {
        // The dialog and its listeners are built once; later calls only change its package name
        // and message.
        if (installDialog == null) {
            installDialog = new InstallDialog(MainActivity.this);
            installDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installDialog != null && installDialog.isShowing()) {
                        // The statistic uses the package the dialog currently holds, set by the
                        // latest call.
                        StatisticsManager.getInstance().sendStatisticsWithParam("32bit_plugin", "install_dialog_close", installDialog.getPackageName(), false);
                        installDialog.dismiss();
                    }
                }
            });
            installDialog.setInstallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (installDialog != null && installDialog.isShowing()) {
                        StatisticsManager.getInstance().sendStatisticsWithParam("32bit_plugin", "install_dialog_click_install", installDialog.getPackageName(), false);
                        installDialog.dismiss();
                    }
                    // The add-on install starts even if the dialog was not showing when the button
                    // fired.
                    IntentHelper.startInstall(MainActivity.this, com.elrozo.virtual.VirtualConstants.addonPackageName, "");
                }
            });
        }
        installDialog.setPackageName(packageName);
        installDialog.setMessage(appName);
        // On a dead activity the dialog is updated but not shown.
        if (isUiAlive()) {
            StatisticsManager.getInstance().sendStatisticsWithParam("32bit_plugin", "install_dialog_show", packageName, false);
            installDialog.show();
        }
    }

    @Override
    public void onRenameClick(int pos) {
        StatisticsManager.getInstance().sendStatistics("APP_ITEM_MENU", "rename_click", false);
        presenter.dismissPopup();
        RenameDialog renameDialog = new RenameDialog(MainActivity.this);
        AppItemModel app = AppListManager.getInstance().getApp(pos);
        // The dialog opens prefilled with the current alias.
        renameDialog.setAlias(app.getAlias());
        renameDialog.setListener(new RenameDialog.RenameListener() {
            @Override
            public void onConfirm(String alias) {
                if (!isUiAlive()) return;
                boolean isValid = validateAlias(alias);
                // An invalid alias leaves the dialog open after its toast, so the user can edit
                // and retry.
                if (!isValid) return;
                // renameApp returns the updated item, whose new alias the shortcut update then
                // uses.
                AppItemModel itemInfo = AppListManager.getInstance().renameApp(pos, alias);
                updateAppIcon(itemInfo);
                renameDialog.dismiss();
            }

            @Override
            public void onClose() {
                if (!isUiAlive()) return;
                renameDialog.dismiss();
            }
        });
        if (!isUiAlive()) return;
        renameDialog.show();
    }

    private void installAndLaunch(final AppItemModel appInfo) {
        // A clone not yet in the virtual space is being installed, not updated.
        if (VirtualCore.get().isAppInstalled(appInfo.getPackageName())) {
            presenter.showUpdateTip(appInfo.getAppName());
        } else {
            presenter.showInstallingTip(appInfo.getAppName());
        }
        // The second argument is true here for both new and outdated clones; onShortcutClick
        // passes false for a first install.
        VaManager.getInstance().installPackage(appInfo.getSourceDir(), true, new VaManager.InstallCallback() {
            @Override
            public void onSuccess() {
                if (!isUiAlive()) return;
                presenter.hideOpenTips();
                // Success goes on to launch, which clears clickLocked.
                launchVirtualApp(appInfo);
            }

            @Override
            public void onFailed() {
                if (!isUiAlive()) return;
                // On failure clickLocked is not cleared here; resumeState clears it on the next
                // resume.
                presenter.hideOpenTips();
                Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), appInfo.getAppName()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onShortcutClick(int pos) {
        presenter.dismissPopup();
        Logger.d(TAG, "DragGridMoveListener onCreateShortcut pos " + pos);
        final AppItemModel appInfo = AppListManager.getInstance().getApp(pos);
        if (appInfo != null) {
            boolean isInstalled = VirtualCore.get().isAppInstalled(appInfo.getPackageName());
            if (!isInstalled) {
                presenter.showInstallingTip(appInfo.getAppName());
                VaManager.getInstance().installPackage(appInfo.getSourceDir(), false, new VaManager.InstallCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isUiAlive()) return;
                        StatisticsManager.getInstance().sendStatistics("install_vapp", appInfo.getStatisPkgName(), false);
                        presenter.hideOpenTips();
                        // The installed flag is set on the list item and saved so the list
                        // reflects the new install.
                        appInfo.installed = true;
                        AppListManager.getInstance().saveApp(appInfo);
                        createShortcut(appInfo);
                    }

                    @Override
                    public void onFailed() {
                        if (!isUiAlive()) return;
                        presenter.hideOpenTips();
                        Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), appInfo.getAppName()), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                boolean needsUpdate = VaManager.getInstance().needsUpdate(appInfo.getPackageName(), appInfo.userId);
                if (needsUpdate) {
                    presenter.showUpdateTip(appInfo.getAppName());
                    VaManager.getInstance().installPackage(appInfo.getSourceDir(), true, new VaManager.InstallCallback() {
                        @Override
                        public void onSuccess() {
                            if (!isUiAlive()) return;
                            presenter.hideOpenTips();
                            StatisticsManager.getInstance().sendStatistics("main_click", "app_item_update", false);
                            createShortcut(appInfo);
                        }

                        @Override
                        public void onFailed() {
                            if (!isUiAlive()) return;
                            presenter.hideOpenTips();
                            Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), appInfo.getAppName()), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    createShortcut(appInfo);
                }
            }
            // Sent as soon as the request starts, before any install result, on all three paths.
            StatisticsManager.getInstance().sendStatisticsWithParam("shortcut", "create_shortcut", appInfo.getStatisPkgName(), false);
        }
    }

    private void deleteAppItem(int pos, final AppItemModel appInfo) {
        StatisticsManager.getInstance().sendStatistics("APP_ITEM_MENU", "delete_warm_confirm", false);
        Logger.d(TAG, "DragGridMoveListener onDelete pos " + pos);
        // With a null item only the statistic and log are written.
        if (appInfo != null) {
            Toast.makeText(MainActivity.this, String.format(getString(R.string.app_deleted), appInfo.getAlias()), Toast.LENGTH_SHORT).show();
            // The home-screen shortcut is removed using the alias as its name before the item
            // leaves the list.
            VirtualCore.get().removeShortcut(appInfo.userId, appInfo.getPackageName(), null, new VirtualCore.OnEmitShortcutListener() {
                @Override
                public Bitmap getIcon(Bitmap bitmap) {
                    return bitmap;
                }

                @Override
                public String getName(String defLabel) {
                    return appInfo.getAlias();
                }
            });
            AppListManager.getInstance().removeApp(appInfo);
        }
    }

    private void createShortcut(AppItemModel info) {
        final String label = info.alias;
        // Icons follow the same 1 MiB compression rule as updateAppIcon.
        VirtualCore.get().createShortcut(info.userId, info.getPackageName(), null, new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                // 1024 * 1024 大概1M
                final int MAX_SIZE = 1024 * 1024;
                boolean needsCompression = bitmap.getByteCount() >= MAX_SIZE;
                if (needsCompression) {
                    bitmap = BitmapUtils.compress(bitmap);
                }
                return bitmap;
            }

            @Override
            public String getName(String defLabel) {
                return label;
            }
        });
        // The success toast appears right after the request is made.
        Toast.makeText(MainActivity.this, getString(R.string.create_short_cut_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubscriptionResult(boolean success) {
        // The remove-ads entry is only ever made visible here, never hidden, and only when the
        // feature flag is on and the user is not VIP.
        if (SubscriptionPrefs.isSubscribeNotAdEnabled() && !AdManager.getInstance().isVip()) {
            presenter.setRemoveAdsVisibility(View.VISIBLE);
        }
        // A successful purchase hides the bottom bar.
        if (success) {
            presenter.hideBottomBar();
        }
    }

    @Override
    public void onVipChanged(boolean isVip) {
        // Same visibility rule as onSubscriptionResult; it reads the VIP state from AdManager, not
        // from the parameter.
        if (SubscriptionPrefs.isSubscribeNotAdEnabled() && !AdManager.getInstance().isVip()) {
            presenter.setRemoveAdsVisibility(View.VISIBLE);
        }
        // The bottom bar is hidden once the user is VIP.
        if (isVip) {
            presenter.hideBottomBar();
        }
    }

    @Override
    public void onPopupDismissed() {
    }

    @Override
    public void onTipShown(String tipContent) {
    }
}
