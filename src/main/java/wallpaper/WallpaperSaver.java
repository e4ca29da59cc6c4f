package wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import d2.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import logging.Logger;

/**
 * Image helpers: saving the game's wallpaper and loading and placing the overlay's images.
 */
public class WallpaperSaver {
    private static final Logger logger = Logger.getLogger("WallpaperSaver");

    /**
     * Writes the JPEG bytes to the public Pictures folder and lets the media scanner know.
     */
    public static boolean save(byte[] jpeg, Activity activity) {
        // Returns false on null or empty bytes or a null activity, before touching storage.
        if (jpeg == null || jpeg.length == 0 || activity == null) return false;
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            logger.warn("Can't create " + folder);
            return false;
        }
        // Named by the current time in milliseconds.
        File file = new File(folder, "Wallpaper_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            logger.error("Can't save wallpaper", e);
            // Removes the partly written file so the gallery never lists a truncated image.
            file.delete();
            return false;
        }
        // Scanning makes the file appear in gallery apps. It runs in the background, and true is
        // returned without waiting for it.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return true;
    }

    /**
     * Decodes a drawable at its own pixel size, without density scaling.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Otherwise a drawable from a lower-density folder is upscaled on decode, and the size
        // math below starts from the wrong pixels.
        options.inScaled = false;
        // Null when the resource can't be decoded.
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Loads the drawables named prefix + i ("frame_" + i when prefix is null) for i below count,
     * each scaled to size times ratio. Missing frames are skipped.
     */
    public static ArrayList<Drawable> loadFrameDrawables(Context context, int count, Size size, String prefix, float ratio) {
        Resources resources = context.getResources();
        String name = prefix == null ? "frame_" : prefix;
        // Example: width 300 at ratio 0.5 gives 150. The floor of 1 stops a tiny ratio from giving
        // 0, which createScaledBitmap rejects.
        int width = Math.max(1, (int) (size.width * ratio));
        int height = Math.max(1, (int) (size.height * ratio));
        ArrayList<Drawable> frames = new ArrayList<>();
        // A skipped index leaves no gap, so list positions shift after a missing frame.
        for (int i = 0; i < count; i++) {
            int resId = resources.getIdentifier(name + i, "drawable", context.getPackageName());
            Bitmap bitmap = resId == 0 ? null : loadBitmap(context, resId);
            if (bitmap == null) {
                logger.warn("No frame " + name + i);
                continue;
            }
            frames.add(new BitmapDrawable(resources, Bitmap.createScaledBitmap(bitmap, width, height, true)));
        }
        return frames;
    }

    /**
     * Places the view at offset (left, top) with the given size inside its FrameLayout parent.
     */
    public static void applyLayout(ImageView view, Size offset, Size size) {
        // The parent must be a FrameLayout. Gravity TOP|LEFT makes the margins count from the
        // top-left corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = offset.width;
        params.topMargin = offset.height;
        view.setLayoutParams(params);
    }

    public static void animateAlpha(View view, long ms, float from, float to) {
        // Cancels a running fade so it can't fight the new one. Setting from restarts the fade
        // instead of continuing from the current alpha.
        view.animate().cancel();
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(ms).start();
    }
}
