/*
 * Opens a group invite link in the QQ client through a view intent.
 */
package com.seltatra.hide.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mmn.R;

public final class ContactUtils {
    private ContactUtils() {
    }

    /**
     * Opens QQ on the group whose join key is given; tells the user when QQ is not installed.
     */
    public static void openQqGroup(Context context, String key) {
        // The key is appended unencoded at the end of a query that is already percent-encoded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.qq_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
