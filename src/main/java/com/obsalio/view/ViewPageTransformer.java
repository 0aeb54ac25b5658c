/*
 * Page animation for a ViewPager with three effects chosen by flag, which defaults to 1. Effect 1
 * shrinks and fades side pages. Effect 2 tilts pages about their bottom-center. Effect 3 is a
 * depth effect in which the page on the right stays in place, fading and shrinking. ViewPager
 * calls transformPage for each attached page with its position relative to the current page: 0 is
 * centered, -1 is one page left and 1 is one page right. Any other flag value leaves pages
 * unchanged.
 */
package com.obsalio.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPageTransformer implements ViewPager.PageTransformer {
    /**
     * transformPage reads the flag on each call, so a change takes effect on the next frame.
     */
    private int flag = 1;
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_SCALE1 = 0.75f;

    private static final float MIN_ALPHA = 0.5f;

    private static final float ROT_MAX = 20.0f;
    private float mRot;

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int i) {
        this.flag = i;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        switch (flag) {
            case 1:
                int pageHeight = view.getHeight();
                // Logs every page on every call, at error level.
                Log.e("TAG", view + " , " + position);
                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);
                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    // Example: position 0.1 gives scaleFactor 0.9. On a 1000x600 page that gives
                    // vertMargin 30, horzMargin 50 and translationX -50 + 15 = -35. Alpha is 0.5 +
                    // (0.05 / 0.15) * 0.5 ≈ 0.67.
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    // A left page moves right and a right page moves left, pulling the shrunken
                    // page toward the center.
                    if (position < 0) {
                        view.setTranslationX(horzMargin - vertMargin / 2);
                    } else {
                        view.setTranslationX(-horzMargin + vertMargin / 2);
                    }

                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);

                    // Fade the page relative to its size.
                    view.setAlpha(MIN_ALPHA +
                            (scaleFactor - MIN_SCALE) /
                                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
                break;
            case 2:
                if (position < -1) {
                    // Pages more than one page away get their rotation reset to 0.
                    view.setRotation(0f);
                } else if (position <= 1) {
                    if (position < 0) {
                        // Rotation is 20 degrees per page of offset, pivoting at the
                        // bottom-center. Position -0.5 tilts -10 degrees, which is
                        // counterclockwise.
                        mRot = (ROT_MAX * position);
                        view.setPivotX(view.getMeasuredWidth() * 0.5f);
                        view.setPivotY(view.getMeasuredHeight() * 1.0f);
                        view.setRotation(mRot);
                    } else {
                        mRot = (ROT_MAX * position);
                        view.setPivotX(view.getMeasuredWidth() * 0.5f);
                        view.setPivotY(view.getMeasuredHeight() * 1.0f);
                        view.setRotation(mRot);
                    }
                } else {
                    view.setRotation(0f);
                }
                break;
            case 3:
                if (position < -1) {
                    // Pages more than one page to the left are hidden.
                    view.setAlpha(0f);
                } else if (position <= 0) {
                    // The left or centered page is drawn at full size in place, which clears any
                    // scale, translation or fade left from earlier frames.
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);

                } else if (position <= 1) {

                    view.setAlpha(1 - position);
                    // Shifting by -position times the width cancels the pager's own scroll, so the
                    // right page stays put while it fades and shrinks.
                    view.setTranslationX(pageWidth * -position);
                    // Example: position 0.4 gives alpha 0.6 and scale 0.75 + 0.25 * 0.6 = 0.9.
                    float scaleFactor = MIN_SCALE1 + (1 - MIN_SCALE1) * (1 - Math.abs(position));
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);

                } else {
                    view.setAlpha(0);

                }
                break;
            default:
                break;
        }
    }
}
