// Stand-in for the AWS servers: the local cloud folder (system property carlife.cloud.dir) holding their data as JSON.
package com.amazonaws.localcloud;

import com.amazonaws.AmazonClientException;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;

public final class LocalCloud {
    /** Held around every read-modify-write of a cloud file. */
    public static final Object LOCK = new Object();
    public static final Gson GSON = new Gson();

    private LocalCloud() {
    }

    /** Read on each call, so every test can point it elsewhere. */
    public static File root() {
        return new File(System.getProperty("carlife.cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "carlife-cloud").getPath()));
    }

    /** The file at path under the root decoded as type, or null when there is none. */
    public static <T> T read(String path, Type type) {
        File file = new File(root(), path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return GSON.fromJson(Files.readString(file.toPath()), type);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read " + file, e);
        }
    }

    public static void write(String path, Object value) {
        File file = new File(root(), path);
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), GSON.toJson(value));
        } catch (IOException e) {
            throw new AmazonClientException("Unable to write " + file, e);
        }
    }
}
