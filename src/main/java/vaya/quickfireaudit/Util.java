/*
 * Lazily creates a single shared helper that registers a notification channel on API 26+ when it
 * is first built, and then posts notifications on that channel. The Context passed to the first
 * getInstance call is kept for the helper's lifetime, and later Contexts are ignored.
 */
package vaya.quickfireaudit;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class Util { // Singleton
    /**
     * Used both to register the channel and to build each notification; on API 26+ a notification
     * must name a registered channel to be shown.
     */
    private static final String CHANNEL_ID = "101";
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private int notificationId = 101;
    private static Util util;
    private Context mContext;

    private Util(Context context) {
        mContext = context;

        createNotificationChannel();
    }

    public static Util getInstance(Context context) {
        // The channel is created only on this first construction.
        if (util == null) {
            util = new Util(context);
        }
        return util;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = mContext.getString(R.string.channel_name);
            String description = mContext.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void show_notification(String title, String msg) {
        // Content text is left empty, so the collapsed view shows the title and the expanded style
        // carries the message; "" + msg turns a null message into "null".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_fire_audit)
                .setContentTitle(title)
                .setContentText("")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("" + msg))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                ;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.notify(notificationId, builder.build());
    }
}
