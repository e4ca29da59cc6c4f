package app.ui.splash;

import com.ralverex.R;

import d2.Size;

import wallpaper.WallpaperSaver;

/**
 * The overlay shown during long operations: a still image with a small frame animation over its
 * centre. Construct on the UI thread.
 */
public class LongOperationOverlay extends SplashOverlay {

    // Ticks of the ~60 Hz timer per animation frame.
    private static final int FRAME_DELAY = 8;
    private static final int FRAME_COUNT = 4;

    public LongOperationOverlay() {
        refresh();
    }

    @Override
    protected int getResId() {
        return R.drawable.long_operation;
    }

    @Override
    protected boolean canShow() {
        // This overlay may always be shown.
        return true;
    }

    @Override
    protected void loadFrames() {
        // Example: 8 ticks at ~60 Hz keeps each frame ~0.13 s; four frames cycle in ~0.53 s.
        frameDelay = FRAME_DELAY;
        frameCount = FRAME_COUNT;
        // Frame size in the 768-pixel reference height, before layout and display scaling.
        frameSize = new Size(32, 32);
        // No offset from the centre.
        offset = new Size(0, 0);
        displayScale = animationImage.getResources().getDisplayMetrics().density;
        // Frames are decoded at their on-screen size.
        sizeRatio = layout.scale * displayScale;

        // applyLayout uses both the position and the scaled size computed here.
        layout.computeFrameSize();
        layout.computePosition();
        WallpaperSaver.applyLayout(animationImage, layout.finalPosition, layout.scaledFrameSize);
    }
}
