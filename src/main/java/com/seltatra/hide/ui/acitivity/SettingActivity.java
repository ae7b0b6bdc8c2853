/*
 * Shows the app's settings screen and keeps its controls in step with stored preferences. onCreate
 * binds the entry views and hides the protect and guest-tips entries. It also copies the
 * notification mode and hide-from-recents mode from AppPrefs into radio buttons and a switch,
 * whose handlers write changes back. onResume hides the protect, reset-PIN and fingerprint entries
 * again. PIN setup, unprotect and reinstall go through ProtectionManager, GaiaEngine and
 * confirmation dialogs kept in fields, and lifecycle events are reported to LifecycleTracker from
 * attach in onCreate to detach in onDestroy.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seltatra.commons.ui.settings.SettingEntryLayout;
import com.seltatra.commons.ui.settings.SettingEntrySwitchLayout;
import com.seltatra.gaia.client.prefs.AppPrefs;
import com.seltatra.gaia.core.GaiaEngine;
import com.seltatra.hide.LifecycleTracker;
import com.seltatra.hide.util.AppSwitchHelper;
import com.seltatra.hide.util.ContactUtils;
import com.seltatra.hide.util.DialogUtils;
import com.seltatra.hide.util.LogUtils;
import com.seltatra.hide.util.PositionStore;
import com.seltatra.hider.vault.commons.prefs.VaultPreferences;
import com.tencent.mmn.R;

import lib.core.app.manager.ProtectionManager;
import lib.core.commons.market.MarketUtils;

public class SettingActivity extends AppCompatActivity {

  public static final String LOG_TAG = LogUtils.getTag(SettingActivity.class);

  public ImageView mGoBack;

  public TextView mTitle;

  public static String K_PROTECT_ON = "FLOAT_ENABLE";

  /**
   * Each dialog field holds the latest dialog of its kind, so a still-showing one can be dismissed
   * before a replacement is built and so its own button listeners can dismiss it.
   */
  public AlertDialog mProtectOnDialog;
  public AlertDialog mReinstallDialog;

  /**
   * Entry views are bound in onCreate and stay null until then, so the hide and show helpers below
   * must not run earlier.
   */
  public SettingEntrySwitchLayout mProtect;

  public SettingEntryLayout mResetPin;

  public SettingEntryLayout mReinstall;

  public SettingEntrySwitchLayout mFingerPrint;
  public SettingEntrySwitchLayout mGuestTips;

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The result is only logged; no request code is acted on here.
    LogUtils.info(LOG_TAG, requestCode + " " + resultCode + " " + data);
  }

  /**
   * Turning the switch on goes straight to PIN setup, while turning it off does not unprotect
   * directly but opens the dialog offering unprotect, reset or cancel.
   */
  private void onProtectionSwitchChanged(final CompoundButton compoundButton, boolean checked) {
    Log.d(LOG_TAG, "protection switch change " + checked);
    if (checked) {
      openPinSetup();
    } else {
      showProtectOnDialog();
    }
  }

  private void onAppSwitchChanged(final CompoundButton compoundButton, boolean checked) {
    // Forwards the checked state unchanged, with this activity as context.
    AppSwitchHelper.apply(this, checked);
  }

  private void onVaultOptionChanged(final CompoundButton compoundButton, boolean checked) {
    VaultPreferences.getInstance().setEnabled(this, checked);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the toolbar's up arrow, enabled in onCreate, closes the screen, yet true is returned
    // for every item, so each selection counts as handled here.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reapplies setupProtectionStatus on every return to the screen, so the entries stay hidden
    // after coming back from PIN setup or a dialog.
    LifecycleTracker.getInstance().onResumed(this);
    setupProtectionStatus();
  }

  @Override
  public void onPause() {
    super.onPause();
    LifecycleTracker.getInstance().onPaused(this);
  }

  /**
   * Takes a View, the shape Android requires for a click handler named in a layout's onClick
   * attribute; the other public onX(View) methods follow the same shape.
   */
  public void onRateUs(View view) {
    // Stops the rate-us prompt before the store listing opens.
    PositionStore.setShowRateUs(false);
    MarketUtils.openMarket(this, getPackageName(), true);
  }

  private void setupHideFromRecent() {
    SettingEntrySwitchLayout hideFromRecentLayout =
        findViewById(R.id.setting_hide_from_recent);
    // mode 1 = hidden from recents, 0 = shown
    hideFromRecentLayout
        .setChecked(AppPrefs.getInstance().getHideRecentMode() == 1);
    // Each toggle is written to AppPrefs at once; there is no separate save step.
    hideFromRecentLayout
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(final CompoundButton compoundButton,
                                       final boolean checked) {
            AppPrefs
                .getInstance()
                .setHideRecentMode(checked ? 1 : 0);
          }
        });

  }

  private void setupNotificationSetting() {
    // Checks the radio button matching the stored mode; any value other than 0, 1 or 2 leaves all
    // three unchecked.
    int notifyMethod = AppPrefs.getInstance().getNotificationMode();
    Log.d(LOG_TAG, "setupNotificationSetting notifyMethod:" + notifyMethod);
    // 0 = every notification, 1 = number only, 2 = none
    switch (notifyMethod) {
      case 0:
        Log.d(LOG_TAG, "setupNotificationSetting notifyMethod: set every");
        RadioButton radioButton_every = findViewById(R.id.radio_notification_all);
        radioButton_every.setChecked(true);
        break;
      case 1:
        RadioButton radioButton_number = findViewById(R.id.radio_notification_number);
        radioButton_number.setChecked(true);
        break;
      case 2:
        RadioButton radioButton_none = findViewById(R.id.radio_notification_none);
        radioButton_none.setChecked(true);
        break;
    }
  }

  public void hideProtectEntry() {
    // These helpers only change visibility of views bound in onCreate; a call before that would
    // dereference a null field.
    mProtect.setVisibility(View.GONE);
  }

  private void showReinstallEntry() {
    mReinstall.setVisibility(View.VISIBLE);
  }

  private void hideResetPinEntry() {
    mResetPin.setVisibility(View.GONE);
  }

  private void hideGuestTipsEntry() {
    mGuestTips.setVisibility(View.GONE);
  }

  private void hideFingerprintEntry() {
    mFingerPrint.setVisibility(View.GONE);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    LifecycleTracker.getInstance().detach(this);
  }

  /**
   * setup Protection-On Status
   */
  private void setupProtectionStatus() {
    // Hides the same three entries on every call, independent of the current protection state, so
    // repeated calls leave the same result.
    hideProtectEntry();
    hideResetPinEntry();
    hideFingerprintEntry();
  }

  private void showProtectOnDialog() {
    // Dismissing any still-showing previous dialog first keeps two protect dialogs from stacking.
    if (mProtectOnDialog != null && mProtectOnDialog.isShowing()) {
      mProtectOnDialog.dismiss();
    }
    mProtectOnDialog = new AlertDialog.Builder(this)
        .setIcon(0)
        .setTitle(getResources().getString(R.string.protect_on_dialog_head_text))
        .setMessage(getResources().getString(R.string.protect_on_dialog_mesg_text))
        .setNegativeButton(getResources().getString(R.string.protect_on_dialog_unprotect),
            (dialog, which) -> {
              mProtectOnDialog.dismiss();
              // Unprotects before refreshing the entries, so the refresh runs after the state
              // change.
              ProtectionManager.getInstance().unprotect(this);
              setupProtectionStatus();
            })
        .setNeutralButton(getResources().getString(R.string.protect_on_dialog_reset), (dialog, which) -> {
          // Reset reopens PIN setup the same way turning the switch on does.
          openPinSetup();
        })
        .setPositiveButton(getResources().getString(R.string.protect_on_dialog_cancel),
            (dialog, which) -> {
              setupProtectionStatus();
              mProtectOnDialog.dismiss();
            }).create();
    mProtectOnDialog.show();
    // Styling runs after show(), on a dialog that is already visible.
    DialogUtils.applyStyle(this, mProtectOnDialog);
  }

  public void doReinstall() {
    // finish() only schedules the close, so the reinstall call below still runs in this method.
    finish();
    GaiaEngine.getInstance().reinstall();
  }

  /**
   * Single path to PIN setup, shared by the switch, the protect dialog's reset button and
   * onResetPin.
   */
  public void openPinSetup() {
    ProtectionManager.getInstance().showPinSetup(this, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pairs with detach in onDestroy; onResume and onPause report in between.
    LifecycleTracker.getInstance().attach(this);
    setContentView(R.layout.activity_setting);

    Toolbar toolbar = findViewById(R.id.setting_toolbar);

    setSupportActionBar(toolbar);
    // getSupportActionBar() is non-null here because the toolbar was just installed, and this
    // enables the up arrow handled in onOptionsItemSelected.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Fields must be bound before the hide calls below, which dereference them.
    mProtect = findViewById(R.id.setting_protect);
    mResetPin = findViewById(R.id.setting_reset_pin);
    mReinstall = findViewById(R.id.setting_reinstall);
    mFingerPrint = findViewById(R.id.setting_use_fingerprint);
    mGuestTips = findViewById(R.id.setting_show_tips_when_launch_guest);

    // Protect and guest-tips entries are hidden at creation; onResume later hides protect again
    // along with reset PIN and fingerprint.
    hideProtectEntry();
    setupNotificationSetting();
    setupHideFromRecent();
    hideGuestTipsEntry();
    SettingEntryLayout appVersionLayout =
        findViewById(R.id.setting_app_version);
    // Shows a fixed version text rather than one read from the package.
    appVersionLayout.setDescription("1.0");
  }

  public void onReinstall(View view) {
    // Same dismiss-then-rebuild pattern as showProtectOnDialog.
    if (mReinstallDialog != null && mReinstallDialog.isShowing()) {
      mReinstallDialog.dismiss();
    }
    mReinstallDialog = new AlertDialog.Builder(this)
        .setIcon(0)
        .setTitle(R.string.reinstall_dialog_head_text)
        .setMessage(R.string.reinstall_dialog_mesg_text)
        .setPositiveButton(R.string.confirm,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                mReinstallDialog.dismiss();
                // The dialog is dismissed before doReinstall, which finishes this activity.
                doReinstall();
              }
            })
        .setNegativeButton(R.string.cancel,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                mReinstallDialog.dismiss();
              }
            }).create();
    mReinstallDialog.show();
    DialogUtils.applyStyle(this, mReinstallDialog);
  }

  public void onResetPin(View view) {
    openPinSetup();
  }

  public void onNotificationRadioButtonClicked(View view) {
    // The cast requires the clicked view to be a RadioButton; any other view type throws
    // ClassCastException.
    boolean checked = ((RadioButton) view).isChecked();
    switch (view.getId()) {
      case R.id.radio_notification_all:
        // Writing only when checked stores the mode of the button just selected, for example
        // tapping the number button stores 1.
        if (checked) {
          AppPrefs.getInstance().setNotificationMode(0);
        }
        break;

      case R.id.radio_notification_number:
        if (checked) {
          AppPrefs.getInstance().setNotificationMode(1);
        }
        break;
      case R.id.radio_notification_none:
        if (checked) {
          AppPrefs.getInstance().setNotificationMode(2);
        }
        break;
      default:
        break;
    }
  }

  public void onContactUsQQ(View view) {
    // The group key comes from string resources.
    ContactUtils.openQqGroup(this, this.getString(R.string.qq_key));

  }

  public void onContactUsWhatsapp(View view) {
    // startActivity throws ActivityNotFoundException if no installed app handles this ACTION_VIEW
    // URI.
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(getString(R.string.url_whatsapp_group)));
    startActivity(i);

  }

  // feedback

  public void onFeedback(View view) {
    // Explicit intent with no extras.
    Intent i = new Intent(this, FeedbackActivity.class);
    startActivity(i);
  }
}
