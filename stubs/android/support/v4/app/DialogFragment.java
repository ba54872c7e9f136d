// Stand-in for the Android Support Library's DialogFragment (not served here): called members only.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/** Its framework host (a framework DialogFragment) makes, shows and dismisses the dialog. */
public class DialogFragment extends Fragment {
    public DialogFragment() {
    }

    public int getTheme() {
        return host().getTheme();
    }

    public void show(FragmentManager manager, String tag) {
        host().show(manager.fm, tag);
    }

    public void dismiss() {
        host.dismiss();
    }

    public Dialog getDialog() {
        return host == null ? null : host.getDialog();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    public void onDismiss(DialogInterface dialog) {
        host.superDismiss(dialog);
    }
}
