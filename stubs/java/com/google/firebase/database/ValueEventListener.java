// Stand-in for Firebase Realtime Database's ValueEventListener: told the value at a location when
// added and after each change there, on the main looper.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
