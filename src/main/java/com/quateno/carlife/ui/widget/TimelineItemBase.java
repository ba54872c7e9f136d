/*
 * Provides a FrameLayout base for timeline rows that paints its decoration into an offscreen
 * bitmap and copies that bitmap to the canvas on each draw. onDraw sizes the bitmap to the padded
 * content area and calls the subclass's drawContent to fill it. After that it reuses the bitmap
 * until the content size changes. Subclasses place shapes with xFromLeft, xFromRight, yFromTop and
 * yFromBottom, which count in baseUnit steps scaled from a 320 by 480 design to the screen.
 */
package com.quateno.carlife.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.quateno.carlife.util.ColorUtil;

public abstract class TimelineItemBase extends FrameLayout {

    protected final float baseUnit = 6;
    protected final float designWidth = 320;
    protected final float designHeight = 480;
    protected final float arrowSize = 9;
    protected final float lineWidthRatio = 1 / 3f;
    protected final float strokeScale = 0.75f;
    /**
     * Shared by subclasses for timeline lines; it is fixed here to black at alpha 60, and
     * subclasses set its stroke width before drawing.
     */
    protected Paint paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as a 1x1 placeholder so it is never null; onDraw replaces it with a content-sized one
     * before drawContent draws into it.
     */
    protected Bitmap bitmap;
    /**
     * Both sizes start at 0, so the first draw with a non-empty area always takes the recreate
     * branch.
     */
    private int cachedHeight;
    private int cachedWidth;
    private boolean bitmapValid = false;

    public TimelineItemBase(Context context) {
        this(context, null);
    }

    public TimelineItemBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineItemBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);

        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        paint.setColor(Color.BLACK);
        paint.setAlpha(60);

        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    protected float getLineWidth() {
        return lineWidthRatio * scaleToScreen(baseUnit);
    }

    /**
     * Scales 0.75 design px by the shorter screen side, truncated: a 1080 px wide portrait screen
     * gives 1080*0.75/320 = 2.53, so 2 px.
     */
    protected int getScaledBubbleStroke() {
        if (ColorUtil.getScreenSize().x < ColorUtil.getScreenSize().y) {
            return (int)(ColorUtil.getScreenSize().x * strokeScale / designWidth);
        } else {
            return (int)(ColorUtil.getScreenSize().y * strokeScale / designHeight);
        }
    }

    protected int getUsableBottom() {
        return getHeight() - getPaddingBottom();
    }

    protected int getUsableLeft() {
        return getPaddingLeft();
    }

    protected int getUsableRight() {
        return getWidth() - getPaddingRight();
    }

    protected int getUsableTop() {
        return getPaddingTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getUsableRight() - getUsableLeft();
        int height = getUsableBottom() - getUsableTop();

        // An empty area is skipped, since Bitmap.createBitmap rejects a zero width or height.
        if (width == 0 || height == 0) {
            return;
        }

        // Don't regenerate if we don't have to
        if (!bitmapValid || width != cachedWidth || height != cachedHeight) {
            // Can't change the size of the bitmap, but we can clear it
            if (width == cachedWidth && height == cachedHeight) {
                bitmap.eraseColor(Color.TRANSPARENT);
            } else {
                // Can't change the size of the bitmap, have to do this
                if (bitmap != null) {
                    // The old bitmap's pixel memory is released before its replacement is
                    // allocated.
                    bitmap.recycle();
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                cachedWidth = width;
                cachedHeight = height;
            }
            // Runs only once bitmap matches the current size, so subclasses can wrap it in a
            // Canvas directly.
            drawContent();

            bitmapValid = true;
        }


        // The bitmap covers only the content area, so it is placed at the top-left padding offset.
        canvas.drawBitmap(bitmap, getUsableLeft(), getUsableTop(), null);
    }

    /**
     * Converts design px to screen px: 6 becomes 1080*6/320 = 20.25 on a 1080x1920 screen and
     * 1920*6/480 = 24 on 1920x1080.
     */
    protected float scaleToScreen(float n) {
        return ColorUtil.getScreenSize().x <= ColorUtil.getScreenSize().y ? ColorUtil.getScreenSize().x * n / designWidth : ColorUtil.getScreenSize().x * n / designHeight;
    }

    abstract void drawContent();

    /**
     * Counts n scaled units in from the left padding edge; the other three helpers do the same
     * from their own edges.
     */
    protected float xFromLeft(float n) {
        return getUsableLeft() + scaleToScreen(baseUnit) * n;

    }

    protected float xFromRight(float n) {
        return getUsableRight() - scaleToScreen(baseUnit) * n;
    }

    protected float yFromBottom(float n) {
        return getUsableBottom() - scaleToScreen(baseUnit) * n;
    }

    protected float yFromTop(float n) {
        return getUsableTop() + scaleToScreen(baseUnit) * n;
    }
}
