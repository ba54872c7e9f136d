/*
 * Base class for the bootstrap handlers. parseResource() reads a raw resource into a string. Each
 * subclass turns a parsed JsonElement into its own id map in process(), exposes that map through
 * getMap(), and can append content-provider operations to a shared list.
 */
package com.quateno.carlife.data.bootstrap;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.common.base.Charsets;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Base class for entries containing JSON metadata.
 */
public abstract class JSONHandler {
    /**
     * This field is static, so all handlers share it and the most recently constructed one sets
     * it.
     */
    protected static Context mContext;

    public JSONHandler(Context context) {
        mContext = context;
    }

    /**
     * Reads the whole resource as UTF-8 in 1024-char chunks. The stream is closed even when
     * reading fails, and the IOException still reaches the caller.
     */
    public static String parseResource(Context context, int resource) throws IOException {
        InputStream in = context.getResources().openRawResource(resource);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, Charsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }

        return writer.toString();
    }

    public abstract void process(JsonElement element);
    public abstract void makeContentProviderOperations(ArrayList<ContentProviderOperation> list);
    public abstract Map getMap();
}
