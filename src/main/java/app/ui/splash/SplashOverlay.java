/*
 * Shows a full-screen splash overlay with a still image and a looping frame animation, meant to be
 * subclassed. On the first show it inflates the overlay into the container and waits for the first
 * layout pass. It then loads the still bitmap, sized from the overlay's measured size, and builds
 * the frame animation from values the subclass sets in loadFrames. Showing starts a Timer that
 * posts one frame advance to the UI thread about every 16 ms. Hiding stops that timer and, when
 * fading, sets the overlay to GONE only after a 400 ms alpha fade.
 */
package app.ui.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import d2.FrameAnimation;
import d2.Size;
import wallpaper.WallpaperSaver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.ralverex.R;

public abstract class SplashOverlay implements Splash {

    /**
     * Created on the constructing thread's Looper, and holds the delayed call that applies
     * visibility after a fade.
     */
    private final Handler handler = new Handler();

    private Activity activity;
    private ViewGroup container;
    private FrameLayout overlay;

    /**
     * The requested state, which can differ from the overlay's actual visibility until
     * applyVisibility runs.
     */
    private boolean visible;
    /**
     * Stays false until initialize runs after the first layout. Until then updateVisibility and
     * onTimerTick return without doing anything.
     */
    private boolean started;

    private Timer frameTimer;
    private FrameAnimation frameAnimation;

    protected ImageView stillImage;
    protected ImageView animationImage;

    protected final ImageLayout layout = new ImageLayout();

    /**
     * loadFrames must set frameDelay, frameCount, sizeRatio and frameSize, because prepareFrames
     * reads them right after calling it.
     */
    protected int frameDelay;
    protected int frameCount;
    protected float sizeRatio;
    protected Size frameSize;
    protected Size offset;
    protected int resId;

    protected float displayScale;

    protected abstract int getResId();
    protected abstract boolean canShow();
    protected abstract void loadFrames();

    protected SplashOverlay() {
    }

    @Override
    public void refresh() {
        // resId is refreshed even before the first show, but the bitmap reloads only once a
        // container exists.
        resId = getResId();
        if (container == null) return;
        updateBitmap();
    }

    @Override
    public boolean isShowing() {
        // Reports the overlay's actual visibility, not the requested flag, and is false before the
        // first show.
        return isImageVisible();
    }

    @Override
    public void hide(boolean fade) {
        if (!canShow()) return;
        setVisibleState(false, fade);
    }

    @Override
    public void show(Activity contextActivity, ViewGroup contextContainer, boolean fade) {
        if (!canShow()) return;

        // Only the first call inflates and attaches the overlay. Later calls keep the first
        // activity and container and ignore the ones passed in.
        if (activity == null) {
            activity = contextActivity;
            container = contextContainer;

            overlay = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.long_operation_overlay, null, false);
            container.addView(overlay);

            stillImage = overlay.findViewById(R.id.overlay_image);
            animationImage = overlay.findViewById(R.id.overlay_animation);
            overlay.setVisibility(View.VISIBLE);

            ViewTreeObserver viewTreeObserver = overlay.getViewTreeObserver();
            // Setup is deferred to the first layout pass because ImageLayout.measure needs the
            // overlay's real width and height.
            viewTreeObserver.addOnGlobalLayoutListener(new LayoutReadyListener(fade));
        }

