package com.quateno.appintro;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves the given views of a slide sideways at different rates while it pages: the first at a
 * quarter of the page's travel, each next one a quarter more.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    private final int[] viewIds;

    public ParallaxPageTransformer(int... viewIds) {
        this.viewIds = viewIds;
    }

    @Override
    public void transformPage(View page, float position) {
        for (int i = 0; i < viewIds.length; i++) {
            View view = page.findViewById(viewIds[i]);
            if (view != null)
                view.setTranslationX(position * page.getWidth() * (i + 1) / 4);
        }
    }
}
