/*
 * Drives the long-operation overlay of the launcher activity through native bridge calls and the
 * purchase controller. The choreographer is paused and the main looper is stepped 10 ms at a time,
 * so fades follow the test clock. The first show adds one child to the activity's frame, sizes and
 * centres the still image, and swaps animation frames; a hide fades the overlay to GONE. Later
 * shows reuse that same child. A show during a fading hide cancels the hide, and
 * setLongOperationVisible(false) hides at once.
 */
package app.ui.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.FriendsActivity;
import com.ralverex.R;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfishreplacer.PurchaseController;

import java.time.Duration;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LongOperationOverlayTest {
    private FriendsActivity activity;
    private ViewGroup frame;
    private int children;

    @Before
    public void setUp() {
        ShadowBigFishNativeBridge.reset();
        ShadowChoreographer.setPaused(true); // fades move only with the test's clock
        activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        frame = activity.X();
        run(20);
        // This is the child count after start-up, so the overlay is expected at index children.
        children = frame.getChildCount();
    }

    private static void run(long ms) { // the clock moves in frame-sized steps
        // run(450) makes 45 idleFor calls; a remainder rounds up, so run(15) steps 20 ms.
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void showsLaidOutAnimatesFadesOutAndIsReused() throws Exception {
        BigFishNativeBridge.ShowLongOperationUI();
        run(450);
        assertEquals(children + 1, frame.getChildCount());
        View overlay = frame.getChildAt(children);
        assertTrue(activity.V().isShowing());
        FrameLayout.LayoutParams still = (FrameLayout.LayoutParams) overlay.findViewById(R.id.overlay_image).getLayoutParams();
        int longSide = Math.max(overlay.getWidth(), overlay.getHeight());
        // Scale is the short side over 768. For a 1080x1920 overlay that is 1.40625, giving a
        // still width of (int) (192 * 1.40625) = 270 and a left margin of (1920 - 270) / 2 = 825,
        // centring it on the long side.
        float scale = Math.min(overlay.getWidth(), overlay.getHeight()) / 768f;
        assertEquals((int) (192 * scale), still.width); // long_operation.png is 192x64
        assertEquals((longSide - still.width) / 2, still.leftMargin);
        ImageView animation = overlay.findViewById(R.id.overlay_animation);
        Drawable first = animation.getDrawable();
        assertNotNull(first);
        // Waits up to 100 rounds, about a second of real time, for the animation to change its
        // drawable.
        for (int i = 0; i < 100 && animation.getDrawable() == first; i++) {
            Thread.sleep(10); // the frame timer is a real one
            run(10);
        }
        assertNotSame(first, animation.getDrawable());

        BigFishNativeBridge.HideLongOperationUI();
        // At 380 ms the overlay is mid-fade, with alpha below 1 but still visible; 50 ms more ends
        // the fade and makes it GONE.
        run(380);
        assertTrue(overlay.getAlpha() < 1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        run(50);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(activity.V().isShowing());

        BigFishNativeBridge.ShowLongOperationUI();
        run(20);
        // The count is still children + 1, so the second show reused the overlay instead of adding
        // another.
        assertEquals(children + 1, frame.getChildCount());
        assertTrue(activity.V().isShowing());
        // A show cancels the hide still fading; a hide without fade is at once.
        BigFishNativeBridge.HideLongOperationUI();
        BigFishNativeBridge.ShowLongOperationUI();
        run(500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        BigFishNativeBridge.setLongOperationVisible(false);
        run(20);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void purchaseControllerShowsAndHidesTheSameOverlay() {
        ShadowBigFishNativeBridge.setProductIds("probe");
        PurchaseController controller = new PurchaseController(); // the app's one keeps other tests' state
        controller.onCreate(null);
        controller.purchaseNonConsumable("probe");
        controller.markReady(); // the query shows the overlay; the store lacks "probe", so it is hidden
        run(500);
        assertEquals(children + 1, frame.getChildCount());
        // The controller's show and hide used the same single overlay child, which is now GONE.
        assertEquals(View.GONE, frame.getChildAt(children).getVisibility());
    }
}
