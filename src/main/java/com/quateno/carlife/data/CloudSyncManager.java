/*
 * Keeps local car and entry records in step with DynamoDB tables through a singleton that runs the
 * sync chain as a series of stage objects. setListener stores the listener and starts a run with
 * call type 1, and each stage checks the network before it hands the next stage to the shared
 * TimeoutExecutor or calls it directly. Pull methods scan the cloud tables for records this
 * identity changed after a timestamp and merge them into the local database. Push methods send
 * local rows changed after it. Both post change events on the main thread, and the DynamoDB client
 * and mapper are built lazily and then reused.
 */
package com.quateno.carlife.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapperConfig;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.regions.Region;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.quateno.carlife.AnalyticsTracker;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.bg.CarsChangedEvent;
import com.quateno.carlife.bg.EntriesChangedEvent;
import com.quateno.carlife.cloudsync.AccountPrefs;
import com.quateno.carlife.cloudsync.DriveHelper;
import com.quateno.carlife.data.carlog.CarLogDatabase;
import com.quateno.carlife.data.lambda.LambdaSync;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.model.QuatenoUser;
import com.quateno.carlife.model.RowStatus;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.util.DateUtil;
import com.quateno.carlife.util.PhotoUtils;
import com.quateno.carlife.util.TaskCallback;
import com.quateno.carlife.util.TimeoutExecutor;
import com.quateno.units.UnitPreferencesRegistry;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Runs the sync chain: identity check, settings dataset, server params, then pull and push (mode 0
 * pulls first, mode 1 pushes first), then the post-sync step. Each network stage runs on taskRunner
 * under its own timeout, and any failed check or timeout ends the chain with
 * listener.onSyncFailed().
 */
public class CloudSyncManager
{
    /**
     * Null until init() runs and again after shutdown(), so getInstance() returns null outside
     * that span.
     */
    private static CloudSyncManager instance = null;
    private int quickTimeout;
    private int standardTimeout;
    private int pushTimeout;
    /**
     * Refreshed from DataManager by ensureClientReady(), which schedulePull and schedulePush call
     * before their stage is queued, so the push and pull methods rely on it being set.
     */
    private CarLogDatabase localStore;
    private int pullTimeout;
    /**
     * One executor shared by every timed stage of every run, made with manual shutdown, which only
     * shutdown() performs here.
     */
    private TimeoutExecutor taskRunner;
    /**
     * Built once by initClients and reused across runs; the push, pull and profile methods read it
     * without a null check, so ensureClientReady must have run first.
     */
    DynamoDBMapper dynamoMapper;
    /**
     * Set by setListener; every failure and completion path checks it for null before calling it.
     */
    SyncListener listener;
    AmazonDynamoDBClient dynamoClient;

    public static CloudSyncManager getInstance(){
        return instance;
    }

    private CloudSyncManager(){
        quickTimeout = 1500;
        standardTimeout = 10000;
        // Timeouts are in the units TimeoutExecutor takes. Push and pull stages get 50000, the
        // server params stage 10000, the pre-check 1500.
        pushTimeout = 50000;
        pullTimeout = 50000;
        dynamoMapper = null;
        dynamoClient = null;
        taskRunner = TimeoutExecutor.createManualShutdown();
    }

    String getResourceString(int resId){
        return CarLifeApplication.getInstance().getApplicationContext().getString(resId);
    }

    /**
     * A second call keeps the existing instance, its executor and its clients.
     */
    public static void init(){
        if (instance == null){
            instance = new CloudSyncManager();
        }
    }

    /**
     * Clears the singleton, so init() must run again before getInstance() returns an instance.
     */
    public void shutdown(){
        taskRunner.shutdown();
        instance = null;
    }

    /**
     * Registering a listener also starts a run, with call type 1.
     */
    public synchronized void setListener(SyncListener listener){
        this.listener = listener;
        this.runWithCallback(1);
    }

    /**
     * Without network the chain ends here with onSyncFailed, before any stage object is created.
     */
    void runWithCallback(int callType){
        boolean hasNetwork = DateUtil.isNetworkAvailable();
        if (!hasNetwork){
            if (listener != null){
                listener.onSyncFailed();
            }
            return;
        }
        TaskCallback task = new IdentityCheckStep(this, callType);
        // Until the install is linked to its cloud identity the chain only goes on after a 1500
        // timed task succeeds. Once linked it goes on at once on the calling thread.
        if (!DataManager.getInstance().isCloudConnected()){
            this.taskRunner.executeWithTimeout(this.quickTimeout, task);
            return;
        }
        task.onSuccess(null);
    }

