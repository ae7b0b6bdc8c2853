/*
 * Turns a GridView into a reorderable grid. The owner calls startDrag from its long-press
 * handling. From then on dispatchTouchEvent keeps the rest of that gesture away from the grid: it
 * sends moves to drag, which reports reorder steps, and ends the drag on up or cancel. All
 * callbacks go to one DragMoveListener, which also decides which positions may take part. A
 * non-null dragView is what marks a drag in progress, and dragPos, moving and the down point
 * belong to that drag.
 */
package com.zenberia.multispace.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A grid whose cells can be moved: a long press opens the item (onLongClick); moving the finger
 * then drags the cell, and each cell it passes over is a reorder step; lifting the finger ends the
 * move.
 */
public class DragGridView extends GridView {

    public interface DragMoveListener {
        void onStartMove(View view);

        void onLongClick(View view, int pos, int x, int y);

        void onStopMove(View view);

        void onReorder(int oldPos, int newPos);

        boolean onCanMove(int pos);

        void onForceStop();
    }

    private DragMoveListener listener;
    private View dragView;
    /**
     * Follows the dragged cell's current slot, because it is updated after every reorder step.
     */
    private int dragPos = INVALID_POSITION;
    private boolean moving;
    private float downX;
    private float downY;
    private final int touchSlop;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragMoveListener(DragMoveListener listener) {
        this.listener = listener;
    }

    /** Called on a long press of the cell at pos; the touch that pressed it moves it. */
    public void startDrag(View view, int pos) {
        // With no listener, or a position the listener refuses, no drag starts and the grid keeps
        // handling touches as usual.
        if (listener == null || !listener.onCanMove(pos)) return;
        dragView = view;
        dragPos = pos;
        // A long press with no movement gets onLongClick only; onStartMove and onStopMove need the
        // finger to pass the touch slop.
        moving = false;
        listener.onLongClick(view, pos, (int) downX, (int) downY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded on every gesture, even with no drag, because startDrag comes later in the
            // same gesture and uses this point as the drag origin.
            downX = ev.getX();
            downY = ev.getY();
        }
        if (dragView == null) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                drag(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // the grid ends its own press too
                MotionEvent cancel = MotionEvent.obtain(ev);
                // The grid is sent a cancel and never the up, so it does not see the end of its
                // press as a normal release.
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                endDrag(ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                break;
        }
        // Every event is consumed while dragging, so the grid itself never scrolls during a drag.
        return true;
    }

    private void drag(float x, float y) {
        if (!moving) {
            // Example: with a slop of 24 px, a finger 10 px across and 20 px down from the press
            // is about 22.4 px away, so it is ignored.
            if (Math.hypot(x - downX, y - downY) < touchSlop) return;
            moving = true;
            listener.onStartMove(dragView);
        }
        // the target is the cell under the finger, found before the dragged cell moves over it
        dragView.setTranslationX(0);
        dragView.setTranslationY(0);
        int target = pointToPosition((int) x, (int) y);
        // The offset is measured from the down point, so the cell stays under the finger as it
        // moves.
        dragView.setTranslationX(x - downX);
        dragView.setTranslationY(y - downY);
        // Example: with dragPos 2 and the finger over cell 5, onReorder(2, 5) is called and
        // dragPos becomes 5; later moves still over 5 report nothing.
        if (target != INVALID_POSITION && target != dragPos && listener.onCanMove(target)) {
            listener.onReorder(dragPos, target);
            dragPos = target;
        }
    }

    private void endDrag(boolean cancelled) {
        View view = dragView;
        // Cleared before the callbacks, so nothing that runs after this point sees a drag in
        // progress.
        dragView = null;
        view.setTranslationX(0);
        view.setTranslationY(0);
        // On a cancelled drag that had moved, onForceStop is called and then onStopMove.
        if (cancelled) {
            listener.onForceStop();
        }
        if (moving) {
            listener.onStopMove(view);
        }
    }
}
