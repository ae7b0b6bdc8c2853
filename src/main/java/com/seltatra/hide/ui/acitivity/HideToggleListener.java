/*
 * Handles the hide/unhide button in a guest's launch tips popup by opening a confirmation dialog
 * in the activity's shared dialog slot. The flag given at construction picks the dialog: the hide
 * prompt is wired to HideCancelListener and HideConfirmListener, and the other case to
 * UnhideCancelListener and UnhideConfirmListener. Each of those listeners reads the activity, the
 * popup and the guest back from this object.
 */
package com.seltatra.hide.ui.acitivity;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.seltatra.hide.bean.AppInfoImportedGuest;
import com.seltatra.hide.ui.widgets.tips.TipsPopup;
import com.seltatra.hide.util.DisplayUtils;
import com.tencent.mmn.R;

public class HideToggleListener implements View.OnClickListener{
    public final MainActivity activity;
    /**
     * True when the popup offered hiding. It is fixed for the life of this listener, so one
     * listener only ever opens one kind of dialog.
     */
    public final boolean isHide;
    public final TipsPopup tipsPopup;
    public final AppInfoImportedGuest guest;

    public HideToggleListener(MainActivity activity, boolean hiden, TipsPopup popup, AppInfoImportedGuest guest){
        this.activity = activity;
        isHide = hiden;
        tipsPopup = popup;
        this.guest = guest;
    }
        @Override
        public void onClick(View v) {
            if (isHide) {
                // Any dialog still showing in the shared slot is closed first, so the new one
                // replaces it instead of stacking over it.
                if (MainActivity.getDialog(activity) != null && MainActivity.getDialog(activity).isShowing()) {
                    MainActivity.getDialog(activity).dismiss();
                }
                MainActivity.setDialog(activity, new AlertDialog.Builder(activity)
                        .setTitle(R.string.tips_to_hide_guest_title)
                        .setMessage(R.string.tips_to_hide_guest_msg)
                        .setNegativeButton(R.string.cancel, new HideCancelListener(this))
                        .setPositiveButton(R.string.guide_3_title, new HideConfirmListener(this))
                        .create());
                // Window parameters are applied after create and before show, and only the hide
                // dialog gets them.
                DisplayUtils.setWindowParams(MainActivity.getDialog(activity), ViewGroup.LayoutParams.MATCH_PARENT, 6000);
                MainActivity.getDialog(activity).show();

            } else {
                if (MainActivity.getDialog(activity) != null && MainActivity.getDialog(activity).isShowing()) {
                    MainActivity.getDialog(activity).dismiss();
                }
                // Unhide prompt: its confirm listener closes the popup and the dialog and opens
                // the guest's package in the market, while cancel only closes the dialog.
                String unHideMsg = activity.getResources().getString(R.string.tips_to_unhide_guest);
                MainActivity.setDialog(activity, new AlertDialog.Builder(activity)
                        .setMessage(unHideMsg)
                        .setNegativeButton(R.string.cancel, new UnhideCancelListener(this))
                        .setPositiveButton(R.string.launch_abi_64_app_confirm_install, new UnhideConfirmListener(this))
                        .create());
                MainActivity.getDialog(activity).show();
            }
        }
    }
