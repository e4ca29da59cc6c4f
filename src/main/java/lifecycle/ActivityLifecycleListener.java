package lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the launcher activity's lifecycle, handed on by FriendsActivity through ControllerRegistry.
 */
public interface ActivityLifecycleListener {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Every listener gets every result; requestCode tells which request it answers, and data may
     * be null.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
