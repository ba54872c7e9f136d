// Stand-in for MPAndroidChart 2.1.6's Easing (not served here): called members only.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
