// Stand-in for the Android Support Library's PagerAdapter (not served here): the framework's internal copy.
package android.support.v4.view;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {
}
