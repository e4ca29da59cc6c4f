// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: no GL thread here, so work queued for it runs at once.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static void z(Runnable runnable) {
        runnable.run();
    }

    public static Activity g() {
        return Cocos2dxActivity.S();
    }
}
