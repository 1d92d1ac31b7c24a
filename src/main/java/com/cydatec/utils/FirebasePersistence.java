package com.cydatec.utils;

import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;

public class FirebasePersistence extends b.o.b_2 {

    @Override
    public void onCreate() {
        super.onCreate();

        d.a.f.a.a.c_2.a(this);
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // ask for the messaging service to be (re)started
        sendBroadcast(new Intent("RestartService"));
    }

}
