/*
 * Base frame that inflates its body from a layout resource, picked by the fromLayout attribute or
 * else by the subclass default, and reroutes every other child added through addView into a
 * container inside that body. init runs from the constructors, so subclass overrides run before
 * subclass field initializers and constructor bodies, and they must call super.init first because
 * the inflated views only exist afterwards. The addView overloads compare against innerView to
 * tell the body apart from children added later, such as those declared in XML.
 */
package com.seltatra.commons.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seltatra.commons.R;
import com.seltatra.hide.util.LogUtils;

/**
 * 能够从 fromLayout 属性指定 layout 文件, inflate 出相应的 view
 */
public abstract class FromLayoutFileLayout extends FrameLayout {

    public static final String logTag = LogUtils.getTag(FromLayoutFileLayout.class);

    public View innerView;

    public ViewGroup childrenContainer;

    public FromLayoutFileLayout (@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FromLayoutFileLayout (
            @NonNull
            Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 返回默认的 layout 文件的 resId
     */
    public abstract int getDefaultLayoutResId();

    public void init (@NonNull Context context, @NonNull AttributeSet attrs) {
        Resources.Theme ta = context.getTheme();
        TypedArray a = ta.obtainStyledAttributes(attrs, R.styleable.FromLayoutFileLayout,
                0, 0);

        inflateLayout(a);
        a.recycle();
        // Looked up after addView(innerView), since the container lives inside the inflated body;
        // if the layout has no view with id children_container this stays null and adding any
        // other child fails.
        childrenContainer = findViewById(R.id.children_container);

    }

    /**
     * 从 layout 属性中 inflate 出 layout 文件, 如果 layout 属性不存在, 则
     * {@link #getDefaultLayoutResId()}
     */
    private void inflateLayout (TypedArray a) {
        int layoutId = a.getResourceId(R.styleable.FromLayoutFileLayout_fromLayout, -1);
        // getResourceId returns the -1 default when fromLayout is absent, so the subclass layout
        // is used instead.
        if (layoutId < 0) {
            layoutId = getDefaultLayoutResId();
        }

        // With a null root the inflated root's own layout_ attributes are dropped, so the addView
        // below gives it the frame's default parameters.
        innerView = FrameLayout.inflate(getContext(), layoutId, null);
        if (innerView == null) {
            throw new IllegalStateException(
                    "can not inflate fromLayout attribute as a View");
        }

        // innerView is assigned before this call so the addView override sends it to the frame
        // itself rather than to the container, which has not been found yet.
        addView(innerView);
    }

    @Override
    public void addView (View child) {
        if (child == innerView) {
            super.addView(child);
        } else {
            childrenContainer.addView(child);
        }
    }

    @Override
    public void addView (View child, int index) {
        if (child == innerView) {
            super.addView(child, index);
        } else {
            childrenContainer.addView(child, index);
        }
    }

    @Override
    public void addView (View child, int width, int height) {
        if (child == innerView) {
            super.addView(child, width, height);
        } else {
            childrenContainer.addView(child, width, height);
        }
    }

    @Override
    public void addView (View child, int index, ViewGroup.LayoutParams params) {
        if (child == innerView) {
            super.addView(child, index, params);
        } else {
            childrenContainer.addView(child, index, params);
        }
    }

    @Override
    public void addView (View child, ViewGroup.LayoutParams params) {
        if (child == innerView) {
            super.addView(child, params);
        } else {
            childrenContainer.addView(child, params);
        }
    }
}
