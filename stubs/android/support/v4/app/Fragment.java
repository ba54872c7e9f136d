// Stand-in for the Android Support Library's Fragment (not served here): called members only.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment with the support signatures. It is hosted by a framework fragment (Host) that the
 * support FragmentManager adds in its place; the host forwards the lifecycle and owns the view.
 */
public class Fragment {
    static final String CLASS = "android:support:fragment";
    static final String ARGS = "android:support:args";

    Host host;
    private Bundle arguments;

    public Fragment() {
    }

    /** The framework fragment standing in for this one, made when it is first needed. */
    Host host() {
        if (host == null) {
            host = new Host();
            host.owner = this;
            Bundle hostArgs = new Bundle();
            hostArgs.putString(CLASS, getClass().getName());
            hostArgs.putBundle(ARGS, arguments);
            host.setArguments(hostArgs);
        }
        return host;
    }

    /**
     * Unlike the library, which throws IllegalStateException once the fragment is active, new
     * arguments are taken at any time and put into the host's bundle.
     */
    public void setArguments(Bundle args) {
        arguments = args;
        if (host != null) {
            host.getArguments().putBundle(ARGS, args);
        }
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return host == null ? null : (FragmentActivity) host.getActivity();
    }

    public View getView() {
        return host == null ? null : host.getView();
    }

    /**
     * With no host yet this throws a NullPointerException, where the library throws
     * IllegalStateException for a fragment not attached.
     */
    public final Resources getResources() {
        return host.getResources();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    /**
     * The request code goes straight to the framework fragment, so the library's limit to the
     * lower 16 bits is not checked here.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    // Lifecycle callbacks: the host does the framework's work around them.

    public void onAttach(Context context) {
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    /**
     * Unlike the library, which throws SuperNotCalledException when an override skips super, these
     * hooks are empty and the host calls the framework's super methods itself, so skipping super
     * changes nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The framework fragment that hosts a support fragment. A DialogFragment, so that a support
     * DialogFragment can show its dialog; for other fragments it shows none. After the activity is
     * recreated the framework makes a new Host, which makes its fragment again from its arguments.
     */
    public static class Host extends android.app.DialogFragment {
        Fragment owner;

        public Host() {
        }

        Fragment owner() {
            if (owner == null) {
                Bundle hostArgs = getArguments();
                try {
                    owner = (Fragment) Class.forName(hostArgs.getString(CLASS), true, Host.class.getClassLoader())
                            .getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                owner.arguments = hostArgs.getBundle(ARGS);
                owner.host = this;
            }
            return owner;
        }

        void superDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            owner().onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (!(owner instanceof DialogFragment)) {
                setShowsDialog(false);
            }
            owner.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return owner instanceof DialogFragment ? ((DialogFragment) owner).onCreateDialog(savedInstanceState)
                    : super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            owner.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            owner.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onPause() {
            owner.onPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            owner.onStop();
            super.onStop();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            owner.onLowMemory();
        }

        @Override
        public void onDestroyView() {
            owner.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            owner.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            owner.onDetach();
            super.onDetach();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            owner.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Only a support DialogFragment has a dialog.
            ((DialogFragment) owner).onDismiss(dialog);
        }
    }
}
