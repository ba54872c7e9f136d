/*
 * Draws a rounded speech bubble whose arrow points toward a vertical timeline line, with an image
 * sitting on that line at the arrow. drawContent renders the bubble's shadow, then its outline,
 * then the line into the base class's cached bitmap. onLayout shifts the content_layout and
 * timeline_item_image children by translations so they sit inside the bubble and on the line.
 * Every shape and offset is mirrored when the layout direction is right-to-left. The image's
 * measured width, converted to units, sets where the line runs.
 */
package com.quateno.carlife.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;

public class TimelineItemBubble extends TimelineItemBase {

    private Path bubblePath;
    private FrameLayout contentLayout;
    private ImageView image;
    private String colorString;
    private Paint shadowPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

    public TimelineItemBubble(Context context) {
        this(context, null);
    }

    public TimelineItemBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineItemBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, com.quateno.carlife.Styleables.uiattrs, defStyle, 0);
        // Holds bubbleColor (black when unset) as an uppercase #AARRGGBB string; masking with ~0
        // leaves all 32 bits as they are.
        colorString = String.format("#%08X", a.getColor(R.styleable.uiattrs_bubbleColor, Color.BLACK) & ~0);
        a.recycle();
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getScaledBubbleStroke());
        // tv.data holds the theme's primary text color; setting alpha afterwards replaces that
        // color's own alpha with 80.
        strokePaint.setColor(tv.data);
        strokePaint.setAlpha(80);
    }

    private Path getBubble() {
        return ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL ? getBubbleRTL() : getBubbleLTR();
    }

    /**
     * In units from the top-left, the path starts above the arrow at (9, 3), rises round the
     * top-left corner, runs to 3 units from the right, down the right side and back along the
     * bottom, up to (9, 5), out to the arrow tip at (8, 4) and back. Each corner is a quarter arc
     * in a one-unit square, so its radius is half a unit.
     */
    private Path getBubbleLTR() {
        Path path = new Path();
        RectF arcRect = new RectF();

        path.moveTo(xFromLeft(9), yFromTop(3));
        path.lineTo(xFromLeft(9), yFromTop(2));
        arcRect.set(xFromLeft(9), yFromTop(1), xFromLeft(10), yFromTop(2));
        path.arcTo(arcRect, 180, 90);
        path.lineTo(xFromRight(3), yFromTop(1));
        arcRect.set(xFromRight(3), yFromTop(1), xFromRight(2), yFromTop(2));
        path.arcTo(arcRect, 270, 90);
        path.lineTo(xFromRight(2), yFromBottom(2));
        arcRect.set(xFromRight(3), yFromBottom(2), xFromRight(2), yFromBottom(1));
        path.arcTo(arcRect, 0, 90);
        path.lineTo(xFromLeft(10), yFromBottom(1));
        arcRect.set(xFromLeft(9), yFromBottom(2), xFromLeft(10), yFromBottom(1));
        path.arcTo(arcRect, 90, 90);
        path.lineTo(xFromLeft(9), yFromTop(5));
        path.lineTo(xFromLeft(8), yFromTop(4));
        path.lineTo(xFromLeft(9), yFromTop(3));
        return path;
    }

    /**
     * Mirror of getBubbleLTR: the arrow tip sits 8 units in from the right edge at row 4, and the
     * rounded corners without the arrow are on the left.
     */
    private Path getBubbleRTL() {
        Path path = new Path();
        RectF arcRect = new RectF();

        path.moveTo(xFromLeft(3), yFromTop(1));
        path.lineTo(xFromRight(10), yFromTop(1));
        arcRect.set(xFromRight(10), yFromTop(1), xFromRight(9), yFromTop(2));
        path.arcTo(arcRect, 270, 90);
        path.lineTo(xFromRight(9), yFromTop(3));
        path.lineTo(xFromRight(8), yFromTop(4));
        path.lineTo(xFromRight(9), yFromTop(5));
        path.lineTo(xFromRight(9), yFromBottom(2));
        arcRect.set(xFromRight(10), yFromBottom(2), xFromRight(9), yFromBottom(1));
        path.arcTo(arcRect, 0, 90);
        path.lineTo(xFromLeft(3), yFromBottom(1));
        arcRect.set(xFromLeft(2), yFromBottom(2), xFromLeft(3), yFromBottom(1));
        path.arcTo(arcRect, 90, 90);
        path.lineTo(xFromLeft(2), yFromTop(2));
        arcRect.set(xFromLeft(2), yFromTop(1), xFromLeft(3), yFromTop(2));
        path.arcTo(arcRect, 180, 90);
        path.lineTo(xFromLeft(3), yFromTop(1));
        return path;
    }

    private FrameLayout getContentLayout() {
        if (contentLayout == null) {
            contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        }
        return contentLayout;
    }

    private ImageView getImage() {
        if (image == null) {
            image = (ImageView) findViewById(R.id.timeline_item_image);
        }
        return image;
    }

    /**
     * Each line segment extends 4 dp under the image at its end, so the line reaches the image
     * without a gap.
     */
    private float getImagePadding() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
    }

    /**
     * Converts half the image's measured width from px to units: a 40 px wide image on a 1080 px
     * wide portrait screen gives 20*320/1080/6 ≈ 0.99 units. Before layout the width is 0, so the
     * result is 0.
     */
    private float getRadius() {
        float r = getImage().getWidth() / 2.0f;
        if (ColorUtil.getScreenSize().x < ColorUtil.getScreenSize().y) {
            return r * designWidth / ColorUtil.getScreenSize().x / baseUnit;
        } else {
            return r * designHeight / ColorUtil.getScreenSize().x / baseUnit;
        }
    }

    private void drawTimelineLine(Canvas canvas) {
        paint.setStrokeWidth(2);
        // The line runs at 8 - r units, the image centre set by positionImage, split into a
        // segment above the image and one below it.
        final float x = ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL ? xFromRight(8 - getRadius()) : xFromLeft(8 - getRadius());
        canvas.drawLine(x, getUsableTop(), x, yFromTop(4 - getRadius()) + getImagePadding(), paint);
        canvas.drawLine(x, yFromTop(4 - getRadius()) + getImage().getHeight() - getImagePadding(), x, getUsableBottom(), paint);
    }

    private void positionImage() {
        if (ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL) {
            // A shift of 8 - 2r units puts the image's centre at 8 - r and its far edge at the
            // arrow tip's 8; the vertical shift of 4 - r centres it on the tip's row 4. RTL
            // negates the horizontal shift.
            ViewCompat.setTranslationX(getImage(), -xFromLeft(8 - getRadius() * 2f));
        } else {
            ViewCompat.setTranslationX(getImage(), xFromLeft(8 - getRadius() * 2f));
        }
        ViewCompat.setTranslationY(getImage(), yFromTop(4 - getRadius()));
    }

    private void drawBubbleShadow(Canvas canvas) {
        bubblePath = getBubble();
        shadowPaint.setColor(Color.WHITE);
        int offsetFactor = ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL ? -1 : 1;
        // Blur and offsets scale with one unit: with a 20.25 px unit the blur is about 2 px, the
        // shift 2 px toward the end side and 4 px down. The white fill beneath also serves as the
        // bubble's background.
        shadowPaint.setShadowLayer(scaleToScreen(baseUnit) * 0.1f, offsetFactor * scaleToScreen(baseUnit) * 0.1f, 2f * scaleToScreen(baseUnit) * 0.1f, Color.argb(50, 0, 0, 0));
        canvas.drawPath(bubblePath, shadowPaint);
    }

    /**
     * Keeps 8 dp above and below and 90 dp on the end side, writing into the existing layout
     * params, and shifts the content by the 9-unit arrow size so it begins at the bubble's start
     * edge.
     */
    private void layoutContent() {
        Resources res = getResources();
        float endMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, res.getDisplayMetrics());
        float verticalMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, res.getDisplayMetrics());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getContentLayout().getLayoutParams();
        if (ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL) {
            params.setMargins(Math.round(endMargin), Math.round(verticalMargin), 0, Math.round(verticalMargin));
            ViewCompat.setTranslationX(getContentLayout(), -xFromLeft(arrowSize));
        } else {
            params.setMargins(0, Math.round(verticalMargin), Math.round(endMargin), Math.round(verticalMargin));
            ViewCompat.setTranslationX(getContentLayout(), xFromLeft(arrowSize));
        }
    }

    private void drawBubbleStroke(Canvas canvas) {
        bubblePath = getBubble();
        canvas.drawPath(bubblePath, strokePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw triggers another layout pass, which reruns onLayout and reapplies the content
        // and image placement.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first so the image has a measured width for getRadius before
        // anything is positioned.
        super.onLayout(changed, left, top, right, bottom);
        layoutContent();
        positionImage();
    }

    @Override
    void drawContent() {
        // Order sets stacking: the white shadowed fill first, the outline over it, then the
        // timeline line on top.
        Canvas canvas = new Canvas(bitmap);
        drawBubbleShadow(canvas);
        drawBubbleStroke(canvas);
        drawTimelineLine(canvas);
    }
}
