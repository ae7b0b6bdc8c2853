/*
 * Stand-in for the maker's PIN setup screen (README, "Stand-ins"), opened by
 * ProtectionManager.showPinSetup: the PIN typed here is stored and turns protection on. It closes
 * when it is left, so that coming back opens the screen under it, which asks for the PIN.
 */
package lib.core.app.manager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PinSetupActivity extends Activity {
    public EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("Set a PIN of " + ProtectionManager.MIN_PIN_LENGTH + " digits or more");
        input = ProtectionManager.pinInput(this);
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> {
            if (ProtectionManager.getInstance().setPin(this, input.getText().toString())) {
                finish();
            } else {
                input.setError("Too short");
            }
        });
        layout.addView(title);
        layout.addView(input);
        layout.addView(save);
        setContentView(layout);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isChangingConfigurations()) {
            finish();
        }
    }
}
