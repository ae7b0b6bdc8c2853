/*
 * Stand-in for the maker's PIN protection (README, "Stand-ins"): a PIN store in preferences, the
 * PIN setup screen (PinSetupActivity) and a dialog that checks the PIN. Protection is on while a
 * PIN is set.
 */
package lib.core.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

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
     * Stores the PIN and so turns protection on; a PIN shorter than MIN_PIN_LENGTH is not taken.
     */
    public boolean setPin(Context context, String pin) {
        if (pin.length() < MIN_PIN_LENGTH) {
            return false;
        }
        prefs(context).edit().putString("pin", pin).apply();
        return true;
    }

    public boolean checkPin(Context context, String pin) {
        return pin.equals(prefs(context).getString("pin", null));
    }

    /**
     * Opens the PIN setup screen. Without reset, a PIN that is set already stays.
     */
    public void showPinSetup(Activity activity, boolean reset) {
        if (!reset && isProtected(activity)) {
            return;
        }
        activity.startActivity(new Intent(activity, PinSetupActivity.class));
    }

    public void unprotect(Activity activity) {
        prefs(activity).edit().remove("pin").apply();
    }

    static EditText pinInput(Context context) {
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return input;
    }

    /**
     * Asks for the PIN over the activity until the right one is given, then runs onPassed. A wrong
     * PIN is refused and asked for again; Cancel closes the activity. Back does not pass it.
     */
    public void showPinCheck(final Activity activity, final Runnable onPassed) {
        final EditText input = pinInput(activity);
        new AlertDialog.Builder(activity)
                .setTitle("Enter your PIN")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (checkPin(activity, input.getText().toString())) {
                        onPassed.run();
                    } else {
                        Toast.makeText(activity, "Wrong PIN", Toast.LENGTH_SHORT).show();
                        showPinCheck(activity, onPassed);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.finish())
                .show();
    }
}
