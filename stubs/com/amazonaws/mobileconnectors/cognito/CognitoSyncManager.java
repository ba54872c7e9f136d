// Stand-in for the AWS SDK's Cognito Sync manager: datasets kept in the app's preferences and synced with the local cloud (cognito/<identity>/<dataset>.json).
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.localcloud.LocalCloud;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.regions.Regions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CognitoSyncManager {
    private final SharedPreferences store;
    private final CognitoCachingCredentialsProvider provider;

    public CognitoSyncManager(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
        store = context.getSharedPreferences("com.amazonaws.mobileconnectors.cognito", Context.MODE_PRIVATE);
        this.provider = provider;
    }

    public Dataset openOrCreateDataset(String name) {
        return new LocalDataset(name, store, provider);
    }

    /** A dataset's records with its sync count: the last synced one locally, the current one in the cloud. */
    private static final class State {
        String identityId;
        long syncCount;
        Map<String, Record> records = new HashMap<>();
    }

    private static final class LocalDataset implements Dataset {
        private final String name;
        private final SharedPreferences store;
        private final CognitoCachingCredentialsProvider provider;
        private final State local;

        LocalDataset(String name, SharedPreferences store, CognitoCachingCredentialsProvider provider) {
            this.name = name;
            this.store = store;
            this.provider = provider;
            State saved = LocalCloud.GSON.fromJson(store.getString(name, null), State.class);
            local = saved == null ? new State() : saved;
        }

        @Override
        public synchronized void put(String key, String value) {
            Record old = local.records.get(key);
            local.records.put(key, new Record(key, value, old == null ? 0 : old.syncCount, System.currentTimeMillis(), true));
            save();
        }

        @Override
        public synchronized String get(String key) {
            Record record = local.records.get(key);
            return record == null ? null : record.value;
        }

        @Override
        public synchronized void resolve(List<Record> records) {
            for (Record record : records) {
                local.records.put(record.key, record);
            }
            save();
        }

        /**
         * This stub never calls onDatasetDeleted or onDatasetsMerged, unlike the SDK's sync.
         */
        @Override
        public void synchronize(final SyncCallback callback) {
            new Thread(() -> {
                List<Record> updated;
                try {
                    updated = pullAndPush(callback);
                } catch (RuntimeException e) {
                    callback.onFailure(e instanceof DataStorageException ? (DataStorageException) e
                            : new DataStorageException(String.valueOf(e.getMessage()), e));
                    return;
                }
                callback.onSuccess(this, updated);
            }).start();
        }

        /**
         * Takes the cloud's records changed since the last sync; a key also changed here to another
         * value goes to onConflict. Then pushes the records changed here under a new sync count.
         */
        private List<Record> pullAndPush(SyncCallback callback) {
            String identityId = provider.getIdentityId();
            String file = "cognito/" + identityId + "/" + name + ".json";
            List<Record> updated = new ArrayList<>();
            List<SyncConflict> conflicts = new ArrayList<>();
            synchronized (LocalCloud.LOCK) {
                State remote = LocalCloud.read(file, State.class);
                if (remote == null) {
                    remote = new State();
                }
                synchronized (this) {
                    long lastSync = identityId.equals(local.identityId) ? local.syncCount : 0;
                    for (Record record : remote.records.values()) {
                        Record mine = local.records.get(record.key);
                        if (record.syncCount <= lastSync) {
                            continue;
                        }
                        if (mine != null && mine.modified && !Objects.equals(mine.value, record.value)) {
                            conflicts.add(new SyncConflict(record));
                        } else {
                            local.records.put(record.key, record);
                            updated.add(record);
                        }
                    }
                }
                if (!conflicts.isEmpty() && !callback.onConflict(this, conflicts)) {
                    throw new DataStorageException("Sync cancelled: conflicts not resolved");
                }
                synchronized (this) {
                    List<Record> pushed = new ArrayList<>();
                    for (Record record : local.records.values()) {
                        if (record.modified) {
                            pushed.add(new Record(record.key, record.value, remote.syncCount + 1, record.lastModified, false));
                        }
                    }
                    if (!pushed.isEmpty()) {
                        remote.syncCount++;
                        for (Record record : pushed) {
                            remote.records.put(record.key, record);
                            local.records.put(record.key, record);
                        }
                        LocalCloud.write(file, remote);
                    }
                    local.identityId = identityId;
                    local.syncCount = remote.syncCount;
                    save();
                }
            }
            return updated;
        }

        private void save() {
            store.edit().putString(name, LocalCloud.GSON.toJson(local)).commit();
        }
    }
}
