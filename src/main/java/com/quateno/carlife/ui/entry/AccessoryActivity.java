/*
 * Shows the layout entry_accessory_activity and, once creation finishes, its hints. It reads
 * nothing from stored extras and always returns a new empty extras map, so the base entry flow
 * gets no fields of its own from this screen.
 */
package com.quateno.carlife.ui.entry;

import android.os.Bundle;

import com.quateno.carlife.R;

import java.util.HashMap;
import java.util.Map;

public class AccessoryActivity extends BaseEntryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_accessory_activity);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        showHints();
    }

    @Override
    void loadExtras(Map<String, String> extras) {
    }

    @Override
    public Map<String, String> getExtras() {
        return new HashMap<>();
    }
}
