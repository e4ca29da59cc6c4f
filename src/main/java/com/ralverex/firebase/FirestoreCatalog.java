/*
 * Loads the game catalog for the current platform from three Firebase sources on the "Catalog"
 * app, and stores per-device user data in Firestore. loadGamesCatalog starts a storage file sync,
 * a Realtime Database read into a flat games list and a Firestore read into a flat user list,
 * counting each outstanding step in pendingTasks. Callbacks release their counts through
 * finishLoadStep, which sends OnCatalogLoadedFromFirebase when the count returns to zero, or
 * OnCatalogLoadingFailed on the first error. initFirebase must register the "Catalog" app before
 * any of these lookups, and the sign-in code calls it for the same reason.
 */
package com.ralverex.firebase;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import app.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import firebasebridge.FirebaseConfig;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import logging.Logger;

import services.Platform;

import util.Stream;
import util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirestoreCatalog implements FirestoreManager.Catalog {

    private final Logger log = Logger.getLogger("FirestoreCatalog");
    /**
     * Rebuilt only when the database read succeeds, so a failed load keeps the previous entries.
     */
    private final List<String> gamesDataEntries = new ArrayList<>();
    /**
     * Holds key and value in turn, taken from the device's Firestore document; it stays empty when
     * the document does not exist.
     */
    private final List<String> userDataEntries = new ArrayList<>();

    /**
     * Serves as both the storage folder and the database path; platformName names the Firestore
     * collection.
     */
    final String platformFolder = FriendsApplication.isAmazonBuild() ? "/Amazon/" : "/Android/";
    final String platformName = FriendsApplication.isAmazonBuild() ?  "Amazon" : "Android";

    /**
     * Counts outstanding async steps. It is set to Integer.MIN_VALUE / 2 once a result is reported
     * (far enough from both ends not to wrap), so later callbacks can never bring it back to 0 or
     * above and report again.
     */
    private int pendingTasks = 0;

    private void onDocumentWritten(Task<Void> task) {

        if(!checkSuccess(task, "Uploading error"))
            return;

        log.info("Document successfully written!");
    }

    private void onDocumentReferenceReady(FirebaseFirestore db, String deviceId, DocumentReference dr, String alias, String userData, Task<DocumentSnapshot> task ) {

        if(!checkSuccess(task, "GetDocumentReference"))
            return;

        DocumentSnapshot snapshot = task.getResult();
        if( snapshot != null && !snapshot.exists()){
            DocumentReference document = db.collection(platformName).document( deviceId);
        }

        // SetOptions.merge writes only this alias's field, so other games' data in the same
        // document is kept, and the document is created when it is absent.
        Map<String,String> mapValues = Collections.singletonMap(alias, userData);

        dr.set(mapValues, SetOptions.merge())
                .addOnCompleteListener(tsk -> onDocumentWritten(tsk));
    }

    private void onLoadStepDone() {
        finishLoadStep(false);
    }

    private void onDatabaseLoaded(Task<DataSnapshot> task) {

        // A failed read counts as this step finishing with an error, so the load reports failure
        // at once.
        if(!checkSuccess(task, "databaseref child")) {
            finishLoadStep(true);
            return;
        }

        gamesDataEntries.clear();

        DataSnapshot snapshot = task.getResult();
        for( DataSnapshot ds: snapshot.getChildren()){

            // first the key (the game alias)
            String val = ds.getKey();
            gamesDataEntries.add(val);

            // then its <string, string> pairs
            Map<String,String> map = (Map<String,String>)ds.getValue();
            // Each child adds key, field, value, field, value… to one flat list, so
            // getGamesDataElement readers must follow that layout.
            for( String key : map.keySet()) {
                val = map.get(key);
                gamesDataEntries.add(key);
                gamesDataEntries.add(val);
            }
        }
        onLoadStepDone();
    }

    private void onFirestoreLoaded(Task<DocumentSnapshot> task) {

        if(!checkSuccess(task, "")) {
            finishLoadStep(true);
            return;
        }

        userDataEntries.clear();
        DocumentSnapshot document = task.getResult();
        // A missing document is not an error: the list stays empty and the step still completes.
        // For a document {"gameA": "x"} the list becomes [gameA, x], so getUserDataCount returns
        // 2.
        if (document.exists()) {
            Map<String, Object> map = document.getData();
            for (String key : map.keySet()) {
                userDataEntries.add(key);
                Object val = map.get(key);
                // This cast requires every field of the document to be a string.
                userDataEntries.add((String)val);
            }
        }
        onLoadStepDone();
    }

    /**
     * onFileListed counted each metadata step. A download adds its own count before this step's
     * count is released at the end, so the total cannot reach zero while the file is still
     * downloading. The equal-size branch adds one count and releases it, so this step still ends
     * with a net decrement of one.
     */
    private void onMetadataFetched(String fileName, File localFile, StorageReference ref, Task<StorageMetadata> task1) {

        if( !checkSuccess(task1, "Metadata error: " + fileName)) {

            finishLoadStep(true);

        } else {

            //download only when the local size differs from the remote one
            long localSize = localFile.exists() ? localFile.length() : 0;
            // A missing local file counts as size 0, so an empty remote file is treated as already
            // present.
            boolean needDownload = localSize != task1.getResult().getSizeBytes();
            if (needDownload) {

                incrementPending();
                ref.getFile(localFile)
                    .addOnCompleteListener(tsk -> onItemDownloaded(fileName, tsk));
            } else {
                incrementPending();
                //else: nothing to do. The files are equal.
                onLoadStepDone();
            }
        }
        onLoadStepDone();
    }

    private void onFileListed(File dir, Task<ListResult> task) {
        
        if(!checkSuccess(task, "Downloading list error")) {
            finishLoadStep(true);
            return;
        }

        ListResult result = task.getResult();
        if(result == null){
            log.error("Downloading list error - result = null");
            finishLoadStep(true);
            return;
        }

        for(StorageReference ref : result.getItems()){

            // Names are lower-cased for the local copy, so remote names that differ only in case
            // map to the same file.
            String fileName = ref.getName().toLowerCase();
            File localFile = new File(dir, fileName);

            // Counted before onLoadStepDone below releases the listing's own count, so the total
            // cannot reach zero while metadata requests are outstanding.
            incrementPending();
            ref.getMetadata()
                .addOnCompleteListener(tsk1 -> onMetadataFetched( fileName, localFile, ref, tsk1));
        }
        onLoadStepDone();
    }

    /**
     * Example: loadGamesCatalog counts 3 steps (list, JSON, document). A listing of two files adds
     * 2 and releases 1, which gives 4. Two unchanged files each net -1, which gives 2. The
     * database and document steps then bring the count to 0, and success is reported.
     */
    private void finishLoadStep(boolean onError) {
        decrementPending();

        // Reaching exactly 0 without an error means every counted step has finished. An error
        // reports failure at once, but only while the load is running (no result reported yet).
        if( pendingTasks == 0 && !onError){

            pendingTasks = Integer.MIN_VALUE / 2;

            BigFishNativeBridge.HideLongOperationUI();
            BigFishNativeBridge.callGameFunction("OnCatalogLoadedFromFirebase");

        } else if(onError && pendingTasks >= 0){
            pendingTasks = Integer.MIN_VALUE / 2;

            BigFishNativeBridge.HideLongOperationUI();
            log.warn("Some errors when loading; using offline version");
            BigFishNativeBridge.callGameFunction("OnCatalogLoadingFailed");

        }
    }

    private void onItemDownloaded(String fileName, Task task) {
        if(!checkSuccess(task, "Downloading item error: " + fileName))
            finishLoadStep(true);
        else
            onLoadStepDone();
    }

    private void incrementPending() {
        pendingTasks++;
    }

    /**
     * On failure, logs the header with the exception text; each caller decides whether that
     * failure ends the load.
     */
    private <T> boolean checkSuccess(Task<T> task, String headerMsg) {

        if( !task.isSuccessful() ){
            Exception exc = task.getException();
            String msg = headerMsg + " - " + (exc != null ? exc.toString() : "");

            log.error( msg );
            return false;
        } else {
            return true;
        }
    }

    private void decrementPending() {
        pendingTasks--;
    }

    private static FirebaseOptions createFirebaseOptions() {

        FirebaseConfig config = new FirebaseConfig();

        // Each platform key maps to the FirebaseConfig setter that stores its value, so the
        // iteration order does not matter.
        Map<String, Stream.ResultCallback<String>> map = new HashMap<String, Stream.ResultCallback<String>>() {
            {
                put("Firebase_ApplicationId", config::setApplicationId);
                put("Firebase_GcmSenderId", config::setGcmSenderId);
                put("Firebase_ApiKey", config::setApiKey);
                put("Firebase_ProjectId", config::setProjectId);
                put("Firebase_DatabaseUrl", config::setDatabaseUrl);
                put("Firebase_StorageBucket", config::setStorageBucket);
            }
        };

        Platform platform = BigFishNativeBridge.getPlatform();

        for (String paramKey : map.keySet()) {
            String value = platform.getString(paramKey);
            Strings.isNullOrEmpty(value);
            map.get(paramKey).apply(value);
        }

        // Builds the options for the named app that initFirebase registers from the collected
        // config values.
        return new FirebaseOptions.Builder()
            .setApplicationId(config.applicationId)
            .setGcmSenderId(config.gcmSenderId)
            .setApiKey(config.apiKey)
            .setStorageBucket(config.storageBucket)
            .setDatabaseUrl(config.databaseUrl)
            .setProjectId(config.projectId)
            .build();
    }

    private void downloadFileList() {

        FirebaseApp app = FirebaseApp.getInstance("Catalog");
        StorageReference storageRef = FirebaseStorage.getInstance(app).getReference().child(platformFolder);

        FriendsApplication appContext = FriendsApplication.getInstance();
        File appDir = appContext.getFilesDir();

        // Files sync into a downloads folder under the app's private files directory, which is
        // created when absent.
        File dir = new File( appDir, "downloads");
        if( !dir.exists() ){
            dir.mkdirs();
        }

        incrementPending(); //list

        storageRef.listAll()
            .addOnCompleteListener(task1 -> onFileListed( dir, task1 ));
    }

    public static void initFirebase() {

        FriendsApplication appContext = FriendsApplication.getInstance();

        List<FirebaseApp> apps = FirebaseApp.getApps(appContext);
        // Counts every registered app, so the "Catalog" app is added only while fewer than two
        // apps exist.
        if( apps.size() < 2) {
            FirebaseApp.initializeApp(appContext, createFirebaseOptions(), "Catalog");
        }
    }

    @Override
    public int getUserDataCount() {
        return userDataEntries.size();
    }

    @Override
    public String getUserDataElement(int index) {
        // The index goes straight to the list; values outside 0 to getUserDataCount()-1 throw
        // IndexOutOfBoundsException.
        return userDataEntries.get(index);
    }

    @Override
    public void loadGamesCatalog() {

        // Without a connection the failure is reported directly, without showing the
        // long-operation UI or touching pendingTasks.
        if( !BigFishNativeBridge.IsInternetConnectionPresent()){
            log.warn( "No internet");
            BigFishNativeBridge.callGameFunction("OnCatalogLoadingFailed");
            return;
        }

        FriendsApplication appContext = FriendsApplication.getInstance();

        initFirebase();
        FirebaseApp app = FirebaseApp.getInstance("Catalog");

        FirebaseDatabase database = FirebaseDatabase.getInstance(app);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance(app);

        DatabaseReference dref = database.getReference();

        BigFishNativeBridge.ShowLongOperationUI();
        // A previous load leaves the count at Integer.MIN_VALUE / 2, so it must be zeroed before
        // new steps are counted.
        pendingTasks = 0;

        downloadFileList();

        incrementPending(); //JSON
        dref
            .child( platformFolder)
            .get()
            .addOnCompleteListener(task -> onDatabaseLoaded( task ));


        incrementPending(); // firestore doc
        String deviceId = utils.DeviceInfo.getDeviceId(appContext);
        DocumentReference docRef = firestore.collection(platformName).document(deviceId);
        docRef.get().addOnCompleteListener(task -> onFirestoreLoaded( task ));
    }

    @Override
    public String getGamesDataElement(int index) {
        // Uses the same flat layout that onDatabaseLoaded fills; out-of-range indexes throw.
        return gamesDataEntries.get(index);
    }

    @Override
    public int getGamesDataCount() {
        return gamesDataEntries.size();
    }

    @Override
    public void setUserData(String userData) {

        FriendsApplication appContext = FriendsApplication.getInstance();
        initFirebase();
        FirebaseApp app = FirebaseApp.getInstance("Catalog");

        FirebaseFirestore db = FirebaseFirestore.getInstance(app);

        String deviceId = utils.DeviceInfo.getDeviceId(appContext);
        // The alias becomes the field name, so each game keeps one entry in the device document.
        String gameAlias = BigFishNativeBridge.GetCurrentGameAlias();
        DocumentReference docRef = db.collection(platformName).document(deviceId);
        // The write happens in onDocumentReferenceReady only after this read succeeds; a failed
        // read is logged and nothing is stored.
        docRef.get().addOnCompleteListener(task -> onDocumentReferenceReady( db, deviceId, docRef, gameAlias, userData, task));
    }

}
