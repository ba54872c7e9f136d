/*
 * Draws a header row of the timeline: the vertical line with a small ring on it, and a horizontal
 * rule at the ring's row that breaks around a title centred over the bubble span. drawContent
 * paints the lines and ring into the base class's cached bitmap, and onLayout moves the txt_header
 * child into place by translation. setImage must have supplied a laid-out image before drawing,
 * since the line's x comes from that image's width by the same 8 - r rule TimelineItemBubble uses.
 */
package com.quateno.carlife.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateno.carlife.R;
import com.quateno.carlife.util.ColorUtil;

public class TimelineItemHeader extends TimelineItemBase {

    private final float dotRadiusFactor = 0.5f;
    private final float connectorLength = 15;
    private ImageView image;
    private Paint linePaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    private TextView titleView;

    public TimelineItemHeader(Context context) {
        this(context, null);
    }

    public TimelineItemHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineItemHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        linePaint.setColor(tv.data);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAlpha(99);
    }

    /**
     * The bubble span runs from 9 units in from the start edge to 2 units from the end edge; on a
     * 1080 px portrait screen with no padding that is 182.25 to 1039.5 px, 857.25 wide, centred at
     * 610.875.
     */
    private float getBubbleStart() {
        return ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL ? xFromRight(9) : xFromLeft(9);
    }

    private float getBubbleWidth() {
        return ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL ? Math.abs(getBubbleStart() - xFromLeft(2)) : Math.abs(getBubbleStart() - xFromRight(2));
    }

    private TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.txt_header);
        }
        return titleView;
    }

    private float getImageRadius() {
        // Requires image from setImage; converts its half width to units as
        // TimelineItemBubble.getRadius does.
        float r = image.getWidth() / 2.0f;
        if (ColorUtil.getScreenSize().x < ColorUtil.getScreenSize().y) {
            return r * designWidth / ColorUtil.getScreenSize().x / baseUnit;
        } else {
            return r * designHeight / ColorUtil.getScreenSize().x / baseUnit;
        }
    }

    private float getRadius() {
        // The ring's radius, half a unit.
        return dotRadiusFactor * scaleToScreen(baseUnit);
    }

    private void drawConnectorLines(Canvas canvas) {
        paint.setStrokeWidth(2);
        float imgX, leftStartX, leftEndX, rightStartX, rightEndX;
        if (ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL) {
            imgX = xFromRight(8 - getImageRadius());
            // Starts half a unit past the line, at the ring's outer edge.
            leftStartX = xFromRight(8 - getImageRadius() + 0.5f);
            leftEndX = getBubbleStart() - getBubbleWidth() / 2 + getTitleView().getWidth() / 2.0f + scaleToScreen(connectorLength);
            rightEndX = getBubbleStart() - getBubbleWidth() / 2 - getTitleView().getWidth() / 2.0f - scaleToScreen(connectorLength);
            rightStartX = xFromLeft(2);
        } else {
            imgX = xFromLeft(8 - getImageRadius());
            leftStartX = xFromLeft(8 - getImageRadius() + 0.5f);
            // The rule's inner ends stop scaled 15 design px beyond each side of the title centred
            // on the span, about 50.6 px on a 1080 px portrait screen; RTL flips the signs.
            leftEndX = getBubbleStart() + getBubbleWidth() / 2 - getTitleView().getWidth() / 2.0f - scaleToScreen(connectorLength);
            rightEndX = getBubbleStart() + getBubbleWidth() / 2 + getTitleView().getWidth() / 2.0f + scaleToScreen(connectorLength);
            rightStartX = xFromRight(2);
        }
        paint.setAlpha(60);
        // The vertical line leaves a gap from 2.5 to 3.5 units, exactly the ring's diameter around
        // its centre at row 3.
        canvas.drawLine(imgX, getUsableTop(), imgX, yFromTop(2.5f), paint);
        canvas.drawLine(imgX, yFromTop(3.5f), imgX, getUsableBottom(), paint);
        canvas.drawLine(leftStartX, yFromTop(3), leftEndX, yFromTop(3), paint);
        canvas.drawLine(rightEndX, yFromTop(3), rightStartX, yFromTop(3), paint);
    }

    private void drawDot(Canvas canvas) {
        canvas.drawCircle(ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL ? xFromRight(8 - getImageRadius()) : xFromLeft(8 - getImageRadius()), yFromTop(3), getRadius(), linePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (ViewCompat.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL) {
            // Here the title's end edge is the span centre plus half its width; moving left by
            // that point's distance from the right edge centres a title laid out at the right
            // edge, matching the LTR case.
            float leftOffset = getBubbleStart() - getBubbleWidth() / 2 + getTitleView().getWidth() / 2.0f;
            final float translation = getWidth() - leftOffset;
            ViewCompat.setTranslationX(getTitleView(), -translation);
        } else {
            // Span centre minus half the title width, so a title laid out at the left edge lands
            // centred on the span.
            float leftOffset = getBubbleStart() + getBubbleWidth() / 2 - getTitleView().getWidth() / 2.0f;
            ViewCompat.setTranslationX(getTitleView(), leftOffset);
        }
        // Centres the title vertically on row 2.8, just above the rule at row 3.
        ViewCompat.setTranslationY(getTitleView(), yFromTop(2.8f) - getTitleView().getHeight() / 2.0f);
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public void setText(String title) {
        getTitleView().setText(title);
        invalidate();
    }

    @Override
    void drawContent() {
        // Lines are drawn before the ring, so the ring's outline lies over them.
        Canvas c = new Canvas(bitmap);
        drawConnectorLines(c);
        drawDot(c);
    }
}
