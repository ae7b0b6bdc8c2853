/*
 * Draggable image view shown as a floating overlay window. Touch events move its WindowManager
 * layout params, and releasing after a drag snaps it to the nearest screen edge. A tap without a
 * drag falls through to onClick, which forwards to the supplied listener. The button's centre is
 * kept in the static cachedX/cachedY, read from PositionStore on first use and written back when
 * the view leaves its window, so a new button starts where the last one stopped. The snap and
 * refresh methods use params, which onLayout or onTouch fill from getLayoutParams(), so the view
 * must already be attached as a window.
 */
package com.seltatra.hide.ui.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.seltatra.hide.util.DisplayUtils;
import com.seltatra.hide.util.PositionStore;
import com.tencent.mmn.R;

public class LjFloatActionButton extends AppCompatImageView implements
    View.OnTouchListener, View.OnClickListener {

    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public int originSize;
    public WindowManager windowManager;
    public WindowManager.LayoutParams params;
    /**
     * -1 means not loaded yet, so getFinalX/getFinalY read PositionStore. Being static, the value
     * is shared by every instance and outlives a single button.
     */
    public static float cachedX = -1;
    public static float cachedY = -1;
    public Context context;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    public LjFloatButtonService.ClickListener clickListener;
    public LjFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LjFloatActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        Point size = DisplayUtils.getScreenSize(context);
        screenWidth = size.x;
        screenHeight = size.y;
        statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        setImageResource(R.mipmap.ic_fab_image);
        setOnTouchListener(this);
        setOnClickListener(this);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
    public LjFloatActionButton(Context context, LjFloatButtonService.ClickListener clickListener) {
        this(context, (AttributeSet) null);
        this.clickListener = clickListener;
    }

    /**
     * Sets the top to screenHeight - originSize so the button's lower side meets the screen
     * bottom, and leaves x as it is.
     */
    private void snapBottom() {
        params.width = originSize;
        params.height = originSize;
        params.y = screenHeight - originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, params);
    }

    private void snapLeft() {
        params.x = 0;
        params.width = params.height = originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, params);
    }

    private void snapRight() {
        params.width = originSize;
        params.height = originSize;
        params.x = screenWidth - originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, params);
    }

    private void snapTop() {
        params.y = statusBarHeight;
        params.width = params.height = originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, params);
    }

    /**
     * Returns the centre x in screen pixels, cast to int, so a stored 12.7 becomes 12.
     */
    public static int getFinalX() {
        if (cachedX < 0)
            cachedX = PositionStore.getX();
        return (int) cachedX;
    }

    public static int getFinalY() {
        if (cachedY < 0)
            cachedY = PositionStore.getY();
        return (int) cachedY;
    }
    public void refreshLayout() {
        params.width = params.height = originSize;
        setImageResource(R.mipmap.ic_fab_image);
        windowManager.updateViewLayout(this, params);
    }

    public int getOriginSize() {
        return originSize;
    }
    /**
     * Picks the closest edge: left is x, right is screenWidth - x, top is y less the status bar,
     * bottom is screenHeight - y. A touch uses the finger's raw point, and null uses the params'
     * top-left corner. Example: width 1080, height 1920, bar 60, x 900, y 500 gives a side minimum
     * of 180 and a vertical minimum of 440, so the side wins, and 900 > 180 picks snapRight.
     */
    public void snapToEdge(MotionEvent event) {
        int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
        float x;
        float y;
        if (event != null) {
            x = event.getRawX();
            y= event.getRawY();
        } else {
            x = params.x;
            y = params.y;
        }

        float top = y - statusBarHeight;
        float bottom = screenHeight - y;

        float right = screenWidth - x;

        // On a tie the side edges win, and within each pair left or top wins.
        if (Math.min(x, right) <= Math.min(top, bottom)) {
            if (x <= right)
                snapLeft();
            else
                snapRight();
        } else {
            if (top <= bottom)
                snapTop();
            else
                snapBottom();
        }
        // Stores the centre, not the corner, and showButton subtracts half the size to get the
        // corner back. Integer division applies, so originSize 107 adds 53.
        cachedX = params.x + originSize / 2;
        cachedY = params.y + originSize / 2;
    }


    @Override
    public void onClick(View view) {
        // Resets size and image before the listener runs.
        this.refreshLayout();
        if (clickListener != null) clickListener.onClick();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs when the service removes the view, persisting the last snapped centre.
        PositionStore.saveX(cachedX);
        PositionStore.saveY(cachedY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stays null until the view is attached through WindowManager, and then layout does
        // nothing more.
        if (params == null)
            params = (WindowManager.LayoutParams) getLayoutParams();
        if (params == null) {
            return;
        }
        Point size = DisplayUtils.getScreenSize(context);
        // Screen width changed (rotation): swap x and y, then snap to the nearest edge again.
        if (screenWidth != size.x) {
            screenWidth = size.x;
            screenHeight =size.y;

            float newX;
            float newY;
            // The old x becomes y and the old y becomes x. snapToEdge(null) then measures from
            // this point and recomputes the cached centre.
            newY = params.x;
            newX = params.y;

            lastX = (int) newX;
            lastY = (int) newY;
            params.x = (int) newX;
            params.y = (int) newY;
            snapToEdge(null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Re-read on each event, so a drag works even if onLayout has not stored params yet.
        params = (WindowManager.LayoutParams) getLayoutParams();
        Rect outRect = new Rect();
        this.getWindowVisibleDisplayFrame(outRect);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Raw screen coordinates are used because view-relative ones shift as the window
                // itself moves.
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = downX;
                lastY = downY;
                break;
            }
            case MotionEvent.ACTION_UP: {
                float mx = Math.abs(event.getRawX() - downX);
                float my = Math.abs(event.getRawY() - downY);
                // Under 10 px on both axes counts as a tap. Returning false lets the view's own
                // touch handling run and fire onClick; for example, a press at (100,100) and
                // release at (105,108) is a tap.
                if (mx < 10.0F && my < 10.0F)
                    return false;
                snapToEdge(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Deltas are taken from the previous event, not the press point, so each move adds
                // only new motion.
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;

                // Compound assignment to an int truncates, so 100 + 3.6 gives 103.
                params.x += dx;
                params.y += dy;

                this.refreshLayout();

                lastX = (int) event.getRawX();
                lastY = (int)event.getRawY();
            }
        }
        // DOWN and MOVE also return false, keeping the view's own click detection active.
        return false;
    }


    /**
     * Must be set before any snap or refresh, since every one of them sizes the window to this
     * value. The service sets it right after construction.
     */
    public void setOriginSize(int originSize) {
        this.originSize = originSize;
    }
}
