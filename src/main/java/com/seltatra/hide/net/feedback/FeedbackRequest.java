/*
 * Builds a feedback form and its target address when it is constructed, and send posts them
 * through RequestHandler.
 */
package com.seltatra.hide.net.feedback;

import android.content.Context;

import com.seltatra.hide.net.RequestHandler;
import com.seltatra.hide.util.PositionStore;

import okhttp3.FormBody;

/**
 * A user's feedback, posted as a form to the feedback server whose address the setting
 * feedback_url holds (PositionStore.getFeedbackUrl).
 */
public class FeedbackRequest {
    public final String url;
    public final FormBody form;

    public FeedbackRequest(Context context, String userId, String versionName, String model, String systemVersion,
                           String title, String netType, String content, String channel) {
        // The address is read once, here, so changing the setting later does not affect a request
        // that already exists.
        url = PositionStore.getFeedbackUrl();
        form = new FormBody.Builder()
                .add("user_id", userId)
                .add("version", versionName == null ? "" : versionName)
                .add("model", model)
                .add("system_version", systemVersion)
                .add("title", title)
                .add("net", netType)
                .add("content", content)
                .add("channel", channel)
                .build();
    }

    public void send(RequestHandler.Callback callback) {
        // The callback runs on the main thread with the HTTP status and the reply text, or with -1
        // when no reply came.
        RequestHandler.post(url, form, callback);
    }
}
