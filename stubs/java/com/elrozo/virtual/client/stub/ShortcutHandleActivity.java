package com.elrozo.virtual.client.stub;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;

/**
 * Part of the VirtualCore engine stand-in (not part of this project): the target of a clone's
 * home-screen shortcut. A pinned shortcut carries only persistable extras, so the clone's launch
 * intent travels as a URI; this screen hands it to the host's home screen as an Intent.
 */
public class ShortcutHandleActivity extends Activity {

    public static final String EXTRA_LAUNCH_URI = "_VA_|launch_uri";
    public static final String EXTRA_USER_ID = "_VA_|user_id";
    /** The host's home screen, which opens a clone from these extras. */
    private static final String HOME = "com.zenberia.multispace.MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent launch = Intent.parseUri(getIntent().getStringExtra(EXTRA_LAUNCH_URI), 0);
            startActivity(new Intent().setComponent(new ComponentName(getPackageName(), HOME))
                    .putExtra("from_shortcut", true)
                    .putExtra(Intent.EXTRA_INTENT, launch)
                    .putExtra(Intent.EXTRA_CC, getIntent().getIntExtra(EXTRA_USER_ID, 0)));
        } catch (URISyntaxException | NullPointerException e) {
            // not a clone's shortcut
        }
        finish();
    }
}