    void syncWithCloud(int callType){
        // A Persian locale or a signed-out account skips the settings dataset sync and goes
        // straight to the server params stage.
        if (CarLifeApplication.isPersianLocale() || !AccountPrefs.isSignedIn(CarLifeApplication.getAppContext())){
            this.scheduleSync(callType);
            return;
        }
        // The registry gets the dataset before synchronize starts, so unit preferences read from
        // the same dataset that is being synced.
        UnitPreferencesRegistry.getInstance(CarLifeApplication.getAppContext())
                .setDataset(DataManager.getInstance().getSettingsDataset());
        // Looper.myLooper() is null on a thread without a looper; the callback gets whatever this
        // thread has, together with the call type.
        final Looper looperRef = Looper.myLooper();
        DataManager.getInstance().getSettingsDataset().synchronize(new SettingsSyncCallback(this, looperRef, callType));
    }

    void scheduleSync(int callType){
        // Network is checked again at this stage, and without it the chain ends with onSyncFailed.
        if (!DateUtil.isNetworkAvailable()){
            if (listener != null){
                listener.onSyncFailed();
            }
            return;
        }
        this.taskRunner.executeWithTimeout(this.standardTimeout, new ServerParamsStep(this, callType));
    }

    /**
     * Writes the profile only when signed in and not yet marked synced, then marks it, so each
     * sign-in state is written once. The market is "ir" for a Persian locale and "en" otherwise.
     */
    void saveUserProfile(long lastSync){
        Context ctx = CarLifeApplication.getAppContext();
        if (AccountPrefs.isSignedIn(ctx) && !AccountPrefs.hasSynced(ctx)){
            DynamoDBMapper mapper = this.dynamoMapper;
            QuatenoUser user = new QuatenoUser();
            user.setUniversalID(DataManager.getInstance().getConnectedIdentityId());
            user.setActiveAccountName(AccountPrefs.getChosenAccount(ctx));
            user.setDisplayName(AccountPrefs.getName(ctx));
            user.setImageURL(AccountPrefs.getImageUrl(ctx));
            if (CarLifeApplication.isPersianLocale()){
                user.setMarket("ir");
            }else{
                user.setMarket("en");
            }
            mapper.save(user);
            // Marked only after save returns, so if save throws the flag stays unset and a later
            // call tries again.
            AccountPrefs.markSynced(ctx);
        }
    }

    final void schedulePull(final int callType, final long ts){
        boolean hasNetwork = DateUtil.isNetworkAvailable();
        // ensureClientReady runs only when there is network, and besides the check it refreshes
        // localStore and builds the clients.
        boolean hasClient = hasNetwork && ensureClientReady();
        if (!hasNetwork || !hasClient){
            if (listener != null){
                listener.onSyncFailed();
            }
            return;
        }
        Context ctx = CarLifeApplication.getAppContext();
        // When signed out, callType 1 goes straight to post-sync and callType 0 goes to the push
        // only. Any other value ends with no listener call.
        if (!AccountPrefs.isSignedIn(ctx)){
            if (callType == 1){
                this.runPostSync();
                return;
            }
            if (callType == 0){
                this.schedulePush(callType, ts);
                return;
            }
            return;
        }

        // The pull stage runs under pullTimeout and the push stage under pushTimeout. Both are
        // 50000.
        this.taskRunner.executeWithTimeout(this.pullTimeout, new PullStep(this, ts, callType));
    }

    final void schedulePush(final int callType, final long ts){
        boolean hasNetwork = DateUtil.isNetworkAvailable();
        boolean hasClient = hasNetwork && ensureClientReady();
        if (!hasNetwork || !hasClient){
            if (listener != null){
                listener.onSyncFailed();
            }
            return;
        }
        this.taskRunner.executeWithTimeout(this.pushTimeout, new PushStep(this, ts, callType));
    }

    /**
     * Returns true whenever the network is available, because initClients reports no failure of
     * its own.
     */
    private boolean ensureClientReady(){
        if (DateUtil.isNetworkAvailable()){
            this.localStore = DataManager.getInstance().getDatabase();
            this.initClients();
            return true;
        }
        return false;
    }

    /**
     * The region from DataManager is applied only when the client is created, and later runs keep
     * the existing client.
     */
    private void initClients(){
        if (this.dynamoClient == null){
            this.dynamoClient = new AmazonDynamoDBClient(DataManager.getInstance().getCredentialsProvider());
            this.dynamoClient.setRegion(Region.getRegion(DataManager.getInstance().getRegion()));
        }
        if (this.dynamoMapper == null){
            this.dynamoMapper = new DynamoDBMapper(this.dynamoClient);
        }
    }

