/*
 * Screen for sending a typed feedback message. The submit button starts disabled, and any edit to
 * the text field enables it. A click swaps the button label to the submitting text, disables the
 * button and calls submitFeedback. That method checks the network, builds a FeedbackRequest from
 * device, version, network and channel details, and sends it. The callback shows a toast and
 * finishes on HTTP 200; otherwise it restores the button. The button label doubles as the
 * pending-send flag that the text watcher reads.
 */
package com.seltatra.hide.ui.acitivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.seltatra.hide.LifecycleTracker;
import com.seltatra.hide.net.RequestHandler;
import com.seltatra.hide.net.feedback.FeedbackRequest;
import com.seltatra.hide.util.DisplayUtils;
import com.seltatra.hide.util.LogUtils;
import com.tencent.mmn.R;

import java.net.HttpURLConnection;

public class FeedbackActivity extends AppCompatActivity {
    public static final String TAG = LogUtils.getTag(FeedbackActivity.class);

    /**
     * While this button's label equals text_submitting, the text watcher will not re-enable it, so
     * the label marks a send in progress.
     */
    public Button submitButton;
    public EditText contentEdit;
    public Resources resources;



    /**
     * Restores the submit label and enables the button so the user can retry. It runs for a
     * non-200 result and for an exception while building or sending.
     */
    private void showFailedToast(){
        submitButton.setText(getResources().getString(R.string.text_submit));
        submitButton.setEnabled(true);
        Toast.makeText(this,"send feedback failed",Toast.LENGTH_SHORT).show();
    }

    private void showNoNetworkToast(){
        submitButton.setText(getResources().getString(R.string.text_submit));
        submitButton.setEnabled(true);
        Toast.makeText(this,"send feedback failed,no network",Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaves the button untouched because the success path calls finish() right after.
     */
    private void showSentToast(){
        Toast.makeText(this,"feedback sent",Toast.LENGTH_SHORT).show();
    }



    private void initViews() {
        Toolbar toolbar = findViewById(R.id.feedback_tool_bar);
        setSupportActionBar(toolbar);

        // The toolbar's up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        contentEdit = findViewById(R.id.text_feedback_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit enables submit, even one that empties the field, unless a send is still
                // pending. The content itself is not checked before sending.
                if (!getString(R.string.text_submitting).contentEquals(submitButton.getText())) {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        submitButton = findViewById(R.id.btn_feedback_submit);
        // Starts disabled so nothing can be sent until the field has been edited at least once.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set first because the text watcher compares against it; edits made
                // during the send then leave the button disabled.
                submitButton.setText(getResources().getString(R.string.text_submitting));
                submitButton.setEnabled(false);
               // The title is always an empty string here. The content is sent exactly as typed,
               // even if empty.
               submitFeedback(FeedbackActivity.this,"",contentEdit.getText().toString());
            }
        });

    }

    /**
     * The result is reported only through the callback or the toasts. With no network it returns
     * at once after showNoNetworkToast, which also resets the button.
     */
    public void submitFeedback(Context context,String title,String content) {

        boolean netEnable = DisplayUtils.isNetworkAvailable(context);
        if (netEnable) {
            try {
                // Only TYPE_WIFI yields "wifi"; every other connection type, not just cellular, is
                // reported as "mobile".
                String netType = DisplayUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
                // The channel argument is the chanel string resource with getChannelSuffix
                // appended directly, with no separator.
                FeedbackRequest feedbackRequest = new FeedbackRequest(
                        context,
                        "",
                        DisplayUtils.getVersionName(context),
                        DisplayUtils.getDeviceModel(context),
                        DisplayUtils.getSystemVersion(context),
                        title,
                        netType,
                        content,
                        getResources().getString(R.string.chanel)+DisplayUtils.getChannelSuffix(FeedbackActivity.this));
                feedbackRequest.send(new RequestHandler.Callback() {
                    @Override
                    public void onResult(int code, Object body) {

                        // Only exactly 200 counts as success; a 201 or 204 still goes to
                        // notifyFailed.
                        if(code==HttpURLConnection.HTTP_OK){
                            notifySent(FeedbackActivity.this);
                            finish();
                        }else{
                            notifyFailed(FeedbackActivity.this);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from gathering device details, building the request or calling
                // send ends here and restores the button.
                showFailedToast();
            }
        } else {
            showNoNetworkToast();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged; this screen starts no activity that would need them.
        LogUtils.log(TAG,requestCode+" "+resultCode+" "+data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with LifecycleTracker is paired: attach here and detach in onDestroy, with
        // onResumed and onPaused reported in between.
        LifecycleTracker.getInstance().attach(this);
        setContentView(R.layout.activity_feedback);
        resources = getResources();
        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleTracker.getInstance().detach(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item returns true and so counts as handled, but only home closes the screen.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LifecycleTracker.getInstance().onPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleTracker.getInstance().onResumed(this);
    }
    /**
     * These static accessors let code outside the activity reach its views; the send callback uses
     * notifySent and notifyFailed the same way.
     */
    public static Button getSubmitButton(FeedbackActivity feedbackActivity){
        return feedbackActivity.submitButton;
    }

    public static EditText getFeedbackContent(FeedbackActivity feedbackActivity) {
        return feedbackActivity.contentEdit;
    }

    public static void notifySent(FeedbackActivity feedbackActivity){
        feedbackActivity.showSentToast();
    }
    public static void notifyFailed(FeedbackActivity feedbackActivity){
        feedbackActivity.showFailedToast();
    }
}
