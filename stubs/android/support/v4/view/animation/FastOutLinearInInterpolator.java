// Stand-in for the Android Support Library's FastOutLinearInInterpolator (not served here): called members only.
package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

public class FastOutLinearInInterpolator extends PathInterpolator {
    public FastOutLinearInInterpolator() {
        super(0.4f, 0f, 1f, 1f);
    }
}
