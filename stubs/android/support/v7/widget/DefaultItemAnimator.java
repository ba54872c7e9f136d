// Stand-in for the Android Support Library's DefaultItemAnimator (not served here): the framework's internal copy.
package android.support.v7.widget;

public class DefaultItemAnimator extends com.android.internal.widget.DefaultItemAnimator {
}
