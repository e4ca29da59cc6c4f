// Stand-in for the engine's string resource-id class: wallpaper save result titles and messages.
package org.cocos2dx.lib;

public final class b0_2 {
    public static final int a = com.ralverex.R.string.wallpaper_failed_title;
    public static final int c = com.ralverex.R.string.wallpaper_saved_title;
    public static final int e = com.ralverex.R.string.wallpaper_saved_message;
    public static final int f = com.ralverex.R.string.wallpaper_failed_message;
}
