// Stand-in for AndroidX NotificationManagerCompat: a(context) = from(context), c(id, n) = notify(id, n), over NotificationManager.
package u;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class x0_2 {
    private final NotificationManager manager;

    private x0_2(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static x0_2 a(Context context) {
        return new x0_2(context);
    }

    public void c(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
