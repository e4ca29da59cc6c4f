// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: hosts the game view, permission requests, dialogs and window flags.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.ui.splash.Splash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity current;

    private FrameLayout frame;
    private Cocos2dxGLSurfaceView glView;
    private final Permissions permissions = new Permissions();
    private boolean useFriendsKeyboard;

    public static Cocos2dxActivity S() {
        return current;
    }

    public static Context getContext() {
        return current;
    }

    public abstract Splash V();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        frame = new FrameLayout(this);
        // No native library is loaded and no renderer is attached here, whereas Cocos2d-x's own
        // onCreate loads the game's native library and starts a GL renderer for this view.
        glView = new Cocos2dxGLSurfaceView(this);
        EditText editText = new EditText(this);
        frame.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(glView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        glView.setCocos2dxEditText(editText);
        setContentView(frame);
    }

    public ViewGroup X() {
        return frame;
    }

    public Cocos2dxGLSurfaceView U() {
        return glView;
    }

    public Permissions W() {
        return permissions;
    }

    public void l(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void h0(boolean keepScreenOn) {
        if (keepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void R(boolean useFriendsKeyboard) {
        this.useFriendsKeyboard = useFriendsKeyboard;
    }

    public boolean isUseFriendsKeyboard() {
        return useFriendsKeyboard;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, names, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        List<Permissions.Callback> callbacks = permissions.pending.remove(requestCode);
        if (callbacks == null) return;
        for (Permissions.Callback callback : callbacks) callback.onResult(granted);
    }

    /** The engine's runtime-permission requester; answers come through onRequestPermissionsResult. */
    public class Permissions {
        private static final int NOTIFICATIONS = 1;
        private static final int STORAGE = 2;

        private final Map<Integer, List<Callback>> pending = new HashMap<>();

        public interface Callback {
            void onResult(boolean granted);
        }

        /** Asks for POST_NOTIFICATIONS; false when there is nothing to ask (below API 33 or already granted). */
        public boolean h(Callback callback) {
            if (Build.VERSION.SDK_INT < 33 || isGranted("android.permission.POST_NOTIFICATIONS")) return false;
            ask(NOTIFICATIONS, "android.permission.POST_NOTIFICATIONS", callback);
            return true;
        }

        /** Asks for WRITE_EXTERNAL_STORAGE; answers at once when there is nothing to ask. */
        public void j(Callback callback) {
            if (Build.VERSION.SDK_INT < 23 || isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                callback.onResult(true);
                return;
            }
            ask(STORAGE, "android.permission.WRITE_EXTERNAL_STORAGE", callback);
        }

        private boolean isGranted(String permission) {
            return checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }

        private void ask(int requestCode, String permission, Callback callback) {
            List<Callback> waiting = pending.get(requestCode);
            if (waiting != null) {
                waiting.add(callback);
                return;
            }
            waiting = new ArrayList<>();
            waiting.add(callback);
            pending.put(requestCode, waiting);
            requestPermissions(new String[]{permission}, requestCode);
        }
    }
}
