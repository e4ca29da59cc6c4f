// Stand-in for the engine's view-id resource class: the overlay's still image (a) and animation (b) views.
package org.cocos2dx.lib;

public final class z_2 {
    public static final int a = com.ralverex.R.id.overlay_image;
    public static final int b = com.ralverex.R.id.overlay_animation;
}
