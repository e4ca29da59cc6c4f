package app.ui.splash;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A full-screen image shown over the game while it is busy.
 */
public interface Splash {
    void refresh();

    boolean isShowing();

    /**
     * fade picks a faded or an immediate hide.
     */
    void hide(boolean fade);

    void show(Activity activity, ViewGroup container, boolean fade);
}
