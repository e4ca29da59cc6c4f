// Stand-in for the Realtime Database's DatabaseReference: a path in the in-memory JSON tree.
package com.google.firebase.database;

import app.tasks.Task;
import app.tasks.Tasks;

import com.google.firebase.FirebaseNetworkException;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = FirebaseDatabase.normalize(path);
    }

    public DatabaseReference child(String path) {
        // Firebase throws DatabaseException for keys holding '.', '#', '$', '[' or ']'; this stub
        // takes any path.
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /** Reads the value from the server; fails while the device is offline (the connection state answers always). */
    public Task<DataSnapshot> get() {
        if (!path.equals(FirebaseDatabase.CONNECTED) && !database.app.isOnline())
            return Tasks.forException(new FirebaseNetworkException("Client is offline."));
        return Tasks.forResult(database.read(path));
    }

    /** The listener gets the value now and after each later write at, above or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** Writes the value here (null removes it). */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        String url = database.app.getOptions().getDatabaseUrl();
        return path.isEmpty() ? url : url + "/" + path;
    }
}
