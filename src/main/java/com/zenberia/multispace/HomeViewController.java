/*
 * Manages the home screen views for MainActivity, sending view clicks back to it as integer action
 * tags through onClick and handleMenuAction. initViews binds the loading views and creates the
 * handler that release needs. initMainContent inflates the main layout and buttons, and setupGrid,
 * setContentAlpha and TipPositioner rely on the grid it finds. The open-tips overlay and the
 * add-flag guide are inflated from ViewStubs on first use, and a Handler loop replays the
 * remove-ads shake every two seconds. release cancels pending work and drops the activity, so
 * methods that reach the activity or the handler fail after it.
 */
package com.zenberia.multispace;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberia.multispace.config.AppPrefs;
import com.zenberia.multispace.subscription.AdManager;
import com.zenberia.multispace.ui.activity.FreeTrialActivity;
import com.zenberia.multispace.ui.adapter.AppGridAdapter;
import com.zenberia.multispace.ui.custom.AnimFrameLayout;
import com.zenberia.multispace.ui.widget.DragGridView;
import com.zenberia.multispace.ui.widget.ItemMenuListener;
import com.zenberia.multispace.ui.widget.LauncherItemView;

import java.lang.ref.WeakReference;

public class HomeViewController implements View.OnClickListener {

    /**
     * Action codes carried as Integer view tags and passed by onClick to
     * MainActivity.handleMenuAction; initMainContent gives the menu, more, add and remove-ads
     * buttons theirs.
     */
    public static final int ACTION_MENU = 9;
    public static final int ACTION_MORE = 1;
    public static final int ACTION_SETTINGS = 2;
    public static final int ACTION_RENAME = 3;
    public static final int ACTION_SHARE = 4;
    public static final int ACTION_HELP = 5;
    public static final int ACTION_TOOLS = 6;

    public static final int ACTION_REMOVE_ADS = 7;
    public static final int ACTION_ADD = 8;

    /**
     * The what-code of the delayed message that replays the remove-ads shake, and the gap before
     * each replay.
     */
    private static final int MSG_ANIMATION_RESTART = 1;
    private static final int RESTART_DELAY_MS = 2000;
    /**
     * Screen positions of the guide's arrow and bottom panel before translation, captured by
     * TipPositioner while the x value is 0 and reused afterwards.
     */
    int[] topGuideLocation = new int[2];
    /** The guide placement posted to the grid, taken back on release. */
    private TipPositioner tipPositioner;
    int[] bottomGuideLocation = new int[2];
    /**
     * Null until initMainContent inflates the main layout; setupGrid, setContentAlpha and
     * TipPositioner dereference it.
     */
    DragGridView gridView;
    ImageView menuButton;
    AnimFrameLayout rootFrame;
    ImageView circleImage;
    TextView openTipsText;
    View openTipsLayout;
    View mainContent;
    RelativeLayout bottomBar;
    RelativeLayout topTitleLayout;
    /**
     * Cleared by release; after that, methods that call into it, such as the show*Tip ones, throw
     * NullPointerException.
     */
    MainActivity activity;
    ImageView loadingImage;
    LinearLayout statusLayout;
    ImageView moreDotsButton;
    ImageView dotsImage;
    ImageView removeAdsButton;
    ImageView addButton;

    LinearLayout initLoadingLayout;

    View addFlagGuideTips;
    View addFlagGuideTop;
    View addFlagGuideBottom;
    /**
     * Created in initViews and cleared in release; the shake listener checks it for null before
     * scheduling a replay.
     */
    private ResumeHandler handler;
    /**
     * Created on the first showPopup and reused after that; its dismiss listener restores the
     * dimmed content.
     */
    private ItemMenuListener popup;

    /**
     * findViewById finds a stub only until it is inflated, because inflation replaces the stub in
     * the layout, so a non-null result marks the first use.
     */
    ViewStub addFlagGuideStub;
    ViewStub openTipsStub;
    ViewStub extraStub;

    ViewStub mainContentStub;

    public HomeViewController(MainActivity activity) {
        this.activity = activity;
    }

