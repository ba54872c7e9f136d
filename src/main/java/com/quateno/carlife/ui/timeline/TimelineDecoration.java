/*
 * Draws one translucent vertical line from the bottom of the last attached row down to the bottom
 * of the list, so the timeline continues through empty space. Horizontal positions are counted in
 * base units of a reference layout, 320 wide in portrait and 480 wide in landscape, and scaled to
 * the real screen width. The line sits eight base units from the leading edge, moved back by half
 * the width of the row's item image. In right-to-left layouts it is measured from the right edge
 * instead.
 */
package com.quateno.carlife.ui.timeline;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;

public class TimelineDecoration extends RecyclerView.ItemDecoration {
    /**
     * The width of the reference asset.
     */
    private final float designWidth = 320;
    /**
     * The height of the reference asset.
     */
    protected final float designHeight = 480;
    /**
     * Base unit, scaled to the screen width, for the horizontal offsets.
     */
    private final float baseUnit = 6;
    private final float lineOffset = 9;
    private final float fraction = 1f / 3f;
    /**
     * The paint of the vertical timeline.
     */
    private Paint paint;

    public TimelineDecoration() {
        paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = CarLifeApplication.getAppContext().getTheme();
        theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        //TODO 色の設定がおかしい

        paint.setColor(Color.BLACK);
        // Alpha is set after setColor because setColor also replaces alpha; 60 out of 255 makes
        // the black line translucent.
        paint.setAlpha(60);
    }

    private float scaleByScreen(float number) {
        // Landscape (width greater than height) divides by the 480 reference and portrait by 320;
        // for example 6 units on a 720-pixel-wide portrait screen give 6 * 720 / 320 = 13.5
        // pixels.
        return ColorUtil.getScreenSize().x > ColorUtil.getScreenSize().y ? (number * ColorUtil.getScreenSize().x / designHeight)
                : (number * ColorUtil.getScreenSize().x / designWidth);
    }

    private float getRightX(float offset, RecyclerView parent) {
        return parent.getRight() - scaleByScreen(baseUnit) * offset;
    }

    private ImageView findItemImage(View view) {
        return view.findViewById(R.id.timeline_item_image);
    }

    private float getLeftX(float offset, RecyclerView parent) {
        return parent.getLeft() + scaleByScreen(baseUnit) * offset;
    }

    /**
     * Turns half the item image width into base units, using the reference size that matches the
     * orientation. For example, a 90-pixel image on a 720-pixel portrait screen gives 45 * 320 /
     * 720 / 6 ≈ 3.33, so scaling (8 - 3.33) yields 8 units minus 45 pixels.
     */
    private float computeImageOffset(View view) {
        ImageView imageView = findItemImage(view);
        float targetCenter = imageView.getWidth() / 2f;
        float multiplier = 0;
        if (ColorUtil.getScreenSize().x < ColorUtil.getScreenSize().y) {
            multiplier = designWidth;
        } else {
            multiplier = designHeight;
        }
        float designScaledCenter = targetCenter * multiplier / ColorUtil.getScreenSize().x;
        return designScaledCenter / baseUnit;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View child;
        int childCount = parent.getChildCount();
        // With no attached children nothing is drawn.
        if (childCount > 0) {
            /* Get only the last view in the parent list. */
            child = parent.getChildAt(childCount - 1);
            // The stroke width is in pixels and is not scaled by screen density.
            paint.setStrokeWidth(2);
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, child.getResources().getDisplayMetrics());
            float startX;
            // Under RTL the offset is measured inward from the parent's right edge; otherwise it
            // is measured from the left edge.
            if (ViewCompat.getLayoutDirection(parent) == View.LAYOUT_DIRECTION_RTL) {
                startX = getRightX(8 - computeImageOffset(child), parent);
            } else {
                startX = getLeftX(8 - computeImageOffset(child), parent);
            }
            // Draw a single vertical line that starts from the bottom of the
            // last item up to bottom of the list.
            c.drawLine(startX, child.getBottom(), startX, parent.getBottom(), paint);
        }
    }
}
