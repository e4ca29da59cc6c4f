/*
 * Shares one user id across sibling packages signed with the same key, through each package's
 * content provider at a "/users" path. After sign-in, if the session has no id, the first
 * non-empty id found in a sibling is copied into this package's provider and into the session. On
 * sign-out the empty id is written to this package and then to every sibling. Sibling providers
 * are found anew on each call by scanning installed packages, so nothing is cached between calls.
 */
package app.firebase.auth;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.ralverex.FriendsApplication;
import com.ralverex.firebase.FirebaseAuthController;
import com.ralverex.firebase.auth.FriendlyContentProvider;
import app.tasks.OnFailureListener;
import com.google.firebase.firestore.WriteBatch;

import util.Stream;
import util.Streams;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Shares the user id with other installed packages through their FriendlyContentProvider.
 */
public class ContentProviderAuthClient implements AuthClient {
  private static final Logger logger = Logger.getLogger("FriendlyContentProviderClient");

  private final FirebaseAuthController controller;

  public ContentProviderAuthClient(FirebaseAuthController controller) {
    this.controller = controller;
  }

  /**
   * Returns one content authority per matching package: the first provider whose authority
   * contains "FriendlyContentProvider". A package must pass the name filters, differ from this
   * package and share its signature. With filterByStore, it must also fall on the same side of the
   * store name check as this build.
   */
  private static ArrayList<String> findProviderAuthorities(boolean filterByStore) {
    ArrayList<String> authoritiesAll = new ArrayList<>();

    // 1. Get array of packages
    final String thisPackageName = FriendsApplication.getAppContext().getPackageName();
    Stream<PackageInfo> packages =
        Streams.of(FriendsApplication.getAppContext().getPackageManager()
            .getInstalledPackages(PackageManager.GET_PROVIDERS));


    // 2. Filter by name and by signer: only packages signed like this one are trusted.
    packages = packages.filter(ContentProviderAuthClient::isGamePackage)
            .filter(ContentProviderAuthClient::isF2pPackage)
            .filter(pkg -> isOtherPackage(thisPackageName, pkg))
            .filter(pkg -> isSameSigner(thisPackageName, pkg));

    if (filterByStore) {
      if (FriendsApplication.isAmazonBuild()) {
        packages = packages.filter(ContentProviderAuthClient::isAmazonPackage);
      } else {
        packages = packages.filter(ContentProviderAuthClient::isNonAmazonPackage);
      }
    }

    final boolean hasFirst = !packages.isEmpty();
    logger.info(true, "filteredPackages count = " + packages.count() + "; "
            + (hasFirst ? "[0] = " + packages.first().packageName : ""));

    // 3. Get array of providers authorities.
    final List<PackageInfo> result = packages.toList();
    for (PackageInfo pkg : result) {
      if (pkg.providers == null) {
        continue;
      }
      for (final ProviderInfo provider : pkg.providers) {
        if (provider == null) {
          continue;
        }

        String authority = provider.authority;
        if (authority == null) {
          continue;
        }
        if (authority.contains("FriendlyContentProvider")) {
          authoritiesAll.add(authority);
          // Stopping at the first match means a package contributes at most one authority.
          break;
        }
      }
    }

    logger.info(true, "founded provider count = " + authoritiesAll.size());

    return authoritiesAll;
  }

  private static String buildUsersUri(String authority) {
    return "content://" + authority + "/users";
  }

  /**
   * isFromLocal reads this package's own provider; otherwise sibling providers are tried in order.
   */
  public static String getUserId(boolean isFromLocal) {
    logger.info(true, "GetId. IsFromLocal = " + (isFromLocal ? "1" : "0"));

    if (isFromLocal) {
      return queryUserId(getUsersUri(), "LOCAL");
    } else {
      return getUserIdFromProviders();
    }
  }

