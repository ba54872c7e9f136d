/*
 * Turns a JSON array of manufacturers into Manufacturer objects with Gson and keeps them in a
 * LinkedHashMap keyed by id, in array order. A repeated id replaces the earlier object but keeps
 * its first position. The handler adds no content-provider operations, and its results are read
 * through getMap() as a live, raw-typed map.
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

public class ManufacturerHandler extends JSONHandler {
    private HashMap<Long, Manufacturer> mManufacturers = new LinkedHashMap<Long, Manufacturer>();

    public ManufacturerHandler(Context context) {
        super(context);
    }

    @Override
    public void process(JsonElement element) {
        final Gson gson = new Gson();
        for (Manufacturer manufacturer : gson.fromJson(element, Manufacturer[].class)) {
            mManufacturers.put(manufacturer.id,manufacturer);
        }
    }
    @Override
    public void makeContentProviderOperations(ArrayList<ContentProviderOperation> list) {
    }

    @Override
    public Map getMap() {
        return mManufacturers;
    }
}
