package com.cydatec.utils;

import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;

public class FirebasePersistence extends androidx.multidex.MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // ask for the messaging service to be (re)started
        sendBroadcast(new Intent("RestartService"));
    }

}
