// Stand-in for the Realtime Database's ValueEventListener: told the value at a path now and on each change.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