    final Context getAppContext(){
        return CarLifeApplication.getInstance().getApplicationContext();
    }

    /**
     * The Lambda step only runs for Persian locale with network and a linked cloud identity.
     * onSyncComplete fires either way.
     */
    final void runPostSync(){
        if (CarLifeApplication.isPersianLocale()
                && DateUtil.isNetworkAvailable()
                && DataManager.getInstance().isCloudConnected()
                && ensureClientReady()){
            // onSyncComplete below is called as soon as fetchInBackground returns.
            new LambdaSync().fetchInBackground();
        }
        if (listener != null){
            listener.onSyncComplete();
        }
    }

    void pushCars(final long ts){
        boolean requiresFullSync = false;
        // The cursor holds local cars this identity changed after ts; each row is sent in turn.
        Cursor cursor = this.localStore.queryCarsModifiedAfter(ts, DataManager.getInstance().getConnectedIdentityId());
        if (cursor.moveToFirst()){
            // One Car object is refilled by init for every row rather than allocated per row.
            Car inputCar = new Car();
            while (true) { 
                inputCar.init(cursor);
                // Stamped with this sync's server time, so installs that pulled since the change
                // was made still see it as newer than their pull mark.
                inputCar.setLastModified(DataManager.getInstance().getLastServerTimestamp());

                if (CarLifeApplication.isPersianLocale()) {
                    inputCar.setMarket("ir");
                }
                // A null or empty universal id means the car was never saved to the cloud. It gets
                // a full save, then the local row is updated by its row id and its entries are
                // reassigned to it, and the change event is raised.
                if (inputCar.getUniversalID() == null || inputCar.getUniversalID().isEmpty()) {
                    this.dynamoMapper.save(inputCar);
                    this.localStore.updateCarById(inputCar);
                    this.localStore.reassignEntriesToCar(inputCar);
                    if (!requiresFullSync) {
                        requiresFullSync = true;
                    }
                } else {
                    // UPDATE_SKIP_NULL_ATTRIBUTES leaves cloud attributes alone where the local
                    // value is null, so partly filled rows don't erase cloud data.
                    this.dynamoMapper.save(inputCar, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                }
                
                
                
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        // Runs after the loop and the cursor close, once every queried row has been sent.
        this.localStore.deleteRemovedCars();
        // Only cars saved to the cloud for the first time raise CarsChangedEvent; updates of
        // existing cars do not.
        if (requiresFullSync) {
            this.notifyOnMainThread(new CarsChangedEvent());
        }
    }

    void pullCars(final long ts){
        boolean requiresFullSync = false;
        // Records changed by this identity after the given time
        HashMap<String, String> nameMap = new HashMap<>();
        nameMap.put("#a", "last_modified_by");
        nameMap.put("#b", "last_modified");
        HashMap<String, AttributeValue> valueMap = new HashMap<>();
        valueMap.put(":val1", new AttributeValue().withS(DataManager.getInstance().getConnectedIdentityId()));
        // The filter keeps records whose last_modified_by contains this identity and whose
        // last_modified is strictly greater than ts. With ts 1000, a record stamped 1000 is
        // skipped and one stamped 1001 is pulled.
        valueMap.put(":val2", new AttributeValue().withN(String.valueOf(ts)));

        DynamoDBScanExpression query = new DynamoDBScanExpression()
                .withExpressionAttributeNames(nameMap)
                .withExpressionAttributeValues(valueMap)
                .withFilterExpression("(contains (#a, :val1)) AND (#b > :val2)");

        // The scan reads the table, filter applied by the service, and PaginatedScanList fetches
        // further pages while the loop iterates, so network calls also happen inside the loop.
        PaginatedScanList<Car> results = this.dynamoMapper.scan(Car.class, query);
        CarLogDatabase database = this.localStore;

        for (final Car car : results){
            // Status 1 marks a record deleted in the cloud. It is removed locally and does not
            // count toward the refresh event. The pulled car has no local row id, so the local
            // row is found by universal id.
            if (car.getStatus() == RowStatus.DELETED){
                Car localCar = database.findCarByUniversalId(car.getUniversalID());
                if (localCar != null) {
                    database.deleteCar(localCar);
                }
                continue;
            }
            // updateCar returns the number of rows changed, and 0 means no local row matched, so
            // the car is inserted instead. A car already present gives 1 and is only updated.
            if (database.updateCar(car) <= 0) {
                database.insertCar(car);
            }
            if (requiresFullSync == false){
                requiresFullSync = true;
            }
        }
        if (requiresFullSync) {
            this.notifyOnMainThread(new CarsChangedEvent());
        }
        // The tracked count includes deleted records, since it is the full result size.
        if (results.size() > 0){
            AnalyticsTracker.getInstance().trackSync("PULL", "Car", results.size());
        }
    }

    private void notifyOnMainThread(final Object response){
        // Posting through the main looper lets subscribers get events on the UI thread even though
        // pushes and pulls run on executor threads.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new EventPostTask(this, response));
    }

    /**
     * Mirrors pushCars for entries: new entries get a full save and a local update, existing ones
     * a skip-null update, and removed rows are purged after the loop.
     */
    final void pushEntries(final long ts){
        boolean requiresFullSync = false;
        Cursor cursor = this.localStore.queryEntriesModifiedAfter(ts, DataManager.getInstance().getConnectedIdentityId());
        if (cursor.moveToFirst()){
            CarlifeEntry entry = new CarlifeEntry();

            while (true) { 
                entry.init(cursor);
                entry.setLastModified(DataManager.getInstance().getLastServerTimestamp());
                if (CarLifeApplication.isPersianLocale()) {
                    entry.setMarket("ir");
                }
                if (entry.getUniversalID() == null || entry.getUniversalID().isEmpty()) {
                    this.dynamoMapper.save(entry);
                    this.localStore.updateEntry(entry);
                    if (!requiresFullSync) {
                        requiresFullSync = true;
                    }
                } else {
                    this.dynamoMapper.save(entry, new DynamoDBMapperConfig(DynamoDBMapperConfig.SaveBehavior.UPDATE_SKIP_NULL_ATTRIBUTES));
                }

                // Each entry's photo is uploaded when it has a non-blank path and the account is
                // signed in. An IOException is printed and the loop moves on, so one failed upload
                // doesn't stop the remaining entries.
                try {
                    if (entry.getImagePath() != null && !entry.getImagePath().trim().isEmpty()) {
                        Context context = CarLifeApplication.getAppContext();
                        if (AccountPrefs.isSignedIn(CarLifeApplication.getAppContext())) {
                            File file = new File(PhotoUtils.resolvePath(context, entry.getImagePath()));
                            DriveHelper.uploadFile(context, file, entry.getImagePath(), "", "image/jpg");
                        }
                    }
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
                if (!cursor.moveToNext()) {
                    break;
                }
                
            }
        }
        cursor.close();
        this.localStore.deleteRemovedEntries();
        // Only entries saved to the cloud for the first time raise EntriesChangedEvent.
        if (requiresFullSync){
            this.notifyOnMainThread(new EntriesChangedEvent());
        }
    }

    void pullEntries(final long ts){
        CarlifeEntry entry;
        boolean requiresFullSync = false;
        HashMap<String, String> nameMap = new HashMap<String, String>();
        nameMap.put("#a", "last_modified_by");
        nameMap.put("#b", "last_modified");
        HashMap<String, AttributeValue> valueMap = new HashMap<String, AttributeValue>();
        valueMap.put(":val1", new AttributeValue().withS(DataManager.getInstance().getConnectedIdentityId()));
        valueMap.put(":val2", new AttributeValue().withN(String.valueOf(ts)));

        DynamoDBScanExpression query = new DynamoDBScanExpression()
                .withExpressionAttributeNames(nameMap)
                .withExpressionAttributeValues(valueMap)
                .withFilterExpression("(contains (#a, :val1)) AND (#b > :val2)");

        PaginatedScanList<CarlifeEntry> results = this.dynamoMapper.scan(CarlifeEntry.class, query);
        CarLogDatabase database = this.localStore;

        for (CarlifeEntry item : results){
            // Unlike cars, deleted entries are removed directly by universal id, with no lookup
            // first.
            if (item.getStatus() == RowStatus.DELETED){
                database.deleteEntryByUniversalId(item.getUniversalID());
                continue;
            }
            entry = item;
            // A pulled entry names its car by universal id, so the local car is looked up to set
            // the local car id. If none is found, carID keeps the value that came with the record.
            Car car = database.findCarByUniversalId(entry.getCarUniversalID());
            if (car != null) {
                entry.setCarID(car.getCarID());
            }
            // replaceEntry is used for both new and existing entries, and every live record raises
            // the change event.
            database.replaceEntry(entry);
            requiresFullSync = true;
        }
        if (requiresFullSync){
            this.notifyOnMainThread(new EntriesChangedEvent());
        }
        if (results.size() > 0){
            AnalyticsTracker.getInstance().trackSync("PULL", "Entry", results.size());
        }
    }

}
