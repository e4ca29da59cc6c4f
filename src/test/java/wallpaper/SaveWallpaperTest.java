/*
 * Tests that SaveWallpaperJpg writes the bytes into the public Pictures folder and then shows a
 * dialog saying whether the save worked. Each test calls save(), which drains the main looper so
 * the posted dialog exists, and then reads the newest alert dialog. The tests cover three cases: a
 * normal save, a folder where no file can be written, and an API level that must ask for the
 * storage permission before anything is written.
 */
package wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.ralverex.FriendsActivity;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.ShadowBigFishNativeBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveWallpaperTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Begins with the JPEG start-of-image marker (0xFF 0xD8); the test checks that the saved file
     * holds exactly these bytes.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, 1, 2};
    private FriendsActivity activity;
    private File pictures;

    @Before
    public void setUp() {
        ShadowBigFishNativeBridge.reset();
        activity = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    private void save() {
        BigFishNativeBridge.SaveWallpaperJpg(JPEG);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertDialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void savesToPicturesAndSaysSo() throws Exception {
        save();
        File[] files = pictures.listFiles();
        // Exactly one file must be written.
        assertEquals(1, files.length);
        assertArrayEquals(JPEG, Files.readAllBytes(files[0].toPath()));
        assertDialog("Wallpaper saved", "The wallpaper was saved to your Pictures folder.");
    }

    @Test
    public void failedWriteSaysNotSaved() throws Exception {
        pictures.delete(); // the folder leads where no file can be made, even by root
        Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
        save();
        assertDialog("Wallpaper not saved", "The wallpaper could not be saved.");
    }

    @Test
    public void withoutPermissionAsksThenSaves() {
        // Storage needs asking only below API 29; the run's SDK is 35 (Robolectric resets SDK_INT).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // With the permission denied, the save must wait for the request to be answered.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        save();
        // Nothing is written before the permission is granted.
        assertEquals(0, pictures.list().length);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request code is taken from the recorded request so that the activity matches it; 0
        // is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{STORAGE}, new int[]{0});
        assertEquals(1, pictures.list().length);
        assertDialog("Wallpaper saved", "The wallpaper was saved to your Pictures folder.");
    }
}
