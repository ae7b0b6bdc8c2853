/*
 * Opens store pages for a package.
 */
package com.zenberia.multispace.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentHelper {

    /** Opens the store page of pkg, or its web page when no store app is there. */
    public static void startInstall(Context context, String pkg, String referrer) {
        // Only the referrer is URL-encoded. Example: pkg "com.a" with referrer "home page" gives
        // "details?id=com.a&referrer=home%20page".
        String query = "details?id=" + pkg + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + Uri.encode(referrer));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reuses the same intent and flags and only swaps the data to the web URL with the
            // same query.
            context.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }
}
