/*
 * Stand-in for the maker's PIN protection (README, "Stand-ins"): a PIN store in preferences and a
 * dialog that sets the PIN. Protection is on while a PIN is set.
 */
package lib.core.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class ProtectionManager {
    public static final int MIN_PIN_LENGTH = 4;
    private static final ProtectionManager INSTANCE = new ProtectionManager();

    public static ProtectionManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("protection", Context.MODE_PRIVATE);
    }

    public boolean isProtected(Context context) {
        return prefs(context).contains("pin");
    }

    /**
     * Asks for a PIN of MIN_PIN_LENGTH digits or more and turns protection on with it; a shorter
     * one is not taken. Without reset, a PIN that is set already stays.
     */
    public void showPinSetup(final Activity activity, boolean reset) {
        if (!reset && isProtected(activity)) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle("Set a PIN of " + MIN_PIN_LENGTH + " digits or more")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String pin = input.getText().toString();
                    if (pin.length() >= MIN_PIN_LENGTH) {
                        prefs(activity).edit().putString("pin", pin).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void unprotect(Activity activity) {
        prefs(activity).edit().remove("pin").apply();
    }
}
