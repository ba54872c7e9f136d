// Stand-in for the Android Support Library's Loader (not served here): called members only.
package android.support.v4.content;

import android.content.Context;

/** A framework Loader, so that the framework LoaderManager can drive it. */
public class Loader<D> extends android.content.Loader<D> {
    public Loader(Context context) {
        super(context);
    }
}
