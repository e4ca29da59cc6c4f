/*
 * Drives account sign-in, sign-out and wallet sync between the game runtime and a Firestore user
 * document in the "Catalog" Firebase app. Sign-in callbacks pass the provider to
 * registerUserInDbIfNeeded, which checks the user document and then syncs the wallet, registers
 * the device and starts a snapshot listener that pushes server gem counts into the game. Every
 * Firestore read finishes asynchronously in one of the on* callbacks, which report results back to
 * the game through named script functions. The cached user id in the session is shared state: most
 * operations throw or return early without it. A "deleted" field on the user document forces a
 * sign-out wherever it is seen.
 */
package com.ralverex.firebase;

import android.content.Intent;

import firebasebridge.AuthPlatform;

import app.firebase.auth.AuthClientFactory;
import app.firebase.auth.AuthClient;
import app.firebase.auth.AuthProvider;
import app.firebase.auth.AuthSession;
import app.firebase.auth.FirebaseAuthUtils;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import app.tasks.OnFailureListener;
import app.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;
import core.ServerTime;

import utils.DeviceInfo;
import util.Stream;
import util.Strings;

public class FirebaseAuthController implements AuthControllerHolder.AuthController {

    private final Logger log = Logger.getLogger( "FirebaseAuthController" );

    /**
     * Holds the cached user id; it is set in registerUserInDbIfNeeded and cleared in
     * signOutCurrentUser.
     */
    private final AuthSession session;
    private final AuthPlatform platform;
    private final AuthClient userStore;
    /**
     * The tweaks document sits in the Users collection next to user documents and supplies the
     * start wallet value and the registration bonus.
     */
    private final String gemsKey = "gems", registrationBonusKey = "registrationBonus", startWalletValueKey = "startWalletValue", tweaksDocId = "!TWEAKS";
    /**
     * Guards against registering the auth state listener more than once across repeated sign-outs.
     */
    private boolean authListenerAdded;
    /**
     * At most one snapshot listener is active; removeUserListener must run before a new one is
     * attached.
     */
    private ListenerRegistration userDocListener;

    public FirebaseAuthController()
    {
        this.platform = new FirebaseAuthPlatform(this);
        this.userStore = AuthClientFactory.create(this);
        this.session = new AuthSession();
    }

    public AuthSession getSession()
    {
        return this.session;
    }

    /**
     * Tells the game whether a user is cached ("1" or "0"). A guest gets the start wallet and
     * bonus values from the tweaks document. A signed-in user has the game's current wallet read
     * first, then the per-game document is fetched to decide whether a first-time sync is needed.
     */
    private void fetchWalletOnStart()
    {
        String userId = this.session.getCachedUserId();
        boolean isLogged = userId != null;
        BigFishNativeBridge.callGameFunctionWithString("g_AuthenticateUserCallback", isLogged ? "1" : "0");
        if (!isLogged)
        {
            getTweaksDocRef().get().addOnCompleteListener(task -> this.onTweaksLoaded(task));
            return;
        }
        int walletValue = this.getWalletValueFromLua();
        this.fetchGameData(curGameData -> onUserDocFetched(walletValue, curGameData));
    }

    private void callLuaSignOut()
    {
        this.log.debug(true, "CallLuaSignOutCurrentUser");
        BigFishNativeBridge.HideLongOperationUI();
        BigFishNativeBridge.callGameFunction("g_signOutCurrentUser");
    }

    /**
     * Any failure to read or parse the runtime value, including a null or non-numeric string,
     * counts as an empty wallet of 0.
     */
    private int getWalletValueFromLua()
    {
        int val;
        try
        {
            val = Integer.parseInt(BigFishNativeBridge.getPlatform().getRuntimeValue("GameApp_GetWalletValue"));
        }
        catch (Exception e)
        {
            val = 0;
        }
        return val;
    }

    /**
     * The per-game document key is the package name with a fixed prefix removed; if the prefix is
     * absent, the full package name is used. The callback gets null when the read fails.
     */
    private void fetchGameData(final Stream.ResultCallback<DocumentSnapshot> callback)
    {
        String packageName = FriendsApplication.getAppContext().getPackageName();
        final String curGameName = packageName.replace("com.ffsvideogames.", "");
        this.getUserDocRef().collection("games").document(curGameName).get().addOnCompleteListener(task -> onGameDataFetched(callback, task));
    }

    private DocumentReference getTweaksDocRef()
    {
        return getFirestore().collection("Users").document(tweaksDocId);
    }

