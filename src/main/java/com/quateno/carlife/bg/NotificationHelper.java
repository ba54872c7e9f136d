/*
 * Builds and posts high-priority notifications that open TimelineActivity when tapped. Entry
 * notices carry their entry id in the intent and use it as both the PendingIntent request code and
 * the notification id. A new notice for an entry therefore replaces the previous one, while
 * different entries keep separate notices. General notices always use id 0, so each replaces the
 * last. showNoFineReminder picks one of five localized messages at random, and
 * showFineNotification reuses the entry path with the entry's price.
 */
package com.quateno.carlife.bg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.R;
import com.quateno.carlife.model.CarlifeEntry;
import com.quateno.carlife.ui.timeline.TimelineActivity;
import com.quateno.carlife.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NotificationHelper {
    private static String getResString(int id) {
        return CarLifeApplication.getStringById(id);
    }

    public static void showNoFineReminder(Context context) {
        final String ticker = getResString(R.string.notification_ir_no_fine_ticker);
        final String title = getResString(R.string.notification_ir_no_fine_title);
        List<String> contents = new ArrayList<String>();
        contents.add(ColorUtil.localizeDigits(getResString(R.string.notification_ir_no_fine_content_1)));
        contents.add(ColorUtil.localizeDigits(getResString(R.string.notification_ir_no_fine_content_2)));
        contents.add(ColorUtil.localizeDigits(getResString(R.string.notification_ir_no_fine_content_3)));
        contents.add(ColorUtil.localizeDigits(getResString(R.string.notification_ir_no_fine_content_4)));
        contents.add(ColorUtil.localizeDigits(getResString(R.string.notification_ir_no_fine_content_5)));

        // nextInt(5) returns 0 to 4, so each of the five messages is equally likely.
        String content = contents.get(new Random().nextInt(contents.size()));

        showNotification(context, ticker, title, content);
    }

    public static void showEntryNotification(Context context,
                                             long entryID,
                                             String tickerText,
                                             String title,
                                             String content) {
        Intent viewIntent = new Intent(context, TimelineActivity.class);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        viewIntent.setAction("com.quateno.carlog.action.VIEW_ENTRY");
        viewIntent.putExtra("com.quateno.carlog.extra.ENTRY_ID", entryID);

        // The entry id is narrowed to int for the request code, so only its low 32 bits count: ids
        // 1 and 4294967297 map to the same code. FLAG_ONE_SHOT lets the intent be sent once.
        PendingIntent viewPendingIntent = PendingIntent
                .getActivity(context, (int) entryID, viewIntent, PendingIntent.FLAG_ONE_SHOT);

        // Same settings as in showNotification: red accent, default sound and vibration, a light
        // blinking 100 ms on and 1000 ms off, maximum priority, and dismissal on tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(content)
                .setColor(Color.RED)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(-16742145, 100, 1000)
                .setSmallIcon(R.drawable.ic_car)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(viewPendingIntent);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id that is already shown replaces that notification.
        notificationManager.notify((int)entryID, notification);
    }

    public static void showFineNotification(Context context, CarlifeEntry entry) {
        final String ticker = getResString(R.string.notification_ir_fine_ticker);
        final String title = getResString(R.string.notification_ir_fine_title);
        // The price digits are localized on every call, without the Persian-locale check that
        // BootService applies.
        final String content = getResString(R.string.notification_ir_fine_content) + " " +
                ColorUtil.localizeDigits(ColorUtil.formatNumber(entry.getPrice()));

        // Shares the entry's notification id, so it replaces any other notice shown for the same
        // entry.
        showEntryNotification(context, entry.getEntryID(), ticker, title, content);
    }

    public static void showNotification(Context context,
                                        String tickerText,
                                        String title,
                                        String content) {
        // Unlike entry notices, this intent has no action and no extras.
        Intent viewIntent = new Intent(context, TimelineActivity.class);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent viewPendingIntent = PendingIntent
                .getActivity(context, 0, viewIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(content)
                .setColor(Color.RED)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setLights(-16742145, 100, 1000)
                .setSmallIcon(R.drawable.ic_car)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(viewPendingIntent);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so each general notice replaces the previous one, as does an entry notice
        // whose id narrows to 0.
        notificationManager.notify(0, notification);
    }
}
