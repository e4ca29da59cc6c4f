package d2;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.List;

/**
 * Cycles an ImageView through frames. nextFrame() is called once per timer tick and moves to the
 * next frame every frameDelay ticks; the first call shows the first frame.
 */
public class FrameAnimation {
    private final ImageView view;
    private final List<Drawable> frames;
    private final int count;
    private final int frameDelay;

    private int tick;
    private int frame = -1;

    public FrameAnimation(ImageView view, List<Drawable> frames, int count, int frameDelay) {
        this.view = view;
        this.frames = frames;
        // Never more frames than the list holds.
        this.count = Math.min(count, frames.size());
        // A delay below 1 becomes 1, which moves one frame per tick.
        this.frameDelay = Math.max(1, frameDelay);
    }

    public void nextFrame() {
        // With no frames the view is left unchanged.
        if (count == 0) return;
        // Example: delay 8 changes frames on ticks 0, 8, 16 and so on.
        if (tick++ % frameDelay != 0) return;
        frame = (frame + 1) % count;
        view.setImageDrawable(frames.get(frame));
    }
}