    /**
     * Skips errors, cache-served snapshots and missing documents, so only confirmed server data
     * reaches the game. A deleted marker signs the user out. A gem count of 0 is not pushed, so
     * the game keeps its own value; any other count replaces the game wallet and refreshes its
     * counter.
     */
    private void startUserListener()
    {
        String userId = this.session.getCachedUserId();
        if (userId == null)
        {
            throw new RuntimeException("No user!");
        }
        this.removeUserListener();
        userDocListener = this.getUserDocRef().addSnapshotListener((snapshot, error) -> {
            if (error != null)
                return;
            if (snapshot == null || snapshot.getMetadata().isFromCache())
                return;
            if (!snapshot.exists())
                return;
            Object deleted = FirebaseAuthUtils.getValue(snapshot.getData(), "deleted");
            if (deleted != null)
            {
                this.signOutCurrentUser();
                return;
            }

            long gems = FirebaseAuthUtils.getLong(snapshot.getData(), gemsKey);
            if (gems == 0)
                return;

            BigFishNativeBridge.setGameWalletValue((int) gems);
            BigFishNativeBridge.callGameFunction("g_UpdateWalletCounter");
        });
    }

    /**
     * Hides the busy UI before throwing, so a missing user does not leave the game stuck on the
     * overlay. The merge itself happens in onRegisterCheck after the user document is read.
     */
    private void syncWallet(int wallet)
    {
        String userId = this.session.getCachedUserId();
        if (userId == null)
        {
            BigFishNativeBridge.HideLongOperationUI();
            throw new RuntimeException("No user!");
        }
        DocumentReference dbWalletDoc = this.getUserDocRef();
        dbWalletDoc.get().addOnCompleteListener(task -> this.onRegisterCheck(wallet, task));
    }

    /**
     * Writes two documents: the device entry keyed by device id, flagging this game and the
     * platform, and a "played" server timestamp under games/<gameName>. Both writes are started
     * without waiting for each other.
     */
    private void registerDevice()
    {
        this.log.debug(true, "RegisterDeviceInDB");

        String userId = this.session.getCachedUserId();
        if (userId == null)
        {
            throw new RuntimeException("No user!");
        }
        DocumentReference userRef = this.getUserDocRef();
        String deviceId = DeviceInfo.getDeviceId(Cocos2dxActivity.S());
        DocumentReference devicesRef = userRef.collection("devices").document(deviceId);

        String packageName = FriendsApplication.getAppContext().getPackageName();
        final String curGameName = packageName.replace("com.ffsvideogames.", "");
        HashMap<String, Object> deviceInfo = new HashMap<String, Object>()
        {
            {
                put(curGameName, "True");
                put("platform", FriendsApplication.isAmazonBuild() ? "Amazon" : "Android");
            }
        };

        FirebaseAuthUtils.writeDocument(devicesRef, deviceInfo, "RegisterDeviceInDB: ");

        DocumentReference playedRef = userRef.collection("games").document(curGameName);
        FirebaseAuthUtils.writeDocument(playedRef, Collections.singletonMap("played", ServerTime.now()), "");
    }

    /**
     * The cached id is used directly as the document key, so callers check that it is non-null
     * before calling.
     */
    public DocumentReference getUserDocRef()
    {
        String userId = this.session.getCachedUserId();
        return this.getFirestore().collection("Users").document(userId);
    }

    public FirebaseFirestore getFirestore()
    {
        return FirebaseFirestore.getInstance(FirebaseApp.getInstance("Catalog"));
    }

