/*
 * Handles the confirm button of the launch dialog for one guest.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.DialogInterface;

import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.contract.GuestContract;

/**
 * Confirming dismisses the activity's shared dialog and launches the guest, with failures reported
 * through a LaunchFailCallback.
 */
public class LaunchGuestListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final AppInfoImportedGuest guest;

    public LaunchGuestListener(MainActivity activity, AppInfoImportedGuest guest) {
        this.activity = activity;
        this.guest = guest;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The shared dialog is reached through MainActivity's static accessor and dismissed before
        // the launch starts.
        MainActivity.getDialog(activity).dismiss();
        GuestContract.Presenter presenter = MainActivity.getPresenter(activity);
        // LaunchFailCallback is an inner class of MainActivity, so it is created on the activity
        // instance.
        MainActivity.LaunchFailCallback callback = activity.new LaunchFailCallback(guest.getName());
        // A failed launch reports back through the callback, which is named with the guest. A
        // successful one is counted by the presenter.
        presenter.launchGuest(guest,callback);

    }
}
