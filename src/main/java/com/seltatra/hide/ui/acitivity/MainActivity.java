/*
 * Runs the home screen, which lists imported guest apps in a four-column grid with extra tiles
 * ahead of them and an add tile after them, and routes taps, drags and drawer choices to dialogs,
 * popups and the presenter. Startup builds the extra tiles and then asks the presenter to load,
 * and the presenter reports back through the GuestContract.View methods, which update
 * guestAdapter. Most dialogs share the single currentDialog slot: each one dismisses the previous
 * dialog before replacing it, and the package's listener classes reach the slot through getDialog
 * and setDialog. Dragging a tile shows a top bar with shortcut and delete targets. The touch
 * callback tracks which target the tile hovers over and acts on it when the drag ends.
 */
package com.seltatra.hide.ui.acitivity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.seltatra.ads.commons2.AdsGate;
import com.seltatra.ads.commons2.adapter.AdsAdapter;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;
import com.seltatra.gaia.client.core.ClientCore;
import com.seltatra.gaia.client.prefs.AppPrefs;
import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.gaia.helper.compat.PermissionCompat;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.helper.utils.PkgUtils;
import com.seltatra.gaia.remote.AppProceedInfo;
import com.seltatra.gaia.remote.GuestAppInfo;
import com.seltatra.hide.LifecycleTracker;
import com.seltatra.hide.analytics.EventTracker;
import com.seltatra.hide.bean.ActionItem;
import com.seltatra.hide.bean.AddGuestItem;
import com.seltatra.hide.bean.AdItem;
import com.seltatra.hide.bean.AppInfo;
import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.bean.BaseAppInfo;
import com.seltatra.hide.bean.ImportableApp;
import com.seltatra.hide.bean.LauncherItem;
import com.seltatra.hide.bean.ProtectItem;
import com.seltatra.hide.contract.GuestContract;
import com.seltatra.hide.home.adapter.GuestAdapter;
import com.seltatra.hide.home.decoration.AdDividerDecoration;
import com.seltatra.hide.home.decoration.GuestDividerDecoration;
import com.seltatra.hide.home.picker.ImportFragment;
import com.seltatra.hide.manager.AdCardStore;
import com.seltatra.hide.manager.AppEventManager;
import com.seltatra.hide.manager.GuestDataManager;
import com.seltatra.hide.manager.NativeAdManager;
import com.seltatra.hide.presenter.GuestPresenterImpl;
import com.seltatra.hide.rx.SimpleObserver;
import com.seltatra.hide.ui.floating.LjFloatButtonService;
import com.seltatra.hide.ui.widgets.tips.TipsPopup;
import com.seltatra.hide.util.ContactUtils;
import com.seltatra.hide.util.DialogUtils;
import com.seltatra.hide.util.DisplayUtils;
import com.seltatra.hide.util.GuestUtils;
import com.seltatra.hide.util.LogUtils;
import com.seltatra.hide.util.PositionStore;
import com.seltatra.remoteconfig.RemoteConfig;
import com.tencent.mmn.R;

import shared.base.core.util.ActivityUtils;
import shared.base.core.util.LaunchStats;
import shared.base.lock.app.AppLifecycleAds;
import shared.base.lock.app.ExtraItemProvider;
import shared.base.lock.app.NoAdsHelper;

import lib.core.app.manager.ProtectionManager;
import lib.core.commons.market.MarketUtils;

import java.util.ArrayList;
import java.util.List;