    /**
     * The provider is saved to the session first because getUserDocRef and the later steps read
     * the cached id. A failed read reports NO_CONNECTION and a deleted account reports "-1"; both
     * then sign out. Otherwise onSignedIn learns whether the user document already existed.
     */
    public void registerUserInDbIfNeeded(AuthProvider provider)
    {
        this.log.debug(true, "RegisterUserInDBIfNeeded: " + provider);
         this.session.saveCurrentUser(provider);
        DocumentReference dbUserWalletDoc = this.getUserDocRef();
        dbUserWalletDoc.get().addOnCompleteListener(task -> {

            if (FirebaseAuthUtils.handleFailure(task, "RegisterUserInDBIfNeeded doc get error"))
            {
                BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
                this.signOutCurrentUser();
                return;
            }

            DocumentSnapshot dbUserWallet = task.getResult();
            if (dbUserWallet.exists())
            {
                Object deleted = FirebaseAuthUtils.getValue(dbUserWallet.getData(), "deleted");
                if (deleted != null)
                {
                    BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "-1");
                    this.signOutCurrentUser();
                    return;
                }
            }
            this.onSignedIn(provider, dbUserWallet.exists());
        });
    }

    /**
     * syncWallet needs the cached id set by registerUserInDbIfNeeded. The game gets the
     * "is_first_registration" argument only when no user document existed before.
     */
    private void onSignedIn( AuthProvider provider, boolean registered)
    {
        this.userStore.saveAutoLoginInfo(provider);
        int walletValue = this.getWalletValueFromLua();
        this.syncWallet(walletValue);
        this.registerDevice();
        this.startUserListener();
        if (!registered)
            BigFishNativeBridge.callGameFunctionWithString("g_LoginCallback", "is_first_registration");
        else
            BigFishNativeBridge.callGameFunction("g_LoginCallback");
    }

    /**
     * Clears the session and the snapshot listener before signing out, so no late snapshot is
     * applied to a signed-out game. The auth state listener is attached before signOut and calls
     * into the game's sign-out only once Firebase reports no current user. The platform sign-out
     * runs last, for the provider side.
     */
    public void signOutCurrentUser()
    {
        this.log.debug(true, "SignOutCurrentUser_Global");
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
        this.session.clear();

        this.removeUserListener();
        if (!this.authListenerAdded)
        {
            auth.addAuthStateListener(firebaseAuth -> this.onAuthStateChanged(auth,  firebaseAuth));
            this.authListenerAdded = true;
        }
        auth.signOut();
        this.platform.signOut();
    }

    private void removeUserListener()
    {
        if (this.userDocListener == null)
            return;
        this.userDocListener.remove();
        this.userDocListener = null;
    }

    private void applyDeleteToUserDoc(OnFailureListener failureCallback)
    {
        this.userStore.applyToUserDocument(failureCallback, batch -> this.onDeleteDocTask(failureCallback, batch));
    }

    private void reloadUserData()
    {
        this.fetchWalletOnStart();
    }

    @Override
    public void signInWithGoogle()
    {
        this.platform.signInWithGoogle();
    }

    @Override
    public void signInWithFacebook()
    {
        this.platform.signInWithFacebook();
    }

    @Override
    public String getDeviceUdid()
    {
        return DeviceInfo.getDeviceId(Cocos2dxActivity.S());
    }

    /**
     * Does nothing without a cached user. Otherwise it marks the user document deleted and signs
     * out only after that write succeeds. A failed or cache-only read aborts with NO_CONNECTION so
     * the marker is never written offline.
     */
    @Override
    public void signOutAll()
    {
        this.log.debug(true, "SignOutCurrentUserFromUI");

        FirestoreCatalog.initFirebase();

        String userId = this.session.getCachedUserId();
        if (userId != null)
        {
            BigFishNativeBridge.ShowLongOperationUI();
            OnFailureListener failureCallback = e -> {
                this.log.error("SignOutCurrentUserFromUI: " + e.getLocalizedMessage());
                BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
                BigFishNativeBridge.HideLongOperationUI();
            };

            this.getUserDocRef().get().addOnCompleteListener(task -> {

                boolean fail = FirebaseAuthUtils.handleFailure(task, "SignOutCurrentUser doc get error");
                if (fail)
                {
                    BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
                    BigFishNativeBridge.HideLongOperationUI();
                    return;
                }

                DocumentSnapshot curWalletData = task.getResult();
                if (!curWalletData.exists() || curWalletData.getMetadata().isFromCache())
                {
                    BigFishNativeBridge.HideLongOperationUI();
                    BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
                    return;
                }

                this.applyDeleteToUserDoc(failureCallback);
            });
        }
    }

    @Override
    public void signInWithMail(String email, String password)
    {
        BigFishNativeBridge.ShowLongOperationUI();
        FirestoreCatalog.initFirebase();
        FirebaseAuth auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("Catalog"));
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> this.onSignInResult(auth, email, password, task));
    }

    @Override
    public void signInWithApple()
    {
        FirestoreCatalog.initFirebase();
    }

    /**
     * Persistence is turned off so reads come from the server rather than a local cache. Firestore
     * settings must be applied before any other use of that instance, which the library enforces
     * by throwing. The reload is deferred until the user store reports sign-in.
     */
    @Override
    public void authenticateUser()
    {
        FirestoreCatalog.initFirebase();
        FirebaseFirestore db = this.getFirestore();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(false)
                                                                                    .build();
        db.setFirestoreSettings(settings);

        Runnable task = () -> this.reloadUserData();
        this.userStore.runAfterSignIn(task);
    }

    /**
     * With registerInDB true, read failures are silent; otherwise the game is told NO_CONNECTION.
     */
    @Override
    public void loadWalletValue(boolean registerInDB)
    {
        String userId = this.session.getCachedUserId();
        if (userId == null)
        {
            throw new RuntimeException("No user!");
        }
        DocumentReference walletRef = this.getUserDocRef();
        walletRef.get().addOnCompleteListener(task -> this.onWalletDocFetched(registerInDB, task));
    }

    @Override
    public void updateWalletValue(int walletValue, int purchaseValue, int spentValue)
    {
        String userId = this.session.getCachedUserId();
        if (userId == null)
        {
            throw new RuntimeException("No user!");
        }
        this.getUserDocRef().get().addOnCompleteListener(task -> onWalletUpdated(walletValue, spentValue, purchaseValue, task));
    }

    /**
     * Returns "None" when no user is cached and "Not initialized" if reading the session throws.
     */
    @Override
    public String getUserUid()
    {
        String userUid;
        try
        {
            String userId = this.session.getCachedUserId();
            userUid = userId == null ? "None" : userId;
        }
        catch (Exception e)
        {
            userUid = "Not initialized";
        }
        return userUid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        this.platform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Guest path only: failed or cache-served reads are dropped, leaving the busy UI as it is.
     */
    private void onTweaksLoaded(Task task)
    {
        boolean fail = !FirebaseAuthUtils.checkSuccess(task, "tweaksDoc: ");
        if (fail)
        {
            return;
        }

        DocumentSnapshot tweaksDoc = (DocumentSnapshot) task.getResult();
        if (!tweaksDoc.exists() || tweaksDoc.getMetadata().isFromCache())
        {
            return;
        }
        long startWalletValue = FirebaseAuthUtils.getLong(tweaksDoc.getData(), startWalletValueKey);
        long registrationBonus = FirebaseAuthUtils.getLong(tweaksDoc.getData(), registrationBonusKey);
        BigFishNativeBridge.callGameFunctionWithString("GetWalletValue", Long.toString(startWalletValue));
        BigFishNativeBridge.callGameFunctionWithString("g_setRegistrationBonus", Long.toString(registrationBonus));
        BigFishNativeBridge.HideLongOperationUI();
    }

    /**
     * Worked case: a local wallet of -1 with startWalletValue 100 syncs 100, while a local wallet
     * of 40 syncs 40.
     */
    private void onWalletLoaded(int wallet, Task task)
    {
        boolean fail = !FirebaseAuthUtils.checkSuccess(task, "tweaksDoc: ");
        if (fail)
        {
            return;
        }
        DocumentSnapshot tweaksDoc = (DocumentSnapshot) task.getResult();
        long startWalletValue = FirebaseAuthUtils.getLong(tweaksDoc.getData(), startWalletValueKey);
        // A negative local wallet falls back to the start value from the tweaks document
        int newWallet = wallet < 0 ? (int) startWalletValue : wallet;

        this.syncWallet(newWallet);
    }

    /**
     * A deleted marker signs the user out, and 0 gems leaves the game wallet unchanged. Any other
     * value is pushed to the game, which then continues its purchase help flow.
     */
    private void onWalletDocFetched(boolean registerInDB, Task task)
    {
        boolean fail = FirebaseAuthUtils.handleFailure(task, "GetDBWalletValue doc get error");
        if (fail)
        {
            if(!registerInDB)
                BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }

        DocumentSnapshot walletDoc = (DocumentSnapshot) task.getResult();
        if (!task.isSuccessful() || !walletDoc.exists() || walletDoc.getMetadata().isFromCache())
        {
            if (!registerInDB)
                BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            return;
        }
        Object deleted = FirebaseAuthUtils.getValue(walletDoc.getData(), "deleted");
        if (deleted != null)
        {
            this.signOutCurrentUser();
            return;
        }

        long gems = FirebaseAuthUtils.getLong(walletDoc.getData(), gemsKey);
        if (gems == 0)
        {
            return;
        }

        BigFishNativeBridge.setGameWalletValue((int) gems);
        BigFishNativeBridge.callGameFunction("g_proceedPurchasingHelp");
    }

    /**
     * The first-time sync runs only when no per-game document exists. Device registration and the
     * listener start right away, without waiting for that tweaks read.
     */
    private void onUserDocFetched(int wallet, DocumentSnapshot curGameData)
    {
        boolean exists = curGameData != null && curGameData.exists();
        if (!exists)
        {
            getTweaksDocRef().get().addOnCompleteListener(task1 -> this.onWalletLoaded(wallet, task1));
        }
        this.registerDevice();
        this.startUserListener();
    }

    /**
     * Failures are mapped to game error codes: wrong password gives "17009", invalid email gives
     * "17008", and a network error or any other failure gives NO_CONNECTION, each with a toast. An
     * unknown user gets no error code and takes the account-creation path instead. A successful
     * sign-in with a user goes straight to registerUserInDbIfNeeded.
     */
    private void onSignInResult(FirebaseAuth auth, String email, String password, Task task)
    {
        boolean success = task.isSuccessful();
        String errorCode = "NO_CONNECTION";
        boolean noUser = false;
        String loginError = "";
        if (!success)
        {
            Exception signInException = task.getException();
            if (signInException != null)
            {
                String ecode = "";
                try
                {
                    // Rethrowing lets the catch clauses pick the exception type; for an unlisted
                    // type ecode stays empty, so errorCode keeps NO_CONNECTION.
                    throw signInException;
                }
                catch (FirebaseAuthException e)
                {
                    ecode = ((FirebaseAuthException) signInException).getErrorCode();
                }
                catch (FirebaseNetworkException e)
                {
                    ecode = "NO_CONNECTION";
                }
                catch (Exception e) { }

                if (ecode.equals("ERROR_USER_NOT_FOUND"))
                {
                    errorCode = "";
                    noUser = true;
                }
                else if (ecode.equals("ERROR_WRONG_PASSWORD"))
                {
                    errorCode = "17009";
                }
                else if (ecode.equals("ERROR_INVALID_EMAIL"))
                {
                    errorCode = "17008";
                }

                if (!Strings.isNullOrEmpty(errorCode))
                {
                    String errorString = String.format("[%s] %s", ecode, signInException.getClass().getName());
                    this.log.info("signInWithEmailAndPassword error: " + errorString);
                    FirebaseAuthUtils.showToast(signInException.getLocalizedMessage());
                }
                loginError = errorCode;
            }
        }
        if (!Strings.isNullOrEmpty(loginError))
        {
            BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", loginError);
            BigFishNativeBridge.HideLongOperationUI();
        }
        else
        {
            AuthResult result = null;
            if (task.isSuccessful())
                result = (AuthResult) task.getResult();
            // Unknown user or a result without a user: create the account first
            if (noUser || !(result == null || result.getUser() != null))
            {
                auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task2 -> onAccountCreated(task, task2));
            }
            else
                this.registerUserInDbIfNeeded(AuthProvider.Mail);
        }
    }

    /**
     * A failed creation reports NO_CONNECTION. A result without a user just hides the busy UI.
     * Only a created user moves on to the database check.
     */
    private void onAccountCreated(Task task, Task task2)
    {
        if (!task2.isSuccessful())
        {
            String errorMessage = task2.getException() != null ? task2.getException().getLocalizedMessage() : "Unknown error";
            this.log.error("createUserWithEmailAndPassword error - " + errorMessage);
            BigFishNativeBridge.callGameFunctionWithString("g_LoginErrorWithCode", "NO_CONNECTION");
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }
        AuthResult r =  (AuthResult) task2.getResult();
        if (r.getUser() == null)
        {
            BigFishNativeBridge.HideLongOperationUI();
            return;
        }
        this.registerUserInDbIfNeeded(AuthProvider.Mail);
    }

    /**
     * Copies every stored field, replaces gems with the game's current value and adds the deltas
     * to the running totals. For example, stored spentAll 30 and spentValue 5 write 35. A missing
     * user document is left uncreated.
     */
    private void onWalletUpdated(int goldValue, int spentValue, int purchaseValue, Task task)
    {
        boolean fail = FirebaseAuthUtils.handleFailure(task, "UpdateDBWalletValue doc get error");
        if (fail)
            return;

        DocumentSnapshot walletDoc = (DocumentSnapshot) task.getResult();
        if (!walletDoc.exists())
            return;

        Map<String, Object> walletValues = walletDoc.getData();
        long dbSpentValue = FirebaseAuthUtils.getLong(walletValues, "spentAll");
        long dbPurchaseValue = FirebaseAuthUtils.getLong(walletValues, "purchasedAll");

        Map<String, Object> updatedWallet = walletValues != null ? new HashMap<>( walletValues) : new HashMap<>();
        updatedWallet.put(gemsKey, goldValue);
        updatedWallet.put("spentAll", dbSpentValue + spentValue);
        updatedWallet.put("purchasedAll", dbPurchaseValue + purchaseValue);

        DocumentReference walletRef = this.getUserDocRef();
        FirebaseAuthUtils.writeDocument(walletRef, updatedWallet, "UpdateDBWalletValue set error");
    }

    /**
     * New user path: writes the local gold plus the bonus, e.g. 50 plus a bonus of 20 writes 70
     * gems.
     */
    private void onBonusApplied(int goldValue, Task task)
    {
        boolean fail = !FirebaseAuthUtils.checkSuccess(task, "tweaksDoc: ");
        if (fail)
        {
            return;
        }

        DocumentSnapshot tweaksDoc = (DocumentSnapshot) task.getResult();
        long registrationBonus = FirebaseAuthUtils.getLong(tweaksDoc.getData(), registrationBonusKey);
        long newGoldValue = goldValue + registrationBonus;
        DocumentReference selUserRef = this.getUserDocRef();
        FirebaseAuthUtils.writeDocument(selUserRef, Collections.singletonMap(gemsKey, newGoldValue), "");
        BigFishNativeBridge.HideLongOperationUI();
    }

    /**
     * For an existing document the local value is added to the stored gems, so 50 local and 200
     * stored write 250. A failed read returns without hiding the busy UI.
     */
    private void onRegisterCheck(int goldValue,  Task task)
    {

        boolean fail = !FirebaseAuthUtils.checkSuccess(task, "RegisterUserInDBIfNeeded: ");
        if (fail)
        {
            return;
        }

        DocumentSnapshot snapshot = (DocumentSnapshot) task.getResult();
        // New users get the registration bonus, existing ones keep their stored gems
        if (!snapshot.exists())
        {
            DocumentReference tweaksRef = this.getTweaksDocRef();
            tweaksRef.get().addOnCompleteListener(task1 -> this.onBonusApplied(goldValue, task1));
        }
        else
        {
            Map<String, Object> fields = snapshot.getData();
            long gems = FirebaseAuthUtils.getLong(fields, gemsKey);
            long newGoldValue = goldValue + gems;
            DocumentReference selUserRef = this.getUserDocRef();
            FirebaseAuthUtils.writeDocument(selUserRef, Collections.singletonMap(gemsKey, newGoldValue), "");
            BigFishNativeBridge.HideLongOperationUI();
        }
    }

    /**
     * Uses the captured instance, which is the same one the listener was attached to; any state
     * with a current user is ignored.
     */
    private void onAuthStateChanged( FirebaseAuth auth, FirebaseAuth firebaseAuth)
    {
        if (auth.getCurrentUser() == null)
        {
            this.callLuaSignOut();
        }
    }

    /**
     * The snapshot listener is removed first so the deleted marker just written does not trigger a
     * second sign-out through the listener. If the user store supplies no batch, a fresh one is
     * created. The marker is merged, so other fields on the user document are kept.
     */
    private void onDeleteDocTask(OnFailureListener failureCallback, WriteBatch batch)
    {
        this.removeUserListener();

        if (batch == null)
        {
            FirebaseFirestore db = this.getFirestore();
            batch = db.batch();
        }
        batch.set(this.getUserDocRef(), Collections.singletonMap("deleted", ServerTime.now()), SetOptions.merge());

        batch.commit().addOnFailureListener(failureCallback).addOnFailureListener(e -> this.onDeleteError(e)).addOnSuccessListener(v -> this.onDeleteSuccess(v));
    }

    /**
     * Restores the listener removed in onDeleteDocTask, since the account stays signed in.
     */
    private void onDeleteError(Exception e)
    {
        this.startUserListener();
    }

    /**
     * The user store is notified before the sign-out clears the session.
     */
    private void onDeleteSuccess(Void avoid)
    {
        this.userStore.onSignOut();
        this.signOutCurrentUser();
    }

    /**
     * The failure is only logged here; any exception turns the result into null, which
     * onUserDocFetched treats as a missing document.
     */
    private static void onGameDataFetched(Stream.ResultCallback callback, Task task)
    {
        FirebaseAuthUtils.checkSuccess(task, "curGameData: ");
        DocumentSnapshot curGameData = task.getException() != null ? null : (DocumentSnapshot) task.getResult();
        callback.apply(curGameData);
    }
}
