// Stand-in for the Android Support Library's TextInputLayout (not served here): called members only.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A vertical box around an EditText; the hint is shown on that EditText. */
public class TextInputLayout extends LinearLayout {

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof EditText)
                return (EditText) getChildAt(i);
        return null;
    }

    public void setHint(CharSequence hint) {
        // Fails with no EditText child, unlike the library.
        getEditText().setHint(hint);
    }
}
