/*
 * Turns a JSON array of insurers into Insurer objects with Gson and keeps them in a LinkedHashMap
 * keyed by id, in array order. A repeated id replaces the earlier object but keeps its first
 * position. The handler adds no content-provider operations, and its results are read through
 * getMap().
 */
package com.quateno.carlife.data.bootstrap;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InsurerHandler extends JSONHandler {
    private HashMap<Long, Insurer> mInsurers = new LinkedHashMap<Long, Insurer>();

    public InsurerHandler(Context context) {
        super(context);
    }

    @Override
    public void process(JsonElement element) {
        final Gson gson = new Gson();
        for (Insurer insurer : gson.fromJson(element, Insurer[].class)) {
            mInsurers.put(insurer.id,insurer);
        }
    }
    @Override
    public void makeContentProviderOperations(ArrayList<ContentProviderOperation> list) {
    }

    @Override
    public Map getMap() {
        return mInsurers;
    }
}
