/*
 * Runnable posted to the grid by HomeViewController.onTipsHidden. It moves the add-flag guide next
 * to the last laid-out grid cell, then shows the guide and makes a tap on it call
 * dismissAddFlagGuide. It works on the controller's package-private views directly and caches the
 * guide's original screen positions in the controller's arrays.
 */
package com.zenberia.multispace;

import android.view.View;

import com.zenberia.framework.utils.DisplayUtils;

class TipPositioner implements Runnable {
    final HomeViewController controller;

    TipPositioner(HomeViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        int visibleCount = 0;
        if (controller.gridView.getAdapter() == null) {
            visibleCount = 0;
        } else {
            visibleCount = controller.gridView.getAdapter().getCount();
        }
        // Nothing is placed for an empty list or for one longer than 12 items.
        if (visibleCount <= 0 || visibleCount > 12) {
            return;
        }
        // The last child is the last cell laid out; it is null while the grid has none.
        View lastChildView = controller.gridView.getChildAt(controller.gridView.getChildCount() - 1);
        if (lastChildView == null) {
            return;
        }

        int[] location = new int[2];
        lastChildView.getLocationOnScreen(location);

        // getLocationOnScreen includes translation, so the untranslated positions are captured
        // only while unset and then reused; this keeps offsets from building up on later runs.
        if (controller.topGuideLocation[0] == 0 || controller.bottomGuideLocation[0] == 0) {
            controller.addFlagGuideTop.getLocationOnScreen(controller.topGuideLocation);
            controller.addFlagGuideBottom.getLocationOnScreen(controller.bottomGuideLocation);
        }

        //top arrow offset
        int placeholderWidth = DisplayUtils.dpToPx(controller.activity, 23f);
        int placeholderHeight = DisplayUtils.dpToPx(controller.activity, 50f);

        // E.g. last cell at (540, 900), arrow originally at (40, 300), 23dp as 69 px and 50dp as
        // 150 px: translation (569, 750).
        int topTranslationX = location[0] - controller.topGuideLocation[0] + placeholderWidth;
        int topTranslationY = location[1] - controller.topGuideLocation[1] + placeholderHeight;

        controller.addFlagGuideTop.setTranslationX(topTranslationX);
        controller.addFlagGuideTop.setTranslationY(topTranslationY);
        controller.addFlagGuideBottom.setTranslationY(topTranslationY);

        int[] mainContentLocation = new int[2];
        controller.mainContent.getLocationOnScreen(mainContentLocation);

        // A left-half cell puts the panel's left edge at mainContent's left, and a right-half cell
        // puts its right edge at mainContent's right. For content at 0 with width 1080 and a panel
        // at 100 with width 600, that gives 380. A cell straddling the middle keeps the previous
        // X.
        if (lastChildView.getRight() < controller.gridView.getWidth() / 2) {
            controller.addFlagGuideBottom.setTranslationX(mainContentLocation[0] - controller.bottomGuideLocation[0]);
        } else if (lastChildView.getLeft() > controller.gridView.getWidth() / 2) {
            controller.addFlagGuideBottom.setTranslationX(
                    mainContentLocation[0] + controller.mainContent.getWidth()
                            - (controller.bottomGuideLocation[0] + controller.addFlagGuideBottom.getWidth()));
        }

        controller.addFlagGuideTips.setVisibility(View.VISIBLE);
        controller.addFlagGuideTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.dismissAddFlagGuide();
            }
        });
    }
}
