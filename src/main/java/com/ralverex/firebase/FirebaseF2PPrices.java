/*
 * Serves in-app prices read from the default Firebase Realtime Database and reports connection and
 * table status to the game through the native bridge. reloadPrices empties the map and refills it
 * from the children of the database root, and getPrice answers from that map. connectToDatabase
 * starts two asynchronous reads, the connection state and a check of the root, and
 * sendStatusMessage joins their results into one message.
 */
package com.ralverex.firebase;

import com.ralverex.bigfish.BigFishNativeBridge;
import app.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import logging.Logger;

import util.Strings;

import java.util.HashMap;
import java.util.Map;

public class FirebaseF2PPrices implements PricesManager.F2PPrices {

    /**
     * Maps alias to price; only onPricesLoaded fills it, and it is emptied at the start of each
     * reload.
     */
    private final Map<String, Integer> prices = new HashMap<>();
    private final Logger log = Logger.getLogger("FirebaseF2PPrices");

    private String connectionStatus = "";
    private String tableStatus = "";

    /**
     * Sends only after the table check has set tableStatus, then clears both parts. If the
     * connection listener fires first, its text waits here and becomes the prefix of the table
     * text; if the table check finishes first, the fallback verification text is used instead.
     */
    private void sendStatusMessage() {

        if (Strings.isNullOrEmpty(tableStatus) )
            return;

        String msg = "";
        if( !Strings.isNullOrEmpty(connectionStatus))
            msg += connectionStatus;
        else
            msg += "DATABASE :: FIREBASE : Verification failed. Please try again";

        msg += tableStatus;

        BigFishNativeBridge.callGameFunctionWithString("ResponseDatabaseMessageInfoConnection", msg);

        connectionStatus = "";
        tableStatus = "";
    }

    private void onPricesLoaded(Task<DataSnapshot> task) {

        // On a failed read the map stays empty after reloadPrices, and the game gets no
        // notification.
        if( !task.isSuccessful()) {
            return;
        }

        DataSnapshot snapshot = task.getResult();
        for( DataSnapshot ds: snapshot.getChildren()){
            String key = ds.getKey();
            Long value = ds.getValue(Long.class);
            if(value != null) {
                // intValue keeps only the low 32 bits, so a stored value above Integer.MAX_VALUE
                // comes back wrapped.
                prices.put(key, value.intValue());
            }
        }
        BigFishNativeBridge.callGameFunction("OnPricesLoadedFromDatabase");
    }

    private void onPriceTableChecked(Task<DataSnapshot> task) {

        //report whether the price table could be read and is not empty
        if (!task.isSuccessful()) {
            tableStatus = ", but the price table gave an error. " + (task.getException() != null ? task.getException().getMessage() : "");
        } else if (task.getResult().exists()) {
            tableStatus = ". The price table exist";
        } else {
            tableStatus = ", but the price table is empty";
        }

        log.info(tableStatus);
        sendStatusMessage();
    }

    @Override
    public int getPrice(String alias) {
        Integer price = prices.get(alias);
        // Unknown aliases, including any asked for before loading finishes, have a price of 0.
        return price != null ? price.intValue() : 0;
    }

    @Override
    public void connectToDatabase() {

        if( !BigFishNativeBridge.IsInternetConnectionPresent()){
            connectionStatus = "DATABASE :: FIREBASE : NO INTERNET";
            log.info(connectionStatus);
            sendStatusMessage();
        }

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference connectedRef = database.getReference( ".info/connected" );
        // .info/connected is the database's built-in boolean connection flag. The listener stays
        // registered and fires on every change, so later changes only set connectionStatus, which
        // waits until the next table result.
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Object obj = snapshot.getValue();
                if( obj != null && obj instanceof Boolean){
                    if( (Boolean)obj) {
                        connectionStatus = "DATABASE :: FIREBASE : Connected";
                    } else {
                        connectionStatus = "DATABASE :: FIREBASE : Not connected";
                    }
                }
                sendStatusMessage();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                sendStatusMessage();
            }
        });

        DatabaseReference priceRef = database.getReference();
        // Reads the whole root only to learn whether it exists; the result goes to
        // onPriceTableChecked.
        priceRef.child( "/").get().addOnCompleteListener( task -> onPriceTableChecked( task ));
    }

    @Override
    public String getDatabaseUrl() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();
        String str = "DATABASE :: FIREBASE : URL -> " + ref.toString();
        log.info(str);
        return str;
    }

    @Override
    public void reloadPrices() {

        prices.clear();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference();
        ref.child( "/").get()
            .addOnCompleteListener( task -> onPricesLoaded( task ));
    }
}
