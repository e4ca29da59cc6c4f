package app.signin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service Google Play services binds to when it signs this app out or revokes its access.
 */
public final class RevocationBoundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new binder tied to this service.
        return new RevocationServiceImpl(this);
    }
}