  /**
   * Reads column 1 of the first row as the id. Any query error is logged and swallowed, and a null
   * result becomes "", so the caller always gets a non-null string.
   */
  private static String queryUserId(Uri uri, String uriLabel) {
    Cursor cursor = null;
    String userId = null;
    try {
      ContentResolver resolver = Cocos2dxActivity.getContext().getContentResolver();
      cursor = resolver.query(uri, null, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst() && !cursor.isAfterLast()) {
          userId = cursor.getString(1);
        }
      }
    } catch (Exception e) {
      logger.error("GetId Error: " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (userId == null) userId = "";

    if (isEmptyId(userId)) {
      logger.info(true, "GetId Not Found! Uri = " + uriLabel);
    } else {
      logger.info(true, "GetId Success! Uri = " + uriLabel + "; UserId = " + userId);
    }

    return userId;
  }

  /**
   * Stops at the first id that isEmptyId rejects. For example, if the first provider yields "0"
   * and the second "abc", the result is "abc". With no providers it returns null; otherwise it
   * returns the last queried value, which may still be "" or "0".
   */
  private static String getUserIdFromProviders() {
    String userId = null;

    ArrayList<String> authorities = findProviderAuthorities(true);

    for (String authority : authorities) {
      String uri = buildUsersUri(authority);
      userId = queryUserId(Uri.parse(uri), uri);
      if (!isEmptyId(userId)) {
        break;
      }
    }

    return userId;
  }

  private static Uri getUsersUri() {
    return FriendlyContentProvider.getUsersUri(FriendsApplication.getAppContext());
  }

  /**
   * "0" is treated the same as no id.
   */
  private static boolean isEmptyId(String userId) {
    return userId == null || userId.equals("") || userId.equals("0");
  }

  /**
   * Overwrites the id in every sibling provider with "". isLocal is false, so successful writes
   * are not logged.
   */
  private static void clearOtherPackages() {
    final ArrayList<String> authorities = ContentProviderAuthClient.findProviderAuthorities(true);

    logger.info(true, "SaveEmptyIdToOtherPackages. ProviderCount = " + authorities.size());
    for (String authority : authorities) {
      Uri usersUri = Uri.parse(ContentProviderAuthClient.buildUsersUri(authority));
      saveUserId(usersUri, "", false);
    }
  }

  /**
   * Stores the id by inserting a row with its value under the "name" key, sending null as "".
   * Failures are logged, never thrown.
   */
  private static void saveUserId(final Uri uri, String userId, boolean isLocal) {
    if (userId == null) userId = "";

    ContentValues cv = new ContentValues();
    cv.put("name", userId);
    try {
      ContentResolver resolver = Cocos2dxActivity.getContext().getContentResolver();
      resolver.insert(uri, cv);

      if (isLocal) {
        String display = isEmptyId(userId) ? "EMPTY" : userId;
        logger.info(true, "SaveId success! UserId = " + display);
      }
    } catch (Exception e) {
      logger.error("SaveId Error: " + e.getMessage());
    }
  }

  private static void saveUserIdLocal(String userId) {
    saveUserId(FriendlyContentProvider.getUsersUri(FriendsApplication.getAppContext()), userId, true);
  }

  private static boolean isGamePackage(PackageInfo pkg) {
    return pkg.packageName.contains("com.ffsvideogames.");
  }

  private static boolean isF2pPackage(PackageInfo pkg) {
    return pkg.packageName.contains("f2p");
  }

  private static boolean isOtherPackage(String packageName, PackageInfo pkg) {
    return !pkg.packageName.equals(packageName);
  }

  /**
   * Keeps only packages whose signing certificates match this package's; a mismatch or an unknown
   * package is dropped.
   */
  private static boolean isSameSigner(String packageName, PackageInfo pkg) {
    return FriendsApplication.getAppContext().getPackageManager()
        .checkSignatures(packageName, pkg.packageName) == PackageManager.SIGNATURE_MATCH;
  }

  /**
   * A package counts as store-specific if its name contains either marker.
   */
  private static boolean isAmazonPackage(PackageInfo pkg) {
    return pkg.packageName.contains("amazon") || pkg.packageName.contains("amzn");
  }

  private static boolean isNonAmazonPackage(PackageInfo pkg) {
    return !isAmazonPackage(pkg);
  }

  @Override
  public void runAfterSignIn(Runnable runnable) {
    if (!controller.getSession().isUserIdEmpty()) {
      runnable.run();
      return;
    }

    // Look up a user id saved by another package.
    String userId = getUserId(false);
    if (isEmptyId(userId)) {
      runnable.run();
      return;
    }

    saveUserIdLocal(userId);
    controller.getSession().saveUser(userId, AuthProvider.None);
    runnable.run();
  }

  @Override
  public void onSignOut() {
    logger.info(true, "AfterSignOut");
    saveUserIdLocal("");
    clearOtherPackages();
  }

  @Override
  public void saveAutoLoginInfo(AuthProvider provider) {
    logger.info(true, "SaveAutologinInfoToStorage");
    saveUserIdLocal(controller.getSession().getCachedUserId());
  }

  @Override
  public void applyToUserDocument(OnFailureListener onFailureListener,
      Stream.ResultCallback<WriteBatch> listener) {
    listener.apply(null);
  }
}
