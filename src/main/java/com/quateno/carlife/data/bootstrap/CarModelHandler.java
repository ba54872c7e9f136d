/*
 * Turns a JSON array of car models into CarModel objects with Gson and keeps them in a
 * LinkedHashMap keyed by id, in array order. A repeated id replaces the earlier object but keeps
 * its first position. The handler adds no content-provider operations, and its results are read
 * through getMap().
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

public class CarModelHandler extends JSONHandler {
    private HashMap<Long, CarModel> mModels = new LinkedHashMap<Long, CarModel>();

    public CarModelHandler(Context context) {
        super(context);
    }

    @Override
    public void process(JsonElement element) {
        final Gson gson = new Gson();
        for (CarModel carModel : gson.fromJson(element, CarModel[].class)) {
            mModels.put(carModel.id,carModel);
        }
    }
    @Override
    public void makeContentProviderOperations(ArrayList<ContentProviderOperation> list) {
    }

    @Override
    public Map getMap() {
        return mModels;
    }
}
