// Stand-in for the Android Support Library's NotificationCompat (not served here): called members only.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    /** Hands on to Notification.Builder; on API 26+ the priority picks a channel of that importance. */
    public static class Builder {
        private final Context context;
        private final Notification.Builder builder;
        private int priority;

        public Builder(Context context) {
            this.context = context;
            builder = new Notification.Builder(context);
        }

        public Builder setTicker(CharSequence text) {
            builder.setTicker(text);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setPriority(int pri) {
            priority = pri;
            builder.setPriority(pri);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            if (Build.VERSION.SDK_INT >= 26) {
                // PRIORITY_MIN..PRIORITY_MAX (-2..2) map to IMPORTANCE_MIN..IMPORTANCE_HIGH (1..4).
                int importance = Math.max(NotificationManager.IMPORTANCE_MIN,
                        Math.min(NotificationManager.IMPORTANCE_HIGH, priority + 3));
                String id = "importance_" + importance;
                NotificationChannel channel = new NotificationChannel(id,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()), importance);
                // The library creates no channels; the app registers one and passes its id.
                context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
                builder.setChannelId(id);
            }
            return builder.build();
        }
    }
}
