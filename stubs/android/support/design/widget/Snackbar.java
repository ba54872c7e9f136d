// Stand-in for the Android Support Library's Snackbar (not served here): called members only.
package android.support.design.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A bar at the bottom of the window's content with a message and an optional action button. */
public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static Snackbar shown;

    private final ViewGroup parent;
    private final LinearLayout bar;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        bar.setPadding(pad, pad / 2, pad / 2, pad / 2);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(0xFFFFFFFF);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Shows in the window's content view, or else in the top-most parent of the given view. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        // Unlike the library, a CoordinatorLayout met on the way up is not preferred; the walk
        // stops only at the content view.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof ViewGroup)
                parent = (ViewGroup) v;
            if (v.getId() == android.R.id.content)
                break;
        }
        return new Snackbar(parent, text, duration);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Context context = parent.getContext();
        Button action = new Button(context, null, android.R.attr.borderlessButtonStyle);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        action.setTextColor(accent.data);
        action.setText(text);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        bar.addView(action);
        return this;
    }

    /**
     * Unlike the library, which queues bars and slides them in and out, this drops any shown bar
     * at once and adds this one without animation.
     */
    public void show() {
        if (shown != null)
            shown.dismiss();
        shown = this;
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE)
            bar.postDelayed(this::dismiss, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
    }

    private void dismiss() {
        parent.removeView(bar);
        if (shown == this)
            shown = null;
    }
}
