// Stand-in for AndroidX NotificationCompat: its Builder (d_2) and BigTextStyle (b_2), over android.app.Notification.Builder.
package u;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class m_2 {

    /** BigTextStyle: i = big content title, h = big text. */
    public static class b_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public b_2 i(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public b_2 h(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    /** Builder: members named as the receiver calls them; b() builds. */
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public d_2 o(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        public d_2 n(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public d_2 g(int color) {
            builder.setColor(color);
            return this;
        }

        public d_2 j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d_2 i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d_2 f(String channelId) {
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(channelId);
            }
            return this;
        }

        public d_2 e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d_2 h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d_2 m(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
