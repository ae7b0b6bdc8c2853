/*
 * Service that places one LjFloatActionButton over other apps and removes it when destroyed.
 * onCreate fetches the WindowManager, and each start command calls showButton only if no button
 * exists. showButton sizes the button from display density, places it at the centre saved by
 * LjFloatActionButton, and wires its tap to open an activity in a new task. START_STICKY asks the
 * system to restart the service after it is killed.
 */
package com.seltatra.hide.ui.floating;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.seltatra.gaia.client.core.ClientCore;

public class LjFloatButtonService extends Service {
    public WindowManager windowManager;
    public LjFloatActionButton floatButton;
    public static Drawable icon;
    public static ClickListener clickListener;
    /**
     * Builds an explicit intent naming this class inside a fixed package, for starting the service
     * from other code.
     */
    public static Intent createIntent() {
        ComponentName componentName = new ComponentName("com.tencent.mmn", LjFloatButtonService.class.getCanonicalName());
        Intent intent = new Intent();
        intent.setComponent(componentName);
        return intent;
    }

    private void showButton() {
        // The button is a window over other apps: without the user's leave to draw overlays
        // (Settings.canDrawOverlays from Android 6 on) nothing is shown.
        boolean isOverlayGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        if (!isOverlayGranted) {
            return;
        } else {
            // Dividing by 1.5 scales the 72 against a 1.5 density: density 3.0 becomes 2.0 and
            // gives a 144 px button, while 1.5 gives 72 px.
            float density = ClientCore.getInstance().getContext().getResources().getDisplayMetrics().density;
            density = density / (1.5F);
            int originSize = (int)(72 * density);
            floatButton = new LjFloatActionButton(getBaseContext(), new ClickListener() {
                @Override
                public void onClick() {
                    Log.d("LjDebug", "LjFloatButtonService onItemClick");
                    // An action-based intent goes to whichever activity declares that action.
                    // NEW_TASK is needed because a service context has no task, and
                    // REORDER_TO_FRONT brings a running instance forward.
                    Intent intent = new Intent("com.dalrevio.app.hider.HOME_ACTIVITY");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getBaseContext().startActivity(intent);
                }
            });
            floatButton.measure(0, 0);
            // The size has to be set before the params below read getOriginSize().
            floatButton.setOriginSize(originSize);

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.TRANSPARENT;
            params.width = floatButton.getOriginSize();
            params.height = floatButton.getOriginSize();
            params.alpha = 0.7F;
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // The saved centre minus half the size gives the top-left corner that TOP|LEFT gravity
            // expects.
            params.x = LjFloatActionButton.getFinalX() - floatButton.getOriginSize() / 2;
            params.y = LjFloatActionButton.getFinalY() - floatButton.getOriginSize() / 2;
            // TYPE_SYSTEM_ALERT is refused to apps from Android 8 on; they get TYPE_APPLICATION_OVERLAY.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // NOT_FOCUSABLE leaves key focus with the app underneath, and NOT_TOUCH_MODAL passes
            // touches outside the button to windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            windowManager.addView(floatButton, params);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        Log.d("LjDebug", "LjFloatButtonService hiderpopup onDestroy");
        super.onDestroy();
        // Removing the view detaches it, which makes the button save its position.
        if (floatButton != null) windowManager.removeView(floatButton);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("LjDebug", "LjFloatButtonService onStart");
        // One button per service: a second start keeps the one on screen.
        if (floatButton == null) showButton();
        return START_STICKY;
    }
    /**
     * Lets the button report a tap to whoever created it, here the service's activity launch.
     */
    public interface ClickListener {
        void onClick();
    }
}