// 入口：首页（管理隐藏的App）
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ImportFragment.ImportCallback,
        GuestContract.View{
    public final static String TAG = LogUtils.getTag(MainActivity.class);

    public RecyclerView launcherList;
    public RecyclerView extraList;
    public GuestAdapter guestAdapter;
    /**
     * Non-guest tiles (protect tile, provider items, ad cards), built once in onCreate by
     * buildGuestList; onGuestsLoaded puts them ahead of the guests on every load.
     */
    public ArrayList<LauncherItem> extraItems = new ArrayList<>();
    public GuestContract.Presenter presenter;

    /**
     * A single picker instance, created on the first add-tile tap and reused by later taps.
     */
    public ImportFragment importFragment;
    public boolean importFragmentShown = false;//标识ImportFragment是否显示

    /**
     * Area 1 holds the shortcut and delete targets and appears for guests that ClientCore reports
     * installed; area 2 holds only the delete target and appears for all other tiles.
     */
    public LinearLayout floatingBtnArea1, floatingBtnArea2;
    public ImageView deleteAppIcon1, deleteAppIcon2, createShortcutIcon1;
    public LinearLayout deleteAppArea2, deleteAppArea1, createShortcutArea1;

    public Toolbar toolbar;
    public ProgressBar loadingBar;
    /**
     * Shared slot for the dialog now on screen. The methods that fill it dismiss the previous
     * dialog first, and their button handlers dismiss whatever the slot holds at click time.
     */
    public AlertDialog currentDialog;
    public NavigationView navigationView;
    /**
     * Request code under which createShortcutFor asks for the shortcut permission.
     */
    public static final int REQUEST_CREATE_SHORTCUT = 1;
    public static final String PRIVATE_BROWSER_PKG = "com.seltatra.download.adblock.privacy.flash.player.incognito.private_browser.browser";
    public static final String PRIVATE_BROWSER = "private_browser";
    public static final String PHOTO_HIDER_PKG = "com.seltatra.hide.picture.hide.photo.hide.viedo.privacy.gallery";
    public static final String PHOTO_HIDER = "photo_hider";
    final public static String SHOW_ADS_FLAG ="FLAG_SHOW_ADS";
    /**
     * The package of the guest that a home-screen shortcut opens (GuestPresenterImpl.createShortcut).
     */
    public static final String EXTRA_GUEST_PKG = "guest_pkg";

    public static class RequestCodes {
        public static int CODE_FIRST = 1000;
        public static int CODE_SECOND = 1001;
        public static int CODE_THIRD = 1002;
    }

    public interface ItemActionListener {
        void onItemAction(int action, LauncherItem item, View anchor);
    }

    /**
     * These static accessors let the package's listener classes reach the presenter and the dialog
     * slot through the activity they hold.
     */
    public static GuestContract.Presenter getPresenter(MainActivity activity) {
        return activity.presenter;
    }

    public static AlertDialog getDialog(MainActivity activity) {
        return activity.currentDialog;
    }

    /**
     * Stores the dialog without dismissing the old one and returns it, so a built dialog can be
     * stored and used in one expression; callers dismiss the old one themselves.
     */
    public static AlertDialog setDialog(MainActivity activity, AlertDialog dialog) {
        activity.currentDialog = dialog;
        return dialog;
    }

    /**
     * The stored notification mode is used directly as the checked index, so the items stand in the
     * order of SettingActivity's codes: 0 = every notification, 1 = the total only, 2 = none.
     * Choosing an item saves its index and closes the dialog.
     */
    private void showNotificationDialog() {
        final String items[] = {
                getString(R.string.notification_every),
                getString(R.string.notification_total),
                getString(R.string.notification_none)
        };

        int value = AppPrefs.getInstance().getNotificationMode();
        new AlertDialog.Builder(this).setIcon(R.mipmap.notification).setTitle(getString(R.string.notification_title))
                .setSingleChoiceItems(items, value, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance().setNotificationMode(which);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The show-rate-us flag is cleared before the store page opens, so the rate dialog is not
     * offered again.
     */
    private void rateUs() {
        PositionStore.setShowRateUs(false);
        MarketUtils.openMarket(this, getPackageName(), true);
    }

    private void resetPin() {
        ProtectionManager.getInstance().showPinSetup(MainActivity.this, true);
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openGuide() {
        startActivity(new Intent(MainActivity.this, GuideActivity.class));
    }

    /**
     * Called when a dragged tile is dropped on the delete target. The item is read by its position
     * at drop time, and removal is left to the presenter once the user agrees.
     */
    private void deleteApp(int position) {
        final LauncherItem item = guestAdapter.getItems().get(position);
        new AlertDialog.Builder(this)
                .setTitle("Delete app")
                .setMessage("Do you want to delete " + item.getName() + "?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> presenter.removeGuest(item))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Builds the helper prompt in the shared slot. The message depends on the runtime and on
     * needUpdate: a 64-bit runtime with needUpdate true shows update_abi_64_app_msg with an update
     * button, and with needUpdate false it shows the launch message with an install button. Both
     * buttons dismiss the dialog; only the positive one asks ClientCore to install the helper.
     */
    private void showHelperDialog(final String pkg, boolean needUpdate) {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        int msgResId;
        if (GaiaConstants.is32Bit()) {
            msgResId = needUpdate ? R.string.update_abi_32_app_msg : R.string.launch_abi_32_app_msg;
        } else {
            msgResId = needUpdate ? R.string.update_abi_64_app_msg : R.string.launch_abi_64_app_msg;
        }
        currentDialog = (new AlertDialog.Builder(this)
                .setIcon(0)
                .setMessage(getResources().getString(msgResId))
                .setPositiveButton(needUpdate ? R.string.update_abi_64_app_confirm_update : R.string.launch_abi_64_app_confirm_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClientCore.getInstance().installHelper(MainActivity.this);
                        currentDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.launch_abi_64_app_later_install, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog.dismiss();
                    }
                })
                .create());
        currentDialog.show();
        DialogUtils.applyStyle(this, currentDialog);
    }

    /**
     * Offered when protection is on. The negative button unprotects and refreshes the menu, the
     * neutral one reopens PIN setup, and the positive one only closes the dialog.
     */
    private void showProtectOnDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }

        currentDialog = (new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(getResources().getString(R.string.protect_on_dialog_head_text))
                .setMessage(getResources().getString(R.string.protect_on_dialog_mesg_text))
                .setNegativeButton(getResources().getString(R.string.protect_on_dialog_unprotect), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog.dismiss();
                        MainActivity.this.disableProtect();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.protect_on_dialog_reset), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog.dismiss();
                        MainActivity.this.resetPin();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.protect_on_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog.dismiss();
                    }
                })
                .create());
        currentDialog.show();
        DialogUtils.applyStyle(this, currentDialog);
    }

    private void showLockSwitchTips(Activity context, View addButton, View lockSwitch) {
        TapTarget lockSwitchTip = TapTarget.forView(lockSwitch, context.getString(R.string.tips_title_lock_switch), context.getString(R.string.tips_content_lock_switch))
                .outerCircleColor(R.color.tips_bg_lock_switch)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .textColor(R.color.white)
                .titleTextColor(R.color.white)
                .descriptionTextColor(R.color.white)
                .dimColor(R.color.black)
                .transparentTarget(false)
                .tintTarget(true)
                .textTypeface(Typeface.SANS_SERIF)
                .titleTextSize(24)
                .descriptionTextSize(15)
                .targetRadius(60)
                .drawShadow(true)
                .cancelable(false)
                ;
        TapTarget addTip = TapTarget.forView(addButton, context.getString(R.string.tips_title_add_app_apphiderlite), context.getString(R.string.tips_content_add_app_apphiderlite))
                .outerCircleColor(R.color.tips_bg_add_apps)
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .textColor(R.color.white)
                .titleTextColor(R.color.white)
                .descriptionTextColor(R.color.white)
                .dimColor(R.color.black)
                .transparentTarget(false)
                .tintTarget(false)
                .textTypeface(Typeface.SANS_SERIF)
                .titleTextSize(24)
                .descriptionTextSize(15)
                .targetRadius(60)
                .drawShadow(true)
                .cancelable(false)
                ;

        TapTargetSequence sequence = new TapTargetSequence(context);
        sequence.targets(lockSwitchTip, addTip);
        sequence.start();
    }

    /**
     * Spotlights the add tile using the theme's accent colour; onGuestsLoaded shows it during the
     * first launches.
     */
    private void showAddAppTips(Activity context, View addButton) {
        TapTarget addTip = TapTarget.forView(addButton, context.getString(R.string.tips_title_add_app_dualapp), context.getString(R.string.tips_content_add_app_dualapp))
                .outerCircleColorInt(getAccentColor(context))
                .outerCircleAlpha(0.96f)
                .targetCircleColor(R.color.white)
                .textColor(R.color.white)
                .titleTextColor(R.color.white)
                .descriptionTextColor(R.color.white)
                .dimColor(R.color.black)
                .transparentTarget(false)
                .tintTarget(false)
                .textTypeface(Typeface.SANS_SERIF)
                .titleTextSize(24)
                .descriptionTextSize(15)
                .targetRadius(60)
                .drawShadow(true)
                .cancelable(false)
        ;

        TapTargetView.showFor(context, addTip);
    }

    /**
     * Null guests are ignored. For BaseAppInfo guests the import is logged with the helper package
     * (or the text null when the helper is absent) and the CPU ABI. A guest that needs an ABI
     * update is stopped with the helper dialog unless the helper is installed and 64-bit is
     * supported.
     */
    private void launchGuest(AppInfoImportedGuest guest) {
        if (guest == null) {
            return;
        }
        if (guest instanceof BaseAppInfo) {
            boolean hasHelperInstalled = ClientCore.getInstance().isHelperInstalled();
            boolean isSurpport64bit = GaiaConstants.isSupport64();
            String helperPkgName = hasHelperInstalled ? GaiaConstants.HELPER_PKG : "null";
            // A 64-bit runtime reports the first supported ABI; a 32-bit runtime reports
            // Build.CPU_ABI.
            String cpuAbi = !GaiaConstants.is32Bit() ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
            EventTracker.getInstance().logImport(this, guest.getPackageName(), guest.getApkPath(), guest.getSourceType(), helperPkgName, cpuAbi);

            // Example: with the helper installed but no 64-bit support, needUpdate is true and the
            // update message shows; with the helper missing, the install message shows whatever
            // the 64-bit support.
            if (guest.needsAbiUpdate() && (!hasHelperInstalled || !isSurpport64bit)) {
                showHelperDialog(guest.getPackageName(), hasHelperInstalled);
                return;
            }
        }

        String pkg = guest.getPackageName();
        // Only packages that ClientCore reports as installed are recorded in PositionStore.
        if (ClientCore.getInstance().isInstalled(pkg)) {
            PositionStore.recordGuestPkg(pkg);
        }

        // The failure callback carries the guest's name. The floating button service started next
        // is stopped again in onResume.
        presenter.launchGuest(guest, new LaunchFailCallback(guest.getName()));
        startService(LjFloatButtonService.createIntent());
    }

    private void reloadGuests() {
        // The picker cleared the data manager's callback (onGuestLauncherClick); the presenter
        // takes it back, so the imports and this reload reach the list again.
        GuestDataManager.getInstance().setCallback((GuestDataManager.Callback) presenter);
        GuestDataManager.getInstance().reload();
    }

    /**
     * Shown instead of a direct launch when GuestUtils says tips are due. Its two buttons either
     * hide or unhide the guest through HideToggleListener, or close the popup and launch the
     * guest.
     */
    private void showLaunchTips(final AppInfoImportedGuest guest, final View anchor) {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_tips_when_launche_guest, null);
        TextView hideButton = view.findViewById(R.id.tv_hide_unhide);
        TextView launchBtn = view.findViewById(R.id.tv_launche_guest);
        TipsPopup.OnShowListener onShowListener = new TipsPopup.OnShowListener() {
            @Override
            public void onShow(TipsPopup popupWindow) {
                // The tile is scaled up to 1.2 before the popup shows and shrinks back to 1 once
                // the popup is up.
                DisplayUtils.animateScale(anchor, 1.2f, 1f);
            }
        };
        final TipsPopup popup = new TipsPopup.Builder(this)
                .anchorView(anchor)
                .gravity(calcTipsGravity(anchor))
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .arrowColor(Color.BLACK)
                .contentView(view, 0)
                .animated(false)
                .dismissOnOutsideTouch(false)
                .modal(true)
                .backgroundColor(Color.WHITE)
                .onShowListener(onShowListener)
                .build();
        // A disabled isHiden child in the tile makes the popup offer hiding and the clone launch
        // label; an enabled child makes it offer unhiding with the plain launch label.
        final boolean hiden = !anchor.findViewById(R.id.isHiden).isEnabled();
        if (hiden) {
            hideButton.setText(R.string.tips_btn_hide);
            launchBtn.setText(R.string.tips_btn_launch_clone);
        } else {
            hideButton.setText(R.string.tips_btn_unhide);
            launchBtn.setText(R.string.tips_btn_launch);
        }
        DisplayUtils.animateScale(anchor, 1, 1.2f);
        hideButton.setOnClickListener(new HideToggleListener(MainActivity.this, hiden, popup, guest));
        launchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                launchGuest(guest);
            }
        });
        popup.show();
    }

    /**
     * Popup for a guest in an error state, showing the guest's error message. Start closes it and
     * asks the presenter to fix the package; Cancel only closes it.
     */
    private void showFixTips(final AppInfoImportedGuest guest, final View anchor) {
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_tips_when_need_fix_guest, null);
        TextView tvFixMsg = view.findViewById(R.id.tv_try_fix_msg);
        TextView tvFixCancel = view.findViewById(R.id.tv_try_fix_cancel);
        TextView tvFixStart = view.findViewById(R.id.tv_try_fix_start);
        TipsPopup.OnShowListener onShowListener = new TipsPopup.OnShowListener() {
            @Override
            public void onShow(TipsPopup popupWindow) {
                DisplayUtils.animateScale(anchor, 1.2f, 1f);
            }
        };
        final TipsPopup popup = new TipsPopup.Builder(this)
                .anchorView(anchor)
                .gravity(calcTipsGravity(anchor))
                .dismissOnOutsideTouch(true)
                .dismissOnInsideTouch(false)
                .arrowColor(Color.BLACK)
                .contentView(view, 0)
                .animated(false)
                .dismissOnOutsideTouch(false)
                .modal(true)
                .backgroundColor(Color.WHITE)
                .onShowListener(onShowListener)
                .build();
        tvFixMsg.setText(guest.getErrorMsg());
        tvFixCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        tvFixStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                presenter.fixGuest(guest.getPackageName());
            }
        });
        DisplayUtils.animateScale(anchor, 1, 1.2f);
        popup.show();
    }

    /**
     * Offered only while the flag is set and after at least two successful opens, so a count of 1
     * shows nothing. The dialog is not cancelable, so one of its three buttons must be chosen;
     * both Never and Yes clear the flag.
     */
    private void tryShowRateUsDialog() {
        Logger.verbose(TAG, "tryShowRateUsDialog PreferencesHider.isShowRateUs():", PositionStore.isShowRateUs(), " PreferencesHider.getSuccessAppOpenCount():", PositionStore.getSuccessOpenCount());
        if (PositionStore.isShowRateUs() && PositionStore.getSuccessOpenCount() >= 2) {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }

            View viewMsg = getLayoutInflater().inflate(R.layout.layout_rate_us_dialog_mesg_view, null);

            currentDialog = (new AlertDialog.Builder(this)
                    .setIcon(0)
                    .setTitle(getResources().getString(R.string.rate_us_dialog_head_text))
                    .setView(viewMsg)
                    .setNegativeButton(getResources().getString(R.string.rate_us_dialog_later), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            currentDialog.dismiss();
                        }
                    })
                    .setNeutralButton(getResources().getString(R.string.rate_us_dialog_never), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            currentDialog.dismiss();
                            PositionStore.setShowRateUs(false);
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.rate_us_dialog_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            currentDialog.dismiss();

                            PositionStore.setShowRateUs(false);
                            MarketUtils.openMarket(MainActivity.this, MainActivity.this.getPackageName(), true);
                        }
                    })
                    .setCancelable(false)
                    .create());
            Logger.verbose(TAG, "tryShowRateUsDialog show dialog");
            // If the dialog fails to show, the failure is logged and the rate dialog is dropped
            // for this call.
            try {
                currentDialog.show();
            } catch (Exception e) {
                Logger.error(TAG, "tryShowRateUsDialog show dialog faild", e);
            }
        }
    }

    /**
     * The refresh after unprotecting updates the protect item's title to the new state.
     */
    private void disableProtect() {
        ProtectionManager.getInstance().unprotect(MainActivity.this);
        refreshViews();
    }

    /**
     * Acts only when the app is ad-free. The footer list gets a fresh adapter, and the first ad
     * card in extraItems is removed from the grid before the adapter refreshes.
     */
    private void refreshAdItems(){
        boolean adFree= AdsGate.isAdFree(this);
        if(adFree) {
            nativeAdsList.setAdapter(NativeAdManager.createAdapter(this));  // drops the footer's ads
            for (LauncherItem item :
                    extraItems) {
                if (item instanceof AdItem) {
                    guestAdapter.removeItem(item);
                    break;
                }
            }
            guestAdapter.refresh();
            return;
        }
    }

    private void removeProtectItem() {
        for (LauncherItem item :
                extraItems) {
            if (item instanceof ProtectItem) {
                guestAdapter.removeItem(item);
                break;
            }
        }
    }

    /**
     * Re-reads both drawer titles from their stored settings; called on resume and after
     * unprotecting.
     */
    private void refreshViews() {
        updateMenuItem(R.id.nav_menu_protect_on_off);
        updateMenuItem(R.id.nav_menu_hide_from_recent);
    }

    /**
     * Keeps the item in pendingShortcutItem while the permission request runs. The callback
     * creates the shortcut only if an item is still pending and then clears it, so a second
     * callback does nothing.
     */
    private void createShortcutFor(LauncherItem guest) {
        if (guest == null) {
            return;
        }
        pendingShortcutItem = guest;
        permissionRequester.request(this, REQUEST_CREATE_SHORTCUT, new PermissionCompat.PermissionCallback() {
            @Override
            public void onResult(int requestCode, String[] resultPermissions) {
                if (pendingShortcutItem != null) {
                    presenter.createShortcut(pendingShortcutItem);
                }
                pendingShortcutItem = null;
            }
        });
    }

    /**
     * Adds each picked app through the presenter in order. Packages that PkgUtils flags also get a
     * tip dialog when a tip string exists, one dialog per such app.
     */
    private void importApps(ArrayList<ImportableApp> selectedApps) {
        for (ImportableApp app : selectedApps) {
            LogUtils.debug(TAG, "to add app: " + app.packageName);
            presenter.addApp(app);

            if (PkgUtils.needsImportTip(app.packageName)) {
                String importTip = PkgUtils.getImportTip(this, app.packageName);
                if (importTip != null) {
                    showErrorDialog(app.label.toString(), importTip);
                }
            }
        }
    }

    /**
     * Reads colorAccent from the context's theme, returns 0 when the attribute has no colour, and
     * recycles the TypedArray before returning.
     */
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{androidx.appcompat.R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Places the popup above anchors in the bottom third of the screen and below all others.
     * Example: heightPixels 1920 gives a limit of 1280, so an anchor at y 1400 gets TOP and one at
     * y 900 gets BOTTOM. Any exception leaves BOTTOM.
     */
    private int calcTipsGravity(View anchor) {
        int tipsGravity = Gravity.BOTTOM;
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            if (location[1] > displayMetrics.heightPixels * 2f / 3) {
                tipsGravity = Gravity.TOP;
            } else {
                tipsGravity = Gravity.BOTTOM;
            }
        } catch (Exception e) {
        }
        return tipsGravity;
    }

    public static Intent getStartIntent(Context activityContext) {
        return new Intent(activityContext, MainActivity.class);
    }

    /**
     * Appends to extraItems, so it must run only once. It adds the protect tile while
     * isProtectEnabled is false (it always is here), then the provider items, then the ad cards
     * unless the app is ad-free.
     */
    private void buildGuestList(){
        if(!isProtectEnabled()){
            extraItems.add(new ProtectItem(this));
        }
        extraItems.addAll(ExtraItemProvider.getItems(this));
        if(!AdsGate.isAdFree(getApplicationContext())){
            ArrayList<AdItem> cards= AdCardStore.getInstance().getCards();
            if(cards!=null&&!cards.isEmpty()){
                for (AdItem adItem :
                        cards) {
                    extraItems.add(adItem);
                }
            }
        }
    }


    public RecyclerView dragList;
    /**
     * Inflates the ad area as the grid adapter's footer, so guestAdapter must exist first. The
     * same adapter object goes to the list and to the ad load, so loaded ads land in the footer.
     */
    private void loadNativeAds(){
        View nativeAdsView= LayoutInflater.from(this).inflate(R.layout.layout_launcher_native_ads_area,null,false);
        nativeAdsList=nativeAdsView.findViewById(R.id.native_ads);
        AdsAdapter nativeAdsAdapter= NativeAdManager.createAdapter(this);
        nativeAdsList.setAdapter(nativeAdsAdapter);
        nativeAdsList.setLayoutManager(new LinearLayoutManager(this));
        nativeAdsList.addItemDecoration(new AdDividerDecoration(this,R.dimen.native_ads_divider));
        guestAdapter.setFooterView(nativeAdsView);
        Log.e("ad--tst","to load card ad view");
        NativeAdManager.getInstance().loadAd(this,null,nativeAdsAdapter);


    }

    private void setupEmptyState() {
    }

    public RecyclerView nativeAdsList;

    /**
     * The banner container is hidden, so ads appear only in the native list.
     */
    private void setupBanner() {
        RelativeLayout container = findViewById(R.id.banner_ad_container);
        container.setVisibility(View.GONE);
        loadNativeAds();
    }

    /**
     * The URL comes from remote config, with the string resource as default. Any failure,
     * including having no activity to open the URL, is swallowed.
     */
    private void openFacebookGroup() {
        try {
            openUrl(RemoteConfig.getInstance().getConfig().getString("url_facebook_group", getString(R.string.url_facebook_group)));
        } catch (Exception e) {
        }
    }

    private void openQq() {
        ContactUtils.openQqGroup(this, getString(R.string.qq_key));
    }

    private void openWhatsapp() {
        try {
            openUrl(RemoteConfig.getInstance().getConfig().getString("url_whatsapp_group", getString(R.string.url_whatsapp_group)));
        } catch (Exception e) {
        }
    }

    private void openFeedback() {
        startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
    }

    /**
     * Add tile: detaches GuestDataManager's callback, then shows the single picker over the whole
     * content area with a back stack entry; commitAllowingStateLoss lets the commit go through
     * even after state was saved. Guest tile: an error state takes priority over tips, and tips
     * take priority over a direct launch.
     */
    private void onGuestLauncherClick(LauncherItem guestItem, final View anchor) {
        LogUtils.debug(TAG, "onGuestAppLauncerClick ");

        //如果是导入app
        if (guestItem instanceof AddGuestItem) {
            GuestDataManager.getInstance().setCallback(null);
            if (importFragment == null) {
                importFragment = ImportFragment.newInstance("", "");
            }
            importFragmentShown = true;

            LogUtils.debug(TAG, "onGuestAppLauncerClick 111111");

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, importFragment, "from_os_import").show(importFragment).addToBackStack(null).commitAllowingStateLoss();
        } else if (guestItem instanceof AppInfoImportedGuest) {
            final AppInfoImportedGuest guest = ((AppInfoImportedGuest) guestItem);
            if (guest.hasStateError()) {
                showFixTips(guest, anchor);
            } else if (GuestUtils.shouldShowTips(this)) {
                showLaunchTips(guest, anchor);
            } else {
                launchGuest(guest);
            }
        }
    }

    /**
     * Mode 0 asks whether to hide, and any other mode asks whether to show. Show recents stores 0,
     * Hide stores 1, and either one then refreshes the drawer title.
     */
    private void showHideFromRecentDialog() {
        int hideRecent = AppPrefs.getInstance().getHideRecentMode();
        String msg = getString(hideRecent == 0 ? R.string.ask_for_hide : R.string.ask_for_show);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(getString(R.string.hide_from_recent))
                .setMessage(msg)
                .setNegativeButton(getResources().getString(R.string.menu_item_show_recents), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance().setHideRecentMode(0);
                        updateMenuItem(R.id.nav_menu_hide_from_recent);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.menu_item_hide_recent), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance().setHideRecentMode(1);
                        updateMenuItem(R.id.nav_menu_hide_from_recent);
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();

        DialogUtils.applyStyle(this, dialog);
    }

    /**
     * Dispatch order: the protect tile, then action items; everything else, guests and the add
     * tile alike, goes to onGuestLauncherClick.
     */
    private void onGuestItemClick(LauncherItem guestItem, final View anchor) {
        if (guestItem instanceof ProtectItem) {
            onProtectToggle();
            EventTracker.getInstance().logEvent(this, "protect");
        } else if (guestItem instanceof ActionItem) {
            ((ActionItem) guestItem).perform(this, anchor);
        } else {
            onGuestLauncherClick(guestItem, anchor);
        }
    }

    /**
     * Ids missing from the drawer menu are ignored. The protect item is hidden only when
     * isProtectEnabled is true; otherwise its title follows PositionStore's protect flag. The
     * recents item names the action that would switch the mode, so mode 1 shows the show-recents
     * title.
     */
    private void updateMenuItem(int menuItemId) {
        MenuItem menuItem = navigationView.getMenu().findItem(menuItemId);
        if (menuItem == null) {
            return;
        }
        if (menuItemId == R.id.nav_menu_protect_on_off) {
            if (isProtectEnabled()) {
                menuItem.setVisible(false);
                return;
            }
            if (PositionStore.isProtectOn()) {
                menuItem.setTitle(R.string.menu_item_protect_on);
            } else {
                menuItem.setTitle(R.string.menu_item_protect_off);
            }
        } else if (menuItemId == R.id.nav_menu_hide_from_recent) {
            int hideRecent = AppPrefs.getInstance().getHideRecentMode();
            String show = hideRecent == 1 ? getResources().getString(R.string.menu_item_show_recents) : getResources().getString(R.string.menu_item_hide_recent);
            menuItem.setTitle(show);
        }
    }

    /**
     * Passes this activity's own start intent to ActivityUtils.startActivity.
     */
    private void openLanguage() {
        ActivityUtils.startActivity(this, getStartIntent(this));
    }

    /**
     * Item waiting for the shortcut permission result; null when none is pending.
     */
    public LauncherItem pendingShortcutItem;
    /**
     * Created in onCreate for the shortcut permission; onActivityResult forwards results to it.
     */
    public PermissionCompat.PermissionRequester permissionRequester;

    /**
     * Asks whether to create a shortcut for the item at the given position.
     */
    private void createShortcut(final int position) {
        Log.e(TAG,"to createShortcut ");
        LauncherItem item = guestAdapter.getItems().get(position);
        new AlertDialog.Builder(this)
                .setTitle("Create Shortcut")
                .setMessage("Do you want to create shortcut of " + item.getName() + "?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> createShortcutFor(item))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * With protection on, the protect dialog opens; otherwise the guide activity starts.
     */
    private void onProtectToggle() {
        if (PositionStore.isProtectOn()) {
            showProtectOnDialog();
            return;
        }

        openGuide();
    }

    /**
     * Back first closes an open drawer. Otherwise the default handling runs, and if the picker was
     * open it is also removed and the guest list is reloaded with the callback restored.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            if (importFragmentShown) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(importFragment).commitAllowingStateLoss();
                importFragmentShown = false;

                reloadGuests();
            }
        }
    }

    /**
     * Order matters: the presenter must exist before any callback, guestAdapter before setupBanner
     * adds its footer, and extraItems before presenter.start, so that onGuestsLoaded can put them
     * first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleTracker.getInstance().attach(this);
        LaunchStats.record(this);
        NativeAdManager.getInstance().register(this);
        GuestDataManager.getInstance().register(this);
        AppEventManager.getInstance().register(this);
        silentInstallGms();
        presenter = new GuestPresenterImpl(this, this);
        setContentView(R.layout.activity_launcher);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        updateMenuItem(R.id.nav_menu_protect_on_off);

        launcherList = findViewById(R.id.home_launcher);
        // Four tiles per row.
        launcherList.setLayoutManager(new GridLayoutManager(this, 4));
        guestAdapter = new GuestAdapter(this, new ItemActionListener() {
            @Override
            public void onItemAction(int action, LauncherItem item, View anchor) {
               onGuestItemClick(item, anchor);

            }
        });

        launcherList.addItemDecoration(
                new GuestDividerDecoration(this, R.dimen.guest_app_divider)
        );
        launcherList.setAdapter(guestAdapter);

        LogUtils.debug(TAG, "before initFixFuncBtns");
        floatingBtnArea1 = findViewById(R.id.floating_btn_area1);
        floatingBtnArea2 = findViewById(R.id.floating_btn_area2);

        createShortcutArea1 = findViewById(R.id.create_shortcut_area1);
        createShortcutIcon1 = findViewById(R.id.create_shortcut_icon1);
        deleteAppArea1 = findViewById(R.id.delete_app_area1);
        deleteAppIcon1 = findViewById(R.id.delete_app_icon1);
        deleteAppArea2 = findViewById(R.id.delete_app_area2);
        deleteAppIcon2 = findViewById(R.id.delete_app_icon2);

        // Long-press dragging in the grid is handled by GuestItemTouchCallback.
        new ItemTouchHelper(new GuestItemTouchCallback()).attachToRecyclerView(launcherList);
        loadingBar = findViewById(R.id.pb_loading);

        ActivityUtils.init(this);

        // The items ahead of the guests, once per home screen: the ad cards are those the store
        // holds by now.
        buildGuestList();
        // On an incompatible device no load starts, and a fatal error dialog is shown instead.
        if(ClientCore.getInstance().isCompatible()){
            showLoading();
            presenter.start();
        }else{
            showErrorDialog(getResources().getString(R.string.fatal_error), getResources().getString(R.string.tips_need_compat_phone_msg));
        }

        setupBanner();
        permissionRequester = PermissionCompat.createRequester(GaiaConstants.INSTALL_SHORTCUT_PERMISSION);

        // Opened from a guest's shortcut: the guest is launched as from its tile, once the hider
        // is open (while protected, after the PIN).
        String shortcutPkg = getIntent().getStringExtra(EXTRA_GUEST_PKG);
        // A missing extra or a null lookup result means nothing is launched.
        GuestAppInfo shortcutGuest = shortcutPkg == null ? null : GaiaEngine.getInstance().getAppInfo(shortcutPkg);
        if (shortcutGuest != null) {
            LifecycleTracker.getInstance().runWhenOpen(this, () -> launchGuest(new AppInfoImportedGuest(this, shortcutGuest)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.removeItem(R.id.main_activity_action_lock_switch);
        menu.removeItem(R.id.action_no_ads);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleTracker.getInstance().detach(MainActivity.this);
    }

    /**
     * Each drawer item maps to one action, and unknown ids do nothing. In every case the drawer
     * closes and true is returned.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_menu_feedback) {
            openFeedback();
        } else if (id == R.id.nav_menu_hide_from_recent) {
            showHideFromRecentDialog();
        } else if (id == R.id.nav_menu_language) {
            openLanguage();
        } else if (id == R.id.nav_menu_notification) {
            showNotificationDialog();
        } else if (id == R.id.nav_menu_protect_on_off) {
            onProtectToggle();
        } else if (id == R.id.nav_menu_rate_us) {
            rateUs();
        } else if (id == R.id.nav_menu_reset_pin) {
            resetPin();
        } else if (id == R.id.nav_menu_contactus_facebook) {
            openFacebookGroup();
        } else if (id == R.id.nav_menu_contactus_whatsapp) {
            openWhatsapp();
        } else if (id == R.id.nav_menu_contactus_qq) {
            openQq();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Settings and the lock switch are consumed here. No-ads shows the purchase screen and then
     * falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
            return true;
        } else if (id == R.id.main_activity_action_lock_switch) {
            onProtectToggle();
            return true;
        } else if (id == R.id.action_no_ads) {
            NoAdsHelper.showPurchase(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        LifecycleTracker.getInstance().onPaused(MainActivity.this);
    }

    /**
     * Stops the floating button service that launchGuest started, refreshes the drawer titles, and
     * drops ads if the app became ad-free while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        LifecycleTracker.getInstance().onResumed(MainActivity.this);
        ClientCore.getInstance().getContext().stopService(LjFloatButtonService.createIntent());

        refreshViews();

        AppLifecycleAds.getInstance().getController().bind(MainActivity.this);

        refreshAdItems();

        LoadingActivity.dismissLoading();
    }

    /**
     * Always false here, so the protect tile is added and the protect drawer item stays visible.
     */
    public boolean isProtectEnabled() {
        return false;
    }

    /**
     * Builds a new list on each load: extra items, then the loaded guests, then one add tile last,
     * skipping null or empty parts. While the launch count is below 2 the add tile gets a
     * spotlight, and the rate dialog may follow.
     */
    @Override
    public void onGuestsLoaded(final List<LauncherItem> items) {
        hideLoading();

        ArrayList<LauncherItem> finalItems = new ArrayList<>();
        if (extraItems != null && extraItems.size() > 0) {
            finalItems.addAll(extraItems);
        }
        if (items != null && items.size() > 0) {
            finalItems.addAll(items);
        }
        finalItems.add(new AddGuestItem(this));

        guestAdapter.setItems(finalItems);

        hideLoading();

        Logger.info(TAG, "loadFinish CommonPreferenceUtils.getLaunchCount(this):", LaunchStats.getCount(this));
        if (LaunchStats.getCount(this) < 2) {
            addButtonView = guestAdapter.getAddButtonView();
            if (addButtonView != null) {
                showAddAppTips(this, addButtonView);
            }
        }
        tryShowRateUsDialog();
    }

    public View lockSwitchTarget;
    public View addButtonView;

    /**
     * Incremental changes from the presenter go straight to the adapter without rebuilding the
     * list.
     */
    @Override
    public void onAppAdded(AppInfo ai) {
        LogUtils.debug(TAG, "addAppItem; app=", ai.getPackageName());
        guestAdapter.addItem(ai);
    }

    @Override
    public void onAppRemoved(AppInfo ai) {
        LogUtils.debug(TAG, "delAppItem; app=", ai.getPackageName());
        guestAdapter.removeItem(ai);
    }

    @Override
    public void onAppUpdated(AppInfo ai) {
        LogUtils.debug(TAG, "updAppItem; app=", ai.getPackageName());
        guestAdapter.updateItem(ai);
    }

    /**
     * A load failure closes any shared dialog and offers only Retry, which starts the presenter
     * again.
     */
    @Override
    public void onLoadError(Throwable e) {
        hideLoading();
        Logger.error(TAG, "loadError", e);
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = (new AlertDialog.Builder(MainActivity.this)
                .setIcon(0)
                .setTitle(R.string.tips_load_app_error_title)
                .setMessage(R.string.tips_load_app_error_msg)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentDialog.dismiss();
                        MainActivity.this.presenter.start();
                    }
                })
                .create());
        currentDialog.show();
        DialogUtils.applyStyle(this, currentDialog);
    }

    @Override
    public void onImportStarted() {
    }

    @Override
    public void onImportFinished() {
    }

    /**
     * Null results and results arriving while the activity finishes are ignored, and successful
     * imports show nothing. A missing helper gets the helper dialog. A helper that cannot start
     * gets an error naming its label, or its package name when the lookup fails. Any other failure
     * gets a dialog with the app name and message.
     */
    @Override
    public void onImportResult(AppProceedInfo appProceedInfo, String appName) {
        if (appProceedInfo == null || isFinishing()) {
            return;
        }
        if (!appProceedInfo.isSuccess()) {
            Log.d("LjDebug", "import app msg: " + appProceedInfo.msg);
            if (appProceedInfo.code == AppProceedInfo.Code.HELPER_NO_INSTALL) {
                showHelperDialog(appProceedInfo.apkInfo.pkgName, false);
            } else if (appProceedInfo.code == AppProceedInfo.Code.HELPER_NO_REL_START) {
                String name = GaiaConstants.HELPER_PKG;
                PackageManager pm = ClientProcess.getInstance().getPackageManager();
                try {
                    name = pm.getApplicationLabel(pm.getPackageInfo(GaiaConstants.HELPER_PKG, 0).applicationInfo).toString();
                } catch (Exception e) {
                }
                showErrorDialog(getString(R.string.helper_allow_rel_start_title), String.format(getString(R.string.helper_allow_rel_start), name));
            } else {
                currentDialog = (new AlertDialog.Builder(this)
                        .setIcon(0)
                        .setTitle(String.format(getResources().getString(R.string.import_app_fail_dialog_head_text), appName))
                        .setMessage(String.format(getResources().getString(R.string.import_app_fail_dialog_mesg_text), appProceedInfo.msg))
                        .setPositiveButton(getResources().getString(R.string.import_app_fail_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currentDialog.dismiss();
                            }
                        })
                        .create());
                currentDialog.show();
                DialogUtils.applyStyle(this, currentDialog);
            }
        }
    }

    /**
     * A null or empty selection is ignored.
     */
    @Override
    public void onAppsSelected(ArrayList<ImportableApp> selectedApps) {
        if (selectedApps == null || selectedApps.isEmpty()) {
            return;
        }

        LogUtils.debug(TAG, "isSelected app count = " + selectedApps.size());

        if (importFragmentShown) {
            // The picker came in with addToBackStack: popping that entry removes it, and leaves
            // no entry behind that a later back press would pop instead of leaving.
            getSupportFragmentManager().popBackStack();
            importFragmentShown = false;
        }
        importApps(selectedApps);
        reloadGuests();

    }

    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);

    }

    /**
     * The lookup is delegated to the adapter.
     */
    @Override
    public List<LauncherItem> getGuests(String pkgName, int errorClass) {
        return guestAdapter.findItems(pkgName, errorClass);
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Results go to the permission requester, which drives createShortcutFor's callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionRequester != null) {
            permissionRequester.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onGuestRemoved(LauncherItem guest) {
        guestAdapter.removeItem(guest);
    }

    /**
     * Drag handling for the grid: tiles move in all directions and swiping is off. During a drag
     * it follows the tile's offset to refuse far jumps and to track whether the tile hovers over
     * the shortcut or delete target; when the drag ends, the hovered action runs.
     */
    public class GuestItemTouchCallback extends ItemTouchHelper.SimpleCallback {

        /**
         * Reused buffer for screen and window positions.
         */
        public int[] location = new int[2];
        public boolean isDeleteHover;
        public boolean isShortcutHover;
        /**
         * Baseline and current drag offsets used by movementDelta. onChildDraw takes the first
         * offset as the baseline while both baseline values are 0.
         */
        public float lastX = 0;
        public float lastY = 0;
        public float curX = 1;
        public float curY = 1;
        /**
         * Holder of the drag in progress, so a repeated drag state for it is not handled twice and
         * clearView acts only for it.
         */
        public RecyclerView.ViewHolder draggedHolder;
        /**
         * Set when the drag starts; chooses area 1 (shortcut and delete) over area 2 (delete
         * only).
         */
        public boolean isProtected;

        public GuestItemTouchCallback() {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    | ItemTouchHelper.START | ItemTouchHelper.END,
                    0);
        }

        /**
         * A guest counts as protected when ClientCore reports its package installed; other item
         * kinds never count.
         */
        private boolean isProtectedApp(LauncherItem guest) {
            if (guest == null || !(guest instanceof AppInfoImportedGuest)) {
                return false;
            }
            return ClientCore.getInstance().isInstalled(((AppInfoImportedGuest)guest).getPackageName());
        }

        /**
         * Returns the squared distance moved since the previous call, then moves the baseline to
         * the current offset. Example: last (0,0) and current (3,4) give 9 + 16 = 25, which is
         * above the swap limit of 20.
         */
        private float movementDelta() {
            float retVal = (curX - lastX) * (curX - lastX) + (curY - lastY) * (curY - lastY);
            lastX = curX;
            lastY = curY;
            return Math.abs(retVal);
        }

        /**
         * Nothing can be dropped on while a button target is hovered. Otherwise only draggable
         * items accept a drop, and an out-of-range position refuses.
         */
        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (!isShortcutHover && !isDeleteHover) {
                try {
                    LauncherItem item = guestAdapter.getItems().get(target.getAdapterPosition());
                    LogUtils.debug(TAG, item.toString());
                    return item.isDraggable();
                } catch (IndexOutOfBoundsException e) {
                    return false;
                }
            }
            return false;
        }

        /**
         * Returning 0 stops auto-scrolling when a tile is dragged past the list's edges.
         */
        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            return 0;
        }

        @Override
        public boolean onMove(RecyclerView mRecyclerView, RecyclerView.ViewHolder mCurrentViewHolder, RecyclerView.ViewHolder mTargetViewHolder) {
            final int fromPos, toPos;

            fromPos = mCurrentViewHolder.getAdapterPosition();
            toPos = mTargetViewHolder.getAdapterPosition();

            // 如果已经滑到不远处了, 就不许交换 item 位置
            float delta = movementDelta();
            if (Math.abs(delta) > 20) {
                return false;
            }
            guestAdapter.moveItem(fromPos, toPos);
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        /**
         * Acts once per drag start on a guest tile. It shrinks the tile to 0.8, shows the area
         * that fits the tile's kind and hides the other one.
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder current, int actionState) {
            if (current instanceof GuestAdapter.GuestViewHolder) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG
                        && draggedHolder != current) {
                    draggedHolder = current;
                    current.itemView.setScaleX(0.8f);
                    current.itemView.setScaleY(0.8f);
                    GuestAdapter.GuestViewHolder holder = (GuestAdapter.GuestViewHolder) current;
                    LauncherItem guest = guestAdapter.getItems().get(holder.getAdapterPosition());
                    isProtected = isProtectedApp(guest);
                    if(isProtectedApp(guest)){
                        if (floatingBtnArea1.getVisibility()==View.GONE){
                            showBottomAction(floatingBtnArea1);
                            LogUtils.debug(TAG,"hide floatingBtnWithShortcut button");
                        }
                        if (floatingBtnArea2.getVisibility()!=View.GONE){
                            hideBottomAction(floatingBtnArea2);
                            LogUtils.debug(TAG,"show floatingBtn button");
                        }
                    }else {
                        if (floatingBtnArea1.getVisibility()!=View.GONE){
                            hideBottomAction(floatingBtnArea1);
                        }
                        if (floatingBtnArea2.getVisibility()==View.GONE){
                            showBottomAction(floatingBtnArea2);
                        }
                    }
                }
            }
            super.onSelectedChanged(current, actionState);
        }

        /**
         * Restores the tile's scale. When the ended drag is the tracked one and its area is
         * visible, the area is hidden 200 ms later and the hovered action, shortcut or delete, is
         * offered for the tile's current position.
         */
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if ((viewHolder instanceof GuestAdapter.GuestViewHolder)) {
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
            }
            super.clearView(recyclerView, viewHolder);

            if (draggedHolder == viewHolder) {
                final View floatingBtn = isProtected ?  floatingBtnArea1 : floatingBtnArea2;
                if (floatingBtn.getVisibility() == View.VISIBLE) {
                    //如果在提示上面
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            hideBottomAction(floatingBtn);
                        }
                    };
                    new Handler(getMainLooper()).postDelayed(runnable, 200);
                    if (isShortcutHover) {//如果拖拽到快捷方式上
                        createShortcut(viewHolder.getAdapterPosition());
                    } else if (isDeleteHover) {//如果拖拽到删除上
                        deleteApp(viewHolder.getAdapterPosition());
                    }
                }
                draggedHolder = null;
            }
        }

        /**
         * Non-guest holders and non-draggable items get no movement. If the position is out of
         * range, the exception is printed and the constructor's flags apply.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            try {
                if (!(viewHolder instanceof GuestAdapter.GuestViewHolder)) {
                    return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
                }
                if (!guestAdapter.getItems().get(viewHolder.getAdapterPosition()).isDraggable()) {
                    return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return super.getMovementFlags(recyclerView, viewHolder);
        }

        /**
         * Records the current offset and draws the tile. During an active drag it decides the
         * hover from the tile's horizontal centre and top edge.
         */
        @Override
        public void onChildDraw(Canvas mCanvas, RecyclerView mRecyclerView, RecyclerView.ViewHolder mViewHolder,
                      float dX, float dY, int mActionState, boolean isCurrentlyActive) {
            if (lastX == 0 && lastY == 0) {
                lastX = dX;
                lastY = dY;
            }
            curX = dX;
            curY = dY;
            super.onChildDraw(mCanvas, mRecyclerView, mViewHolder, dX, dY, mActionState, isCurrentlyActive);
            if (mActionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {

                Context context = MainActivity.this.getBaseContext();
                //在拖动控制悬浮按钮显示以及快捷方式等按钮点亮
                //获取被拖动的view的位置
                mViewHolder.itemView.getLocationOnScreen(location);
                //这里的0和1是xy坐标值
                int x = location[0] + mViewHolder.itemView.getWidth() / 2;
                int y = location[1];
                if(isProtected) {
                    floatingBtnArea1.getLocationOnScreen(location);
                    int fy = location[1];
                    if (y <= fy + floatingBtnArea1.getHeight()) {//top
                        deleteAppArea1.getLocationInWindow(location);
                        int left = location[0];
                        if (x < left) {
                            isShortcutHover = true;
                            isDeleteHover = false;

                            createShortcutIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shortcut_active));
                            deleteAppIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete));
                        } else {
                            isDeleteHover = true;
                            isShortcutHover = false;

                            createShortcutIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shortcut));
                            deleteAppIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_active));
                        }
                    } else {
                        isShortcutHover = false;
                        isDeleteHover = false;

                        createShortcutIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_shortcut));
                        deleteAppIcon1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete));
                    }
                }else{
                    floatingBtnArea2.getLocationOnScreen(location);
                    int fy = location[1];
                    // Area 2 has only the delete target, so any position over the bar means
                    // delete.
                    if (y <= fy + floatingBtnArea2.getHeight()) {//top
                        deleteAppArea2.getLocationInWindow(location);
                        isDeleteHover = true;
                        isShortcutHover = false;

                        deleteAppIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete_active));
                    } else {
                        isShortcutHover = false;
                        isDeleteHover = false;

                        deleteAppIcon2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete));
                    }
                }
            }
        }

    }

    /**
     * Keeps the guest's name from launch time and passes it, with the error code, to
     * showLaunchFailed.
     */
    public class LaunchFailCallback implements GuestContract.Presenter.LaunchCallback {
        public String guestName;

        public LaunchFailCallback(String guestName) {
            this.guestName = guestName;
        }

        @Override
        public void onLaunchFailed(int error) {
            showLaunchFailed(error, guestName);
        }
    }

    public void showLaunchFailed(int error, String guestName) {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setIcon(0)
                .setTitle("Launch Failed")
                .setMessage("Goto Settings Permission Management of your phone and enable some permissions of 64bit support library to make it can be hasBeenLaunched by other apps")
                .setPositiveButton(getResources().getString(R.string.import_app_fail_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        DialogUtils.applyStyle(this, dialog);
    }

    /**
     * Standalone dialog outside the shared slot, so it can sit on top of another dialog; its only
     * button dismisses it.
     */
    public void showErrorDialog(String title, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setIcon(0)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.import_app_fail_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        DialogUtils.applyStyle(this, dialog);
    }

    /**
     * Slides the bar down from one bottom-bar height above its place over 500 ms and hides the
     * toolbar, so the bar takes the toolbar's place.
     */
    @Override
    public void showBottomAction(View view){
        view.setTranslationY(-DisplayUtils.getBottomBarHeight(this));
        view.setVisibility(View.VISIBLE);
        view.animate()
                .translationY(0)
                        .setDuration(500)
                        .start();
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Reverse slide over 500 ms. The view goes GONE and the toolbar returns when the animation
     * ends or is cancelled.
     */
    @Override
    public void hideBottomAction(View view){
        view.setTranslationY(0);
        ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(view,"translationY",0,-DisplayUtils.getBottomBarHeight(this));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();

    }

    @Override
    public void silentInstallGms(){
        io.reactivex.Observable<Boolean> observable = io.reactivex.Observable.create(emitter -> {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        });
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                Logger.debug(TAG,"silentInstallGms finished: %s",aBoolean);

            }
        });
    }
}
