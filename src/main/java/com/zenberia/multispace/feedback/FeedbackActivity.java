/*
 * Screen where the user writes feedback and a contact. After validation it hands the text to
 * FeedbackRepository: directly when there is exactly one channel, otherwise through a chooser
 * dialog whose choice returns in onChannelSelected. The text and contact are stored in static
 * fields that onChannelSelected reads later. Back asks for confirmation while unsent text remains.
 * The saved contact is prefilled from AppPrefs, and a link opens a Facebook page in the app when
 * installed or in a browser otherwise.
 */
package com.zenberia.multispace.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberia.framework.utils.AsyncHelper;
import com.zenberia.framework.utils.NetworkUtil;
import com.zenberia.multispace.R;
import com.zenberia.multispace.application.SuperBoostApplication;
import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.util.inject.InjectView;
import com.zenberia.multispace.util.inject.ViewInjector;
import com.zenberia.multispace.util.statistics.StatisticsManager;

import java.util.List;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener, ChannelChooserDialog.OnChannelSelectedListener {
    @InjectView(R.id.editor)
    EditText editor;

    @InjectView(R.id.editor_contact)
    EditText contactEditor;

    @InjectView(R.id.iv_circle)
    ImageView circleIcon;

    @InjectView(R.id.btn_send)
    Button sendButton;

    @InjectView(R.id.nav_back)
    View navBack;

    @InjectView(R.id.ll_sending_tips)
    View sendingTips;

    @InjectView(R.id.tv_facebook_join)
    TextView facebookJoin;

    /**
     * Static, so the values outlive this instance; onChannelSelected sends whatever text last
     * passed validation.
     */
    private static String feedbackText;
    private static String contact;
    /**
     * Set once validation passes; after that, back exits without a prompt.
     */
    private boolean feedbackSent;
    private ChannelChooserDialog chooserDialog;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application context
     * rather than an activity.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(SuperBoostApplication.getInstance(), FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * With no channels the screen closes without sending. With one channel the text is sent
     * directly and the screen stays open. With several, the chooser is toggled.
     */
    private void sendToChannel() {
        List<FeedbackChannel> channels = FeedbackRepository.getInstance().getChannels();
        if (channels == null || channels.size() == 0) {
            finish();
            return;
        }
        if (channels.size() == 1) {
            FeedbackRepository.getInstance().send(channels.get(0), feedbackText);
        } else {
            showChooser();
        }
    }

    /**
     * Creates the dialog once and reuses it; calling again while it is showing dismisses it
     * instead.
     */
    private void showChooser() {
        if (chooserDialog == null) {
            chooserDialog = new ChannelChooserDialog(this);
            chooserDialog.setOnChannelSelectedListener(this);
        }
        if (chooserDialog.isShowing()) {
            chooserDialog.dismiss();
        } else {
            chooserDialog.show();
        }
    }

    /**
     * Hides the soft keyboard on each finish() call, including the back, confirm and success
     * paths.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Views must be injected before initViews, which dereferences them.
        ViewInjector.injectViews(this);
        initViews();
    }

    private void initViews() {
        // Appends the app name, coloured and underlined, after the invitation text and renders the
        // markup through Html.fromHtml.
        String facebook = getString(R.string.feedback_gz_facebook) + "<font color='#19affe'>" + " <u>" +  getString(R.string.app_name) + "</u></font>";
        facebookJoin.setText(Html.fromHtml(facebook));

        navBack.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        facebookJoin.setOnClickListener(this);
        // This local shadows the static contact field; only the saved preference is prefilled
        // here.
        String contact = AppPrefs.getFeedbackContact();
        if (!TextUtils.isEmpty(contact)) {
            contactEditor.setText(contact);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.nav_back:
                onBackPressed();
                break;
            case R.id.btn_send:
                sendFeedback();
                break;
            case R.id.tv_facebook_join:
                openFacebookPage(FeedbackActivity.this);
                break;
        }
    }

    /**
     * Checks in order: network, empty text, fewer than 20 characters, more than 1000. Each failure
     * shows a toast and returns. Lengths count the trimmed text, so a 12-character message reports
     * 8 missing.
     */
    void sendFeedback() {
        if (!NetworkUtil.isNetworkAvailable()) {
            Toast.makeText(FeedbackActivity.this, getString(R.string.network_send_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String message = editor.getText().toString().trim();
        String contactText = contactEditor.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(FeedbackActivity.this, getString(R.string.empty_feedback), Toast.LENGTH_SHORT).show();
            return;
        }
        if (message.length() < 20) {
            int lack = 20 - message.length();
            Toast.makeText(FeedbackActivity.this, String.format(getString(R.string.feedback_lack_words), lack), Toast.LENGTH_SHORT).show();
            return;
        }
        if (message.length() > 1000) {
            Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_limit_words), Toast.LENGTH_SHORT).show();
            return;
        }

        feedbackSent = true;
        feedbackText = message;
        contact = contactText;
        // The contact is saved before sending, whatever the send's outcome.
        AppPrefs.setFeedbackContact(contactText);
        hideKeyboard();
        sendToChannel();
    }

    /**
     * Success means a non-null result that has an "errno" key, whatever its value. Success shows a
     * toast and closes the screen; anything else clears the stored text and keeps the screen open.
     * Nothing happens while the activity is finishing.
     */
    AsyncHelper.Callback<JSONObject, Void> sendCallback = new AsyncHelper.Callback<JSONObject, Void>() {
        @Override
        public Void call(JSONObject result) {
            if (!isFinishing()) {
                hideSendingTips();
                boolean sendSuccess = result != null && result.has("errno");
                if (sendSuccess) {
                    Toast.makeText(SuperBoostApplication.getInstance(), getString(R.string.feedback_suc), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    feedbackText = "";
                    Toast.makeText(SuperBoostApplication.getInstance(), getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
                }
            }
            return null;
        }
    };

    @Override
    public void onBackPressed() {
        String message = editor.getText().toString().trim();
        // Exits at once when feedback was sent or the editor is empty. Otherwise it asks for
        // confirmation, and the negative button only closes the dialog.
        if (feedbackSent || TextUtils.isEmpty(message)) {
            finish();
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(R.string.feedback_exit_prompt_msg).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous callback holds a reference to this activity; clearing the field releases
        // it.
        sendCallback = null;
    }

    /**
     * Null checks let this run before the views exist; onResume calls it so the sending tip is
     * hidden whenever the screen returns.
     */
    private void hideSendingTips() {
        if (circleIcon != null) {
            circleIcon.clearAnimation();
        }

        if (sendingTips != null) {
            sendingTips.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through onBackPressed so the same confirmation applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSendingTips();
    }

    @Override
    public void onChannelSelected(FeedbackChannel channel) {
        // A null channel sends nothing.
        if (channel == null) {
            return;
        }
        FeedbackRepository.getInstance().send(channel, feedbackText);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes a showing chooser whenever the screen stops.
        dismissChooser();
    }

    private void dismissChooser() {
        Dialog dialog = chooserDialog;
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }
        chooserDialog.dismiss();
    }

    private void showSendingTips() {
        sendingTips.setVisibility(View.VISIBLE);
        // Spins the icon about its centre at one turn per second, linearly and without end, until
        // hideSendingTips clears the animation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        circleIcon.startAnimation(rotateAnimation);
    }

    public static void openFacebookPage(Context context) {
        // Records the click before trying either target.
        StatisticsManager.getInstance().sendStatistics("FEEDBACK", "gz_feedback_click", false);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        try {
            // Prefer the Facebook app when it is installed, otherwise fall back to the browser
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            // Reached only when getPackageInfo did not throw, that is, when the package is
            // installed.
            intent.setData(Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setData(Uri.parse("https://www.facebook.com/examplepage/"));
            context.startActivity(intent);
        }
    }
}
