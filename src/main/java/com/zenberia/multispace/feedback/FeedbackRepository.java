/*
 * Finds the apps that handle mailto: links and sends feedback through the one chosen. The
 * application context is used both for the query and for starting the mail app.
 */
package com.zenberia.multispace.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.zenberia.multispace.R;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.config.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/** Feedback goes out as a mail through one of the phone's mail apps. */
public class FeedbackRepository {

    private static final FeedbackRepository instance = new FeedbackRepository();

    public static FeedbackRepository getInstance() {
        return instance;
    }

    public List<FeedbackChannel> getChannels() {
        PackageManager pm = SuperBoostApplication.getContext().getPackageManager();
        List<FeedbackChannel> channels = new ArrayList<>();
        // A mailto: link with no address matches mail apps only; an app with several such
        // activities appears once per activity.
        for (ResolveInfo info : pm.queryIntentActivities(mailIntent(), 0)) {
            channels.add(new FeedbackChannel(info.activityInfo.packageName, info.loadLabel(pm)));
        }
        return channels;
    }

    /** The mail carries the text and the contact that the form saved. */
    public void send(FeedbackChannel channel, String text) {
        Context context = SuperBoostApplication.getContext();
        String contact = AppPrefs.getFeedbackContact();
        // setPackage limits the intent to the chosen app, so no system chooser opens. When a
        // contact is saved, it follows the text after a blank line: text "Crash" with contact "me"
        // becomes "Crash", a blank line, then "me".
        Intent intent = mailIntent().setPackage(channel.packageName)
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(contact) ? text : text + "\n\n" + contact)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context
        // rather than an Activity.
        context.startActivity(intent);
    }

    private static Intent mailIntent() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    }
}
