// Stand-in for Cloud Firestore's WriteBatch: writes held until commit, then applied together.
package com.google.firebase.firestore;

import app.tasks.Task;
import app.tasks.Tasks;

import core.Values;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<Runnable> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference ref, Map<String, ?> data, SetOptions options) {
        Map<String, Object> copy = Values.copyMap(data);
        writes.add(() -> ref.firestore.write(ref.path, copy, options.merge));
        return this;
    }

    public Task<Void> commit() {
        synchronized (firestore) {
            // Each write here notifies its listeners on its own, whereas a real batch lands
            // atomically.
            for (Runnable write : writes)
                write.run();
        }
        return Tasks.forResult(null);
    }
}
