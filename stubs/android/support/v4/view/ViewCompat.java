// Stand-in for the Android Support Library's ViewCompat (not served here): called members only.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {

    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }

    public static float getTranslationX(View view) {
        return view.getTranslationX();
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }
}
