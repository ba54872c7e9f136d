// Stand-in for the Android Support Library's FragmentActivity (not served here): called members only.
package android.support.v4.app;

import android.app.Activity;

/** Support fragments and loaders ride on the activity's framework FragmentManager and LoaderManager. */
public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;
    private LoaderManager loaderManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(getFragmentManager());
        }
        return fragmentManager;
    }

    public LoaderManager getSupportLoaderManager() {
        if (loaderManager == null) {
            loaderManager = new LoaderManager(getLoaderManager());
        }
        return loaderManager;
    }
}