        // Before initialize this only records the flag, since updateVisibility returns early. The
        // listener applies it later.
        setVisibleState(true, fade);
    }

    protected void initialize() {
        // Set first so that calls made during and after setup pass the started checks.
        started = true;
        updateBitmap();
        prepareFrames();
    }

    private void prepareFrames() {
        loadFrames();

        ArrayList<Drawable> frameDrawables = WallpaperSaver.loadFrameDrawables(container.getContext(), frameCount, frameSize, null, sizeRatio);
        // The frame count comes from the size of the loaded list, which can differ from
        // frameCount.
        frameAnimation = new FrameAnimation(animationImage, frameDrawables, frameDrawables.size(), frameDelay);
    }

    private boolean isImageVisible() {
        // A null stillImage means show never inflated the overlay, so overlay is read only after
        // that check.
        if (stillImage == null) return false;
        return overlay.getVisibility() == View.VISIBLE;
    }

    private void setVisibleState(boolean visible, boolean fade) {
        this.visible = visible;
        updateVisibility(fade);
    }

    private class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final boolean fade;

        public LayoutReadyListener(boolean fade) {
            this.fade = fade;
        }

        public void unregister(FrameLayout overlay) {
            ViewTreeObserver viewTreeObserver = overlay.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {
            // Global layout fires on every layout pass, so the listener removes itself first and
            // setup runs once.
            unregister(overlay);

            initialize();
            updateVisibility(fade);

            // Advances the first frame at once instead of waiting for the first timer tick.
            onTimerTick();
        }
    }

    protected void updateBitmap() {
        Bitmap splashBitmap = WallpaperSaver.loadBitmap(container.getContext(), resId);
        stillImage.setImageBitmap(splashBitmap);
        layout.measure(splashBitmap);
        WallpaperSaver.applyLayout(stillImage, layout.centerOffset, layout.scaledSize);
    }

    private void onTimerTick() {
        // Runs on the Timer thread, so the frame advance is posted to the UI thread, where views
        // may be changed.
        if (!started || overlay == null || !isImageVisible()) return;
        activity.runOnUiThread(() -> advanceFrames());
    }

    private void advanceFrames() {
        if (frameAnimation != null) {
            frameAnimation.nextFrame();
        }
    }

    private void applyVisibility() {
        int visibility = visible ? View.VISIBLE : View.GONE;
        overlay.setVisibility(visibility);
    }

    private void runAfterDelay(long delay) {
        Runnable runnable = () -> applyVisibility();
        // Cancels any pending delayed GONE, so a show that follows a fading hide does not end up
        // hidden.
        handler.removeCallbacksAndMessages(null);

        // A zero delay applies the visibility at once, on the calling thread.
        if (delay == 0) {
            runnable.run();
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    private void updateVisibility(boolean fade) {
        if (!started || overlay == null || stillImage == null || animationImage == null) return;

        int currentVisibility = overlay.getVisibility();
        int intendedVisibility = visible ? View.VISIBLE : View.GONE;

        boolean timerMissing = visible && frameTimer == null;
        boolean timerStillRunning = !visible && frameTimer != null;
        boolean changeVisibility = currentVisibility != intendedVisibility;

        // Returns early when nothing differs, for example a repeated show while the overlay is
        // already visible with its timer running.
        if (!(changeVisibility || timerMissing || timerStillRunning)) return;

        if (visible) {
            frameTimer = new Timer();
            frameTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onTimerTick();
                }
            }, 1000/60, 1000/60);
        } else {
            if (frameTimer != null) frameTimer.cancel();
            frameTimer = null;
        }

        // The same 400 ms sets the length of the alpha animation and the delay before a hide sets
        // GONE.
        long duration = 400;

        if (fade) {
            if (visible) {
                runAfterDelay(0);

                // An overlay at alpha 0.9 or more restarts from 0, while a partial alpha
                // continues. For example, 0.4 in the middle of a fade-out fades back up from 0.4.
                float startAlpha = overlay.getAlpha() >= 0.9 ? 0 : overlay.getAlpha();
                WallpaperSaver.animateAlpha(overlay, duration, startAlpha, 1.f);
            } else {
                WallpaperSaver.animateAlpha(overlay, duration, overlay.getAlpha(), 0.f);
                // The delayed applyVisibility reads visible when it runs, and a show before then
                // removes it anyway.
                runAfterDelay(duration);
            }
        } else {
            // Without a fade the alpha is left as it is.
            runAfterDelay(0);
        }
    }

    /**
     * Reads the enclosing overlay, offset, frameSize and displayScale, so it works only inside a
     * SplashOverlay.
     */
    public class ImageLayout {
        public Size originalSize, scaledSize;
        public Size overlaySize;
        public Size centerOffset;
        public Size scaledFrameSize;
        public Size finalPosition;
        public float scale;

        protected ImageLayout() {
        }

        /**
         * Needs measure and computeFrameSize to have run first, since it reads centerOffset,
         * scaledSize and scaledFrameSize.
         */
        public void computePosition() {
            // Example: centerOffset 100, scaledSize 800, scaledFrameSize 200, offset 10 and scale
            // 1.5 give 100 + 400 - 100 + 15 = 415.
            finalPosition = new Size(
                    (int)(centerOffset.width + scaledSize.width/2 - scaledFrameSize.width/2 + offset.width*scale),
                    (int)(centerOffset.height + scaledSize.height/2 - scaledFrameSize.height/2 + offset.height*scale)
            );
        }

        /**
         * For example, a 100x50 frame with scale 1.5 and displayScale 2 becomes 300x150.
         */
        public void computeFrameSize() {
            scaledFrameSize = new Size(
                    (int)(frameSize.width*scale*displayScale),
                    (int)(frameSize.height*scale*displayScale)
            );
        }

        /**
         * For example, a 1080x1920 portrait overlay becomes 1920x1080, so scale is 1080/768 =
         * 1.40625. A 1024x768 bitmap then scales to 1440x1080 with centerOffset (240, 0). A scaled
         * image larger than the overlay gives a negative offset.
         */
        public void measure(Bitmap splashBitmap) {
            overlaySize = new Size(overlay.getWidth(), overlay.getHeight());

            // Treat the longer side as the width (landscape).
            if (overlaySize.width < overlaySize.height) overlaySize = new Size(overlaySize.height, overlaySize.width);

            // Scale relative to a reference height of 768 pixels.
            scale = overlaySize.height/768f;
            originalSize = new Size(splashBitmap.getWidth(), splashBitmap.getHeight());
            scaledSize = new Size((int)(originalSize.width*scale), (int)(originalSize.height*scale));
            centerOffset = new Size((overlaySize.width - scaledSize.width)/2, (overlaySize.height - scaledSize.height)/2);
        }
    }
}
