/*
 * Fetches traffic fines for the user's cars from a Lambda function and stores them. fetchFines()
 * makes one call for one card serial and maps the reply, or the client exception, to a
 * LambdaResult; on success its Bundle holds the formatted plate and the list of fines.
 * fetchInBackground() runs one round at a time, guarded by the static syncInProgress flag, on a
 * TimeoutExecutor with a ten-second limit. The round calls fetchFines() for each car with a VIN
 * and a card serial, saves plates and fines through DataManager, then announces new entries or
 * shows a no-fine reminder. A round in which every car answered records the fine time, which
 * blocks further rounds for three days.
 */
package com.quateno.carlife.data.lambda;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.quateno.carlife.AnalyticsTracker;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.bg.EntriesChangedEvent;
import com.quateno.carlife.bg.NotificationHelper;
import com.quateno.carlife.data.DataManager;
import com.quateno.carlife.model.Car;
import com.quateno.carlife.util.ColorUtil;
import com.quateno.carlife.util.DateUtil;
import com.quateno.carlife.util.TaskCallback;
import com.quateno.carlife.util.TimeoutExecutor;
import com.quateno.carlife.util.persindatepicker.date.PersianDate;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LambdaSync {


    private final String failureTag = "FAILED";

    /**
     * This is the minimum gap between full rounds, measured from the fine time that DataManager
     * records.
     */
    final long syncInterval = TimeUnit.DAYS.toMillis(3);
    /**
     * This limit is passed to executeWithTimeout for the whole background task, not for each call.
     */
    private final long timeout = TimeUnit.SECONDS.toMillis(10);
    /**
     * The flag is static, so it prevents overlapping rounds across all LambdaSync instances.
     */
    static boolean syncInProgress = false;

    boolean needsUpdate = false;

    private TimeoutExecutor executor = TimeoutExecutor.createAutoShutdown();


    /**
     * The invoker is built on every call from DataManager's region and credentials. Client
     * failures are sorted by the text of their cause: an unknown host or a failed SSL handshake is
     * checked before the function-error type, and anything else becomes UNKNOWN_ERROR. These early
     * returns skip the analytics event at the end.
     */
    public LambdaResult fetchFines(CardSerialPojo serialPojo) {

        LambdaResult result = LambdaResult.UNKNOWN_ERROR;


        final LambdaInvokerFactory factory = new LambdaInvokerFactory(CarLifeApplication.getAppContext(),
                DataManager.getInstance().getRegion(),
                DataManager.getInstance().getCredentialsProvider());

        final LambdaInterface lambdaInterface = factory.build(LambdaInterface.class);

        String output;
        try {
            output = lambdaInterface.Lambda_Fetch_Fines_Ir(serialPojo);

        } catch (final AmazonClientException ex) {
            if (ex.getCause() != null && ex.getCause().toString().contains("java.net.UnknownHostException")) {
                result = LambdaResult.NO_HOST;
            } else if (ex.getCause() != null && ex.getCause().toString().contains("javax.net.ssl.SSLHandshakeException")) {
                result = LambdaResult.SSL_ERROR;
            } else if (ex instanceof LambdaFunctionException) {
                result = LambdaResult.FUNCTION_ERROR;
            } else {
                result = LambdaResult.UNKNOWN_ERROR;
            }
            return result;
        }

        // A reply that starts with the failure tag becomes INVALID_CODE, and "NOWARNING" becomes
        // NO_WARNING. Any other reply must be a JSON object with "pelak", "detail" and "warnings",
        // or it ends as UNKNOWN_ERROR.
        if (output.startsWith(failureTag)) {
            result = LambdaResult.INVALID_CODE;
        } else if (output.startsWith("NOWARNING")) {
            result = LambdaResult.NO_WARNING;
        } else {

            try {
                JSONObject resultObject = new JSONObject(output);

                JSONObject plate = resultObject.getJSONObject("pelak");
                JSONObject detail = resultObject.getJSONObject("detail");
                JSONArray finesArray = resultObject.getJSONArray("warnings");
                String plateString = ColorUtil.formatPlate(plate.getString("d") + " " + plate.getString("c") + plate.getString("b") + plate.getString("a"));

                // OK is assigned only inside the loop, so an empty "warnings" array leaves the
                // result at UNKNOWN_ERROR.
                List<PoliceFinePojo> fines = new ArrayList<>();

                for (int i = 0; i < finesArray.length(); i++) {
                    JSONObject finedObject = (JSONObject) finesArray.get(i);
                    String price = finedObject.getString("price");
                    // The last character of the price is dropped before parsing, so "12345x"
                    // becomes 12345.0.
                    double finePrice = Double.parseDouble(price.substring(0, price.length() - 1));
                    String finedDescription = finedObject.getString("desc");
                    String finedPlace = finedObject.getString("place");
                    String time = finedObject.getString("time");
                    // The time is read by fixed positions: the year from characters 0 to 3, the
                    // month from 5 to 6 and the day from 8 onward. For example, "1399/07/15" gives
                    // the Persian date 1399, 7, 15.
                    String finedYear = time.substring(0, 4);
                    String finedMonth = time.substring(5, 7);
                    String finedDay = time.substring(8);
                    PersianDate persianDate = new PersianDate();
                    persianDate.setDate(Integer.parseInt(finedYear),
                            Integer.parseInt(finedMonth),
                            Integer.parseInt(finedDay));

                    long longFineTimeStamp;
                    longFineTimeStamp = DateUtil.normalizeTimestamp(persianDate.getTimeInMillis());

                    fines.add(new PoliceFinePojo(finePrice,
                            finedDescription,
                            longFineTimeStamp,
                            finedPlace
                    ));
                    // A new bundle is built on each pass, but every one holds the same growing
                    // list. After the loop it therefore carries every fine under "L" and the plate
                    // under "P".
                    final Bundle data = new Bundle();
                    data.putString("P", plateString);
                    data.putParcelableArrayList("L", (ArrayList<? extends Parcelable>) fines);
                    result = LambdaResult.OK;
                    result.setData(data);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                result = LambdaResult.UNKNOWN_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                result = LambdaResult.UNKNOWN_ERROR;
            }

        }

        // Records the final code for every reply that reached the parsing stage.
        AnalyticsTracker.getInstance().trackFineFetch("Response Code = "+result.getCode());
        return result;
    }

    public void fetchInBackground() {
        if (!syncInProgress) {
            syncInProgress = true;
            executor.executeWithTimeout(timeout, new TaskCallback() {
                @Override
                public void onBackground(Bundle data) {
                    // Inside the three-day window nothing is fetched. The bundle is left without
                    // "new" and "fet", which onSuccess reads as false.
                    if ((System.currentTimeMillis() - DataManager.getInstance().getFineTimestamp()) < syncInterval) {
                        // too soon
                        needsUpdate = false;
                        return;
                    }
                    final Map<Car, List<PoliceFinePojo>> resultMap = new HashMap<>();
                    final Cursor cursor = DataManager.getInstance().getDatabase().queryCarsWithVinAndSerial();


                    // Only cars with a non-blank VIN and a non-blank card serial get an entry,
                    // each starting with an empty fine list. An empty cursor leaves the map empty.
                    if (cursor.moveToFirst()) do {
                        final Car car = new Car();
                        car.init(cursor);
                        if (!car.getVin().trim().isEmpty() && !car.getCardSerial().trim().isEmpty()) {
                            resultMap.put(car, new ArrayList<PoliceFinePojo>());
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    int count = 0;
                    final Set<Car> cars = resultMap.keySet();
                    boolean allCarsFetched = false;
                    // put() below only replaces the value of a key already in the map. That is not
                    // a structural change to a HashMap, so iterating its key set stays valid.
                    for (Car car : cars) {
                        final String formatted = ColorUtil.encodeSerial(car.getCardSerial());
                        final CardSerialPojo serialPojo = new CardSerialPojo(formatted);
                        final LambdaResult result = fetchFines(serialPojo);
                        if (result.isSuccess()) {
                            count++;
                            final String plate = result.getData().getString("P");
                            // A changed or missing plate is saved with a new sync id and the
                            // current identity id as modifier.
                            if (car.getPlateNumber() == null || !car.getPlateNumber().equals(plate)) {
                                car.setPlateNumber(plate);
                                car.setLastModified(DataManager.getInstance().nextSyncId());
                                car.setLastModifiedBy(DataManager.getInstance().getCredentialsProvider().getIdentityId());
                                DataManager.getInstance().getDatabase().updateCarById(car);
                            }
                            resultMap.put(car, result.getData().<PoliceFinePojo>getParcelableArrayList("L"));
                        } else if (result.hasCode(LambdaResult.NO_WARNING.getCode())) {
                            count++;
                        }

                    }
                    // Cars whose calls failed still pass their empty lists to addPoliceFines(),
                    // and its boolean result becomes the "new" flag.
                    boolean newData = DataManager.getInstance().getDatabase().addPoliceFines(resultMap);
                    // set only when every car was fetched
                    allCarsFetched = allCarsFetched || (count != 0 && count == resultMap.keySet().size());
                    // With three cars, two OK replies and one NO_WARNING give a count of 3 and set
                    // "fet" to true. One NO_HOST instead gives 2 and false, and no cars give 0 and
                    // false.
                    data.putBoolean("new", newData);
                    data.putBoolean("fet", allCarsFetched);
                }

                // Every ending path clears syncInProgress; without that, no later round could
                // start.
                @Override
                public void onInterrupted(InterruptedException e) {
                    syncInProgress = false;
                }

                @Override
                public void onExecutionFailed(ExecutionException e) {
                    syncInProgress = false;
                }

                @Override
                public void onTimeout(TimeoutException e) {
                    AnalyticsTracker.getInstance().trackFineFetch("Timeout");
                    syncInProgress = false;
                }

                @Override
                public void onSuccess(Bundle data) {
                    final boolean newData = data.getBoolean("new", false);
                    boolean allCarsFetched = data.getBoolean("fet", false);
                    if (newData) {
                        // The Otto event is posted from the main looper, and nothing is posted
                        // when the bus is null.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Bus bus = CarLifeApplication.getBus();
                                if (bus != null) {
                                    bus.post(new EntriesChangedEvent());
                                }
                            }
                        });
                    }
                    // The reminder appears only after a full round that brought no new data.
                    if (allCarsFetched && !newData) {

                        NotificationHelper.showNoFineReminder(CarLifeApplication.getAppContext());

                    }
                    // Recording the time starts the three-day wait checked at the top of
                    // onBackground. A partial round leaves the time unchanged, so the next call
                    // tries again.
                    if (allCarsFetched) {
                        DataManager.getInstance().recordFineTime();
                    }
                    syncInProgress = false;
                }
            });
        }
    }


}
