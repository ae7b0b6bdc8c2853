/*
 * Runs a short-lived activity whose only job is to host one interstitial ad. launch packs a scene,
 * a position id and a source into the intent. onCreate shows a loading layout and looks up the
 * source's handler in AdMgr. If that handler reports an insert ready for the scene, the activity
 * asks it one second later to show the INSERT ad for the position id, then finishes two seconds
 * after that. It finishes at once if any extra is empty, if no handler is found or if no ad is
 * ready, and it also finishes on every pause.
 */
package com.zenberia.multispace.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.zenberia.multispace.R;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.config.WallpaperProvider;
import com.zenberia.multispace.ads.handler.AbstractAdHandler;

public class MainInsertAdHandlerActivity extends AppCompatActivity {
    /**
     * launch writes these three keys and onCreate reads them back; all three values must be
     * non-empty or the activity closes.
     */
    public static final String insertSceneKey = "key_insert_scene";
    public static final String insertSourceKey = "key_insert_source";
    public static final String insertPosIdKey = "key_insert_posid";
    /**
     * This field is assigned in onCreate right after setContentView, so showLoadingView and
     * hideLoadingView must not run before that.
     */
    LinearLayout loadingLayout;

    /**
     * The no-argument Handler binds to the calling thread's looper; here that is the main thread,
     * because the call comes from a runnable posted there.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }


    /**
     * Re-shows the loading layout so it stays visible on top of a newly set background.
     */
    private void refreshLoadingView() {
        showLoadingView();
    }

    /**
     * Does nothing when the content view cannot be found.
     */
    private void setLoadingBackgroundColor() {
        View view = findViewById(android.R.id.content);
        if (view == null) {
            return;
        }
        view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_default_loading_bg, null));
        refreshLoadingView();
    }

    /**
     * Uses the cached wallpaper bitmap only when the provider reports it ready and the bitmap is
     * non-null; both other cases fall back to the plain loading color.
     */
    private void loadInsertBackground() {
        boolean enable = WallpaperProvider.getInstance().wallpaperReady;
        if (enable) {
            Bitmap bitmap = WallpaperProvider.getInstance().getCachedBitmap();
            if (bitmap != null) {
                setBackgroundBitmap(bitmap);
            } else {
                setLoadingBackgroundColor();
            }
        } else {
            setLoadingBackgroundColor();
        }
    }

    public void hideLoadingView() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views created during it use this
        // theme.
        setTheme(R.style.AppTheme_Main);
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_insert_ad_handler);
        loadingLayout = findViewById(R.id.layout_init_loading);
        showLoadingView();
        Intent intent = this.getIntent();
        String scene = intent.getStringExtra(insertSceneKey);
        String posId = intent.getStringExtra(insertPosIdKey);
        String source = intent.getStringExtra(insertSourceKey);
        // TextUtils.isEmpty treats null and "" alike, so a missing extra closes the activity just
        // as an empty one does.
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posId) || TextUtils.isEmpty(source)) {
            finish();
            return;
        }


        // Readiness is checked up front, so the delayed runnable below only runs for a handler
        // that had an ad at this point.
        final AbstractAdHandler adHandler = AdMgr.getInstance().getProvider(source);
        if (adHandler == null || !adHandler.isInsertReady(scene)) {
            finish();
            return;
        }

        // These final copies are what the anonymous runnable below captures.
        final String finalPosId = posId;
        final String finalScene = scene;

        // Whatever show returns is ignored, so the activity always schedules its own close. That
        // makes its life about 1 s plus 2 s at most.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A host that a pause already finished shows nothing.
                if (isFinishing()) return;
                adHandler.getAd(
                        finalPosId,
                        AdConfig.AdType.INSERT,
                        finalScene).show(MainInsertAdHandlerActivity.this);

                finishDelayed();

            }
        }, 1000);
    }

    /**
     * Any pause ends the activity, for example another activity coming to the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }


    /**
     * Starts the activity from the application context rather than an activity.
     */
    static public void launch(String insertScene, String posId, String source) {
        Intent intent = new Intent(SuperBoostApplication.getContext(), MainInsertAdHandlerActivity.class);
        intent.putExtra(insertSceneKey, insertScene);
        intent.putExtra(insertPosIdKey, posId);
        intent.putExtra(insertSourceKey, source);

        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; setFlags
        // also replaces any flags set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getContext().startActivity(intent);
    }

    private void setBackgroundBitmap(Bitmap bitmap) {
        View view = findViewById(android.R.id.content);
        if (view == null) {
            return;
        }
        // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new BitmapDrawable(getResources(), bitmap));
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
        refreshLoadingView();
    }

}
