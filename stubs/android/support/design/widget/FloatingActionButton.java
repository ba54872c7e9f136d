// Stand-in for the Android Support Library's FloatingActionButton (not served here): called members only.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Also undoes a scale-out that an animation may have left behind. */
    public void show() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Hides at once; the library animates.
        animate().cancel();
        setVisibility(GONE);
    }
}
