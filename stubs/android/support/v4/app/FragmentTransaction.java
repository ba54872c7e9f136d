// Stand-in for the Android Support Library's FragmentTransaction (not served here): called members only.
package android.support.v4.app;

/** Hands on to a framework FragmentTransaction over the support fragments' hosts. */
public class FragmentTransaction {
    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        // Unlike the library, which keeps support fragments in a manager of its own, each one goes
        // into the activity's framework FragmentManager as its Host.
        ft.add(fragment.host(), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        ft.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ft.remove(fragment.host());
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        ft.attach(fragment.host());
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        ft.detach(fragment.host());
        return this;
    }

    public int commit() {
        return ft.commit();
    }

    public int commitAllowingStateLoss() {
        return ft.commitAllowingStateLoss();
    }
}
