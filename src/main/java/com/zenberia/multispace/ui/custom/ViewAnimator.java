package com.zenberia.multispace.ui.custom;

import IIIIIlI1IIIl1.IIIIIlI1IIIl1.lIIIl11ll11.IIIIIlI1IIIl1_2;
import IIIIIlI1IIIl1.IIIIIlI1IIIl1.lIIIl11ll11.lIIIl11ll11;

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
        public void onAnimationStart(lIIIl11ll11 animation);

        /**
         * @param animation The ending animation
         */
        public void onAnimationEnd(lIIIl11ll11 animation);

        /**
         * @param animation The canceled animation
         */
        public void onAnimationCancel(lIIIl11ll11 animation);

        /**
         * @param animation The repeating animation
         */
        public void onAnimationRepeat(lIIIl11ll11 animation);
    }

    /**
     * Created once per ViewAnimator and reused by every start; subclasses configure it in
     * applyAnimation.
     */
    protected IIIIIlI1IIIl1_2 animator = new IIIIIlI1IIIl1_2();
    /**
     * Used when setDuration is never called.
     */
    protected long duration = 200L;
    private long startDelay;
    private Interpolator interpolator;
    private AnimationListener listener;

    /**
     * Sets three values to 1f and five to 0f, so every run starts from the same baseline whatever
     * earlier runs left behind.
     */
    public static void resetView(View view) {
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.lIIIl11ll11(view, 1f);
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.lIlIlIIllI(view, 1f);
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.ll11II1lIIllI(view, 1f);
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.IIlllI1lI1ll1(view, 0f);
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.ll1111llllI1l(view, 0f);
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.IIIIIlI1IIIl1(view, 0f);
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.II1lllI1ll(view, 0f);
        IIIIIlI1IIIl1.IIIIIlI1IIIl1.Il1llll111.lIIIl11ll11.lIII1I1lIII1I(view, 0f);
    }

    /**
     * will reset the view and start the animation
     *
     * @param view the target View
     */
    protected void startAnimation(final View view) {
        resetView(view);

        // This runs after resetView, so values a subclass puts on the view here are not
        // overwritten.
        applyAnimation(view);

        // Applied after applyAnimation, so this duration replaces any duration the subclass set on
        // the animator.
        animator.lIIIl11ll11(duration);

        if (interpolator != null) {
            animator.lIIIl11ll11(interpolator);
        }

        // A zero or negative delay is skipped and leaves the animator's own delay unchanged.
        if (startDelay > 0) {
            animator.IlIl1I111IIII(startDelay);
        }

        // Events are forwarded only if a listener was set before this start. If none was set then,
        // a later setListener does not attach to this run.
        if (listener != null) {
            animator.lIIIl11ll11(new lIIIl11ll11.lIIIl11ll11_2() {
                @Override
                public void IIIIIlI1IIIl1(lIIIl11ll11 animation) {
                    ViewAnimator.this.listener.onAnimationStart(animation);
                }

                @Override
                public void Il1llll111(lIIIl11ll11 animation) {
                    ViewAnimator.this.listener.onAnimationEnd(animation);
                }

                @Override
                public void IlIl1I111IIII(lIIIl11ll11 animation) {
                    ViewAnimator.this.listener.onAnimationCancel(animation);
                }

                @Override
                public void lIIIl11ll11(lIIIl11ll11 animation) {
                    ViewAnimator.this.listener.onAnimationRepeat(animation);
                }
            });
        }

        animator.lIIIl11ll11(view);
        // Starts last, after target and all settings are in place.
        animator.IlIII1l1I1lI();
    }

    /**
     * apply the animation after resetting the view
     *
     * @param view the target View
     */
    public abstract void applyAnimation(View view);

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
