// Stand-in for the Android Support Library's ViewPager (not served here): the framework's internal copy, called members only.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/** Adds several page change listeners on top of the framework pager's single slot. */
public class ViewPager extends com.android.internal.widget.ViewPager {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnPageChangeListener replaces this and silences added listeners; the library
        // keeps both.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                for (OnPageChangeListener l : new ArrayList<>(listeners))
                    l.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener l : new ArrayList<>(listeners))
                    l.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener l : new ArrayList<>(listeners))
                    l.onPageScrollStateChanged(state);
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }
}
