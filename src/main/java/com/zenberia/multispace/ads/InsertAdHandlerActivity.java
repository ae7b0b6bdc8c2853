/*
 * Hosts an interstitial in a short-lived activity. launch packs the scene, position id and
 * provider source into an Intent started from the application context. onCreate checks the extras,
 * looks up the provider by source and shows the ad. The activity finishes on any failed step,
 * whenever it pauses, and 4 seconds after a successful show.
 */
package com.zenberia.multispace.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zenberia.multispace.ads.handler.AbstractAdHandler;
import com.zenberia.multispace.application.SuperBoostApplication;

public class InsertAdHandlerActivity extends Activity {
    public static final int INSERT_SOURCE_ONE = 1;
    public static final int INSERT_SOURCE_TWO = 2;
    public static final int INSERT_SOURCE_THREE = 3;

    public static final String EXTRA_SCENE = "key_insert_scene";
    public static final String EXTRA_POS_ID = "key_insert_posid";
    public static final String EXTRA_SOURCE = "key_insert_source";

    public static void launch(String scene, String posId, String source) {
        Intent subScene = new Intent(SuperBoostApplication.getContext(), InsertAdHandlerActivity.class);
        subScene.putExtra(EXTRA_SCENE, scene);
        subScene.putExtra(EXTRA_POS_ID, posId);
        subScene.putExtra(EXTRA_SOURCE, source);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        subScene.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getContext().startActivity(subScene);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String scene = intent.getStringExtra(EXTRA_SCENE);
        String posID = intent.getStringExtra(EXTRA_POS_ID);
        String source = intent.getStringExtra(EXTRA_SOURCE);
        // A missing scene, position id or source ends the activity at once without calling any
        // provider.
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posID) || TextUtils.isEmpty(source)) {
            finish();
            return;
        }
        AbstractAdHandler provider = AdMgr.getInstance().getProvider(source);
        if (provider == null) {
            finish();
            return;
        }
        // source must equal a provider id known to AdMgr, such as "1001"; a false result closes
        // the activity immediately.
        boolean result = provider.getAd(posID, AdConfig.AdType.INSERT, scene).show(InsertAdHandlerActivity.this);
        if (result) {
            scheduleAutoFinish();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, including the user leaving, finishes the activity so it does not stay in the
        // back stack.
        finish();
    }

    private void scheduleAutoFinish() {
        // Created during onCreate on the main thread, so the 4000 ms finish runs on the main
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 4000);
    }
}