    private void inflateOpenTips() {
        openTipsStub = (ViewStub) activity.findViewById(R.id.viewstub_open_tips);
        // Later calls find no stub and reuse the views captured on the first inflation.
        if (openTipsStub != null) {
            openTipsStub.inflate();
            openTipsLayout = activity.findViewById(R.id.ll_open_tips);
            circleImage = (ImageView) activity.findViewById(R.id.iv_circle);
            openTipsText = (TextView) activity.findViewById(R.id.tv_open_tips);
        }
        // Every show*Tip comes through here: the spinner that a failed start hid shows again.
        circleImage.setVisibility(View.VISIBLE);
    }

    private void inflateAddFlagGuide() {
        addFlagGuideStub = (ViewStub) activity.findViewById(R.id.viewstub_add_flag_guide_tips);
        // Uses the same first-use test as inflateOpenTips; later calls keep the earlier
        // references.
        if (addFlagGuideStub != null) {
            addFlagGuideStub.inflate();
            addFlagGuideTop = activity.findViewById(R.id.iv_addflag_guide_top);
            addFlagGuideBottom = activity.findViewById(R.id.rl_addflag_guide_bottom);
            addFlagGuideTips = activity.findViewById(R.id.rl_add_flag_guide_tips);
        }
    }

    public void hideOpenTips() {
        // The null checks let this run before any tip has been shown. Clearing the animation lets
        // the next show*Tip start a fresh spin, since those methods start one only when none is
        // attached.
        if (circleImage != null) {
            circleImage.clearAnimation();
        }
        if (openTipsLayout != null) {
            openTipsLayout.setVisibility(View.GONE);
        }
    }

    public void hideAddFlagGuideIfShown() {
        if (addFlagGuideTips == null) {
            return;
        }
        // While the guide is showing, this re-posts its placement through onTipsHidden instead of
        // hiding it.
        if (addFlagGuideTips.getVisibility() == View.VISIBLE) {
            onTipsHidden();
        }
    }

    /**
     * Once the first-open tips are gone, the add-flag guide points at the last cell until it is
     * tapped away; a list update while it shows moves it to the new last cell.
     */
    public void onTipsHidden() {
        // dismissAddFlagGuide marks the pref checked here.
        if (AppPrefs.isFirstOpenShowAddFlag()) return;
        inflateAddFlagGuide();
        // Posting runs the placement later on the UI thread rather than inside this call; the
        // field keeps the runnable so release can cancel it.
        if (addFlagGuideTips != null && gridView != null) gridView.post(tipPositioner = new TipPositioner(this));
    }

