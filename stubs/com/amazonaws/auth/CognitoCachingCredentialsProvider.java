// Stand-in for the AWS SDK's Cognito caching credentials provider: identity ids kept per install and per login in the local cloud.
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.localcloud.LocalCloud;
import com.amazonaws.regions.Regions;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CognitoCachingCredentialsProvider {
    /** Cloud file linking "pool provider token" to an identity id. */
    private static final String LINKS = "cognito/identities.json";
    private final SharedPreferences cache;
    private final String cacheKey;
    private final String poolId;
    private final Regions region;
    private Map<String, String> logins = new HashMap<>();

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        cache = context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
        cacheKey = identityPoolId + ".identityId";
        poolId = identityPoolId;
        this.region = region;
    }

    /** The cached identity; an install without one gets a new unauthenticated identity. */
    public synchronized String getIdentityId() {
        String id = cache.getString(cacheKey, null);
        if (id == null) {
            id = newIdentityId();
            cache.edit().putString(cacheKey, id).commit();
        }
        return id;
    }

    public synchronized CognitoCachingCredentialsProvider withLogins(Map<String, String> logins) {
        this.logins = new HashMap<>(logins);
        return this;
    }

    /**
     * Moves to the identity linked to the login. A login seen for the first time is linked to the
     * current identity, or to a new one when the current identity belongs to another login.
     */
    public synchronized void refresh() {
        String id = getIdentityId();
        synchronized (LocalCloud.LOCK) {
            Map<String, String> links = LocalCloud.read(LINKS, new TypeToken<Map<String, String>>() {}.getType());
            if (links == null) {
                links = new HashMap<>();
            }
            for (Map.Entry<String, String> login : logins.entrySet()) {
                String key = poolId + " " + login.getKey() + " " + login.getValue();
                String linked = links.get(key);
                if (linked == null) {
                    linked = links.containsValue(id) ? newIdentityId() : id;
                    links.put(key, linked);
                }
                id = linked;
            }
            LocalCloud.write(LINKS, links);
        }
        cache.edit().putString(cacheKey, id).commit();
    }

    private String newIdentityId() {
        // Ids are made here from the lowercased region name with '-' for '_', a colon and a random
        // UUID. The SDK gets them from the Cognito service instead.
        return region.name().toLowerCase(Locale.ROOT).replace('_', '-') + ":" + UUID.randomUUID();
    }
}
