/*
 * Colours an AlertDialog's buttons with the app's accent colour for the positive button and grey
 * for the others.
 */
package com.seltatra.hide.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

import com.seltatra.hide.ui.acitivity.MainActivity;

public final class DialogUtils {
    private DialogUtils() {
    }

    /**
     * The positive button takes the accent colour, the others grey, so the main choice stands
     * out. Runs after show(), once the buttons exist.
     */
    public static void applyStyle(Context context, AlertDialog dialog) {
        int accent = MainActivity.getAccentColor(context);
        // All three button slots are coloured, whether or not the dialog shows each one.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            dialog.getButton(which).setTextColor(which == DialogInterface.BUTTON_POSITIVE ? accent : Color.GRAY);
        }
    }
}
