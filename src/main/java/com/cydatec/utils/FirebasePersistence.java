/*
 * This Application subclass sets up Fresco image loading, turns on Firebase's on-disk cache before
 * any other database use, and broadcasts a request to start the messaging service.
 */
package com.cydatec.utils;

import android.content.Intent;

import androidx.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.database.FirebaseDatabase;

public class FirebasePersistence extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this);
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // ask for the messaging service to be (re)started
        sendBroadcast(new Intent("RestartService"));
    }

}
