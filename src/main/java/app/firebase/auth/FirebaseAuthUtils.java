/*
 * Helpers for Firestore writes and task results. They write a document with merge, read values
 * from a document map without throwing, and report failed tasks through the log and a long toast.
 */
package app.firebase.auth;

import android.content.Context;
import android.widget.Toast;

import com.ralverex.bigfish.BigFishNativeBridge;
import app.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;

import logging.Logger;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FirebaseAuthUtils {
  private static final Logger logger = Logger.getLogger("FirebaseAuthUtils");

  /**
   * SetOptions.merge keeps fields that are not in data. The write result is only reported, with a
   * failure showing a toast, and is not returned to the caller.
   */
  public static void writeDocument(DocumentReference ref, Map<String, Object> data, final String operationId) {
    Task<Void> task = ref.set(data, SetOptions.merge());

    task.addOnCompleteListener(t -> reportUploadError(operationId, t));
  }

  /**
   * Returns 0 for a null map, for a missing key (unboxing null throws) or for a value that is not
   * a Long, such as an Integer, since the cast throws.
   */
  public static long getLong(Map<String, Object> data, String key) {
    if (data == null) {
      return 0;
    }

    try {
      return (long) data.get(key);
    } catch (Exception e) {
      return 0;
    }
  }

  public static Object getValue(Map<String, Object> data, String key) {
    return (data == null) ? null : data.get(key);
  }

  /**
   * Logs "operationId - exception" on failure and returns false; success returns true with no
   * logging.
   */
  public static <T> boolean checkSuccess(Task<T> task, String operationId) {
    if (!task.isSuccessful()) {
      Exception e = task.getException();
      logger.error(operationId + " - " + ((e != null) ? e.toString() : ""));
      return false;
    }

    return true;
  }

  /**
   * Handles a possible task failure: logs it, shows a toast and hides the long operation UI.
   * Returns true on task failure, false otherwise.
   *
   * @param task the async operation, that can be failed or not
   * @param operationId text to attach to the logger
   */
  public static <TResult> boolean handleFailure(Task<TResult> task, String operationId) {
    if (!task.isSuccessful()) {
      String msg = "Unknown error";
      if (task.getException() != null) {
        msg = task.getException().getLocalizedMessage();
      }
      logger.error(operationId + msg);

      showToast(msg);

      BigFishNativeBridge.HideLongOperationUI();

      return true;
    }

    return false;
  }

  public static void showToast(String text) {
    final Context context = Cocos2dxActivity.getContext();
    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
    toast.show();
  }

  private static void reportUploadError(final String operationId, Task<Void> task) {
    if (!checkSuccess(task, operationId)) {
      showToast("Doc Upload Error");
    }
  }
}