    public void hideLoading() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    public void hideInitLoading() {
        initLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Unlike the tip methods, this starts a new spin on every call and replaces any running one;
     * loadingImage is bound in initViews.
     */
    public void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.loading);
        loadingImage.startAnimation(createSpinAnimation());
    }

    public void showInitLoading() {
        initLoadingLayout.setVisibility(View.VISIBLE);
    }

    public void showBottomBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored; the tags are the ACTION_* values set in
        // initMainContent.
        if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
            return;
        }

        int action = (Integer) v.getTag();
        activity.handleMenuAction(action);
    }

    public void release() {
        // tipPositioner is set only after posting to a non-null grid, so gridView is non-null
        // here. handler must be non-null, so initViews must have run first.
        if (tipPositioner != null) gridView.removeCallbacks(tipPositioner);
        // Dropping pending replays and then nulling handler ends the shake loop: a shake that is
        // already running sees null in onAnimationEnd and schedules nothing.
        handler.removeMessages(MSG_ANIMATION_RESTART);
        handler = null;
        activity = null;
    }

    public void hideBottomBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from the click listener TipPositioner installs on the guide, so the guide is already
     * inflated when this is called.
     */
    public void dismissAddFlagGuide() {
        addFlagGuideTips.setVisibility(View.GONE);
        AppPrefs.markFirstOpenShowAddFlag();
        FreeTrialActivity.isFreeTrialEnabled(true);
    }

    public void setRemoveAdsVisibility(int visibility) {
        if (removeAdsButton == null) {
            return;
        }
        // Returning on an unchanged visibility keeps a second VISIBLE call from starting another
        // shake over the running one.
        if (removeAdsButton.getVisibility() == visibility) {
            return;
        }
        removeAdsButton.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            shakeRemoveAds();
        } else {
            removeAdsButton.clearAnimation();
        }
    }

    /**
     * Does nothing once the stub has been inflated. The remove-ads button is shown only when the
     * user is neither VIP nor subscribed.
     */
    public void initMainContent() {
        mainContentStub = (ViewStub) activity.findViewById(R.id.viewstub_main_content);
        if (mainContentStub != null) {
            mainContentStub.inflate();
            topTitleLayout = (RelativeLayout) activity.findViewById(R.id.rl_top_title);
            mainContent = activity.findViewById(R.id.ll_main_content);
            gridView = (DragGridView) activity.findViewById(R.id.drag_grid_view);
            moreDotsButton = (ImageView) activity.findViewById(R.id.dots_more);
            removeAdsButton = (ImageView) activity.findViewById(R.id.iv_remove_ads);
            removeAdsButton.setTag(ACTION_REMOVE_ADS);
            removeAdsButton.setOnClickListener(this);
            // If initViews has not run yet, handler is null and the shake plays once without being
            // replayed.
            if (!AdManager.getInstance().isVip() && !AdManager.getInstance().isSubscribed()) {
                setRemoveAdsVisibility(View.VISIBLE);
            }
            moreDotsButton.setTag(ACTION_MORE);
            moreDotsButton.setOnClickListener(this);

            addButton = (ImageView) activity.findViewById(R.id.iv_add);
            addButton.setTag(ACTION_ADD);
            addButton.setOnClickListener(this);
            addButton.setVisibility(View.VISIBLE);

            menuButton = (ImageView) activity.findViewById(R.id.iv_menu);
            menuButton.setTag(ACTION_MENU);
            menuButton.setOnClickListener(this);
            menuButton.setVisibility(View.VISIBLE);
        }
    }

    public void initViews(Bundle savedState) {
        rootFrame = (AnimFrameLayout) activity.findViewById(R.id.frame_root);
        loadingImage = (ImageView) activity.findViewById(R.id.iv_loading);
        initLoadingLayout = (LinearLayout) activity.findViewById(R.id.layout_init_loading);
        // The handler binds to the Looper of the calling thread, which then delivers the shake
        // replays.
        handler = new ResumeHandler(this);
    }

    public void showUpdateTip(String version) {
        inflateOpenTips();
        openTipsLayout.setVisibility(View.VISIBLE);
        String update = String.format(activity.getString(R.string.update_app), version);
        openTipsText.setText(update);
        // Starting the spin only when no animation is attached keeps repeated calls from resetting
        // the rotation.
        if (circleImage.getAnimation() == null) {
            circleImage.startAnimation(createSpinAnimation());
        }
    }

    public void showStartTip(String displayName) {
        inflateOpenTips();
        openTipsLayout.setVisibility(View.VISIBLE);
        openTipsText.setText(String.format(activity.getString(R.string.app_start), displayName));
        if (circleImage.getAnimation() == null) {
            circleImage.startAnimation(createSpinAnimation());
        }
    }

    public void setMainContentVisibility(int visibility) {
        mainContent.setVisibility(visibility);
    }

    public void onResumeAction() {
    }

    public void showInstallingTip(String displayName) {
        inflateOpenTips();
        openTipsLayout.setVisibility(View.VISIBLE);
        String install = String.format(activity.getString(R.string.app_installing), displayName);
        openTipsText.setText(install);
        if (circleImage.getAnimation() == null) {
            circleImage.startAnimation(createSpinAnimation());
        }
    }

    /**
     * One full turn about the centre every 1000 ms at constant speed, repeating until cleared;
     * each call builds a new instance.
     */
    public Animation createSpinAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    public void showUpdateProgressTip(String version, String progress) {
        inflateOpenTips();
        openTipsLayout.setVisibility(View.VISIBLE);
        String update = String.format(activity.getString(R.string.update_app), version);
        String progressText = "";

        // TextUtils.isEmpty treats null as empty; e.g. progress "45" appends " 45%" to the update
        // line, while null or "" appends nothing.
        if (!TextUtils.isEmpty(progress)) {
            progressText += (" ");
            progressText += progress;
            progressText += "%";
        }
        openTipsText.setText(update + progressText);
        if (circleImage.getAnimation() == null) {
            circleImage.startAnimation(createSpinAnimation());
        }
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Hides only the spinner, until the next show*Tip; the tip layout and its text stay on screen.
     * openTipsText comes from an earlier show*Tip call.
     */
    public void showStartFailedTip(String displayName) {
        if (circleImage != null) {
            circleImage.clearAnimation();
            circleImage.setVisibility(View.GONE);
        }
        String installFailed = String.format(activity.getString(R.string.app_start_failed), displayName);
        openTipsText.setText(installFailed);
    }

    public void setupGrid(AppGridAdapter adapter, DragGridView.DragMoveListener listener, AdapterView.OnItemClickListener itemClickListener) {
        // The adapter also serves as the long-click listener; all four calls need the gridView
        // found by initMainContent.
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(adapter);
        gridView.setDragMoveListener(listener);
        gridView.setOnItemClickListener(itemClickListener);
    }

    public void onPostLoad() {
    }

    public void showPopup(View itemView, int x, int y, int position, ItemMenuListener.PopupCallback callback) {
        if (itemView == null || !(itemView instanceof LauncherItemView)) {
            return;
        }
        LauncherItemView launcherItemView = (LauncherItemView) itemView;
        // The popup and its dismiss listener are set up once. The content view is measured once,
        // at the popup's own width and height, before the first position is calculated.
        if (popup == null) {
            popup = new ItemMenuListener(activity);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Passing null skips no child, so every cell, including the pressed one,
                    // returns to full opacity.
                    setContentAlpha(1f, null);
                    popup.cleanup();
                }
            });
            View contentView = popup.getContentView();
            contentView.measure(ItemMenuListener.measureSpec(popup.getWidth()), ItemMenuListener.measureSpec(popup.getHeight()));
        }
        // The position, animation style, item index and callback are all set before
        // showAsDropDown, so the popup opens with the values for this press.
        ItemMenuListener.PopupPosition popupPosition = popup.calculatePosition(x, y, launcherItemView);
        popup.setAnimationStyle(popupPosition.animationStyle);
        popup.setItemIndex(position);
        popup.setCallback(callback);
        // Everything except the pressed item drops to half opacity while the menu is open.
        setContentAlpha(0.5f, launcherItemView);
        popup.showAsDropDown(launcherItemView, popupPosition.xOffset, popupPosition.yOffset);
    }

    public void setContentAlpha(float alpha, LauncherItemView launcherItemView) {
        if (gridView.getChildCount() > 0) {
            // Only the cells currently laid out as children are changed.
            for (int i = 0; i < gridView.getChildCount(); i++) {
                View child = gridView.getChildAt(i);
                if (child == launcherItemView) continue;
                child.setAlpha(alpha);
            }
        }
        if (topTitleLayout != null) {
            topTitleLayout.setAlpha(alpha);
        }

        if (bottomBar != null) {
            bottomBar.setAlpha(alpha);
            // Below full opacity the dots animation stops; at 1 startDotsAnimation builds a new
            // one.
            if (alpha < 1f) {
                dotsImage.clearAnimation();
            } else {
                startDotsAnimation();
            }
        }
    }

    private void shakeRemoveAds() {
        if (removeAdsButton == null) {
            return;
        }
        // Swings between -15 and 15 degrees about the centre, 50 ms per pass. A repeat count of 5
        // in REVERSE gives six passes, about 300 ms, before onAnimationEnd schedules a replay 2000
        // ms later, so one cycle takes about 2.3 s.
        RotateAnimation animation = new RotateAnimation(-15f, 15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(50);
        animation.setRepeatCount(5);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MSG_ANIMATION_RESTART, RESTART_DELAY_MS);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        removeAdsButton.startAnimation(animation);
    }

    private void startDotsAnimation() {
        if (dotsImage == null) {
            return;
        }
        // Pivots near the top, at 10% of the height, sweeping from -25 to 25 degrees in 1000 ms
        // and back again, so one cycle takes 2 s; it repeats until cleared.
        RotateAnimation animation = new RotateAnimation(-25f, 25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.1f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        dotsImage.startAnimation(animation);
    }

    /**
     * Static, with a weak reference, so delayed replay messages do not keep the controller
     * reachable; once the controller is collected, messages do nothing.
     */
    private static class ResumeHandler extends Handler {

        private WeakReference<HomeViewController> activityRef;

        public ResumeHandler(HomeViewController controller) {
            super();
            this.activityRef = new WeakReference<HomeViewController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ANIMATION_RESTART:
                    activityRef.get().shakeRemoveAds();
                    break;
            }

        }
    }
}
