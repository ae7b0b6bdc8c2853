/*
 * Runs a property animation on a View through one AnimatorSet that subclasses fill in
 * applyAnimation. animate calls startAnimation, which resets the view to neutral transforms, lets
 * the subclass add its animations, then applies the stored duration, interpolator, start delay and
 * listener before targeting the view and starting. The fluent setters only store values, so they
 * must be called before animate for the next run to use them. NineOldAndroids supplies the
 * animator and ViewHelper classes.
 */
package com.zenberia.multispace.ui.custom;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * <p>Animates a View</p>
 */
public abstract class ViewAnimator {
    /**
     * an interface that notifies about the animation's progress
     */
    public interface AnimationListener {
        /**
         * @param animation The started animation
         */
        public void onAnimationStart(Animator animation);

        /**
         * @param animation The ending animation
         */
        public void onAnimationEnd(Animator animation);

        /**
         * @param animation The canceled animation
         */
        public void onAnimationCancel(Animator animation);

        /**
         * @param animation The repeating animation
         */
        public void onAnimationRepeat(Animator animation);
    }

    /**
     * Shared set that subclasses populate in applyAnimation; the same instance is reused on every
     * animate call.
     */
    protected AnimatorSet animator = new AnimatorSet();
    /**
     * Default 200 ms, applied to the whole set, which gives every child animation this duration.
     */
    protected long duration = 200L;
    /**
     * Zero by default; only positive values are applied, so zero or a negative value leaves the
     * set's delay as it was.
     */
    private long startDelay;
    private Interpolator interpolator;
    private AnimationListener listener;

    /**
     * Restores full opacity, unit scale and zero translation and rotation on each axis, so each
     * run starts from the same state whatever an earlier animation left.
     */
    public static void resetView(View view) {
        ViewHelper.setAlpha(view, 1f);
        ViewHelper.setScaleX(view, 1f);
        ViewHelper.setScaleY(view, 1f);
        ViewHelper.setTranslationX(view, 0f);
        ViewHelper.setTranslationY(view, 0f);
        ViewHelper.setRotation(view, 0f);
        ViewHelper.setRotationY(view, 0f);
        ViewHelper.setRotationX(view, 0f);
    }

    /**
     * will reset the view and start the animation
     *
     * @param view the target View
     */
    protected void startAnimation(final View view) {
        resetView(view);

        applyAnimation(view);

        // Set after applyAnimation so the duration reaches the child animations the subclass has
        // just added.
        animator.setDuration(duration);

        // A null interpolator keeps whatever the set already uses.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }

        if (startDelay > 0) {
            animator.setStartDelay(startDelay);
        }

        if (listener != null) {
            // Wrapper forwards each of the four NineOldAndroids callbacks one to one to the stored
            // AnimationListener.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ViewAnimator.this.listener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewAnimator.this.listener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    ViewAnimator.this.listener.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    ViewAnimator.this.listener.onAnimationRepeat(animation);
                }
            });
        }

        // The target is set after all animations are added so it reaches every child animation
        // before start.
        animator.setTarget(view);
        animator.start();
    }

    /**
     * apply the animation after resetting the view
     *
     * @param view the target View
     */
    public abstract void applyAnimation(View view);

    /**
     * Setters return this for chaining, e.g. setDuration(300).setStartDelay(100).animate(view).
     */
    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public void animate(final View view) {
        startAnimation(view);
    }

}
