// Stand-in for the Android Support Library's FragmentManager (not served here): called members only.
package android.support.v4.app;

/** Hands on to a framework FragmentManager, which holds the support fragments' hosts. */
public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    private static Fragment owner(android.app.Fragment fragment) {
        return fragment instanceof Fragment.Host ? ((Fragment.Host) fragment).owner() : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return owner(fm.findFragmentById(id));
    }

    public Fragment findFragmentByTag(String tag) {
        return owner(fm.findFragmentByTag(tag));
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }
}
