/*
 * Opens on a splash layout, then reads the meta/app document from Firestore to decide what to
 * show. A stored version greater than 12 swaps in the update screen, whose update control is
 * handled by onClick. Any other outcome, including a failed read or a missing field, shows the
 * splash again and routes the user by session state after a short delay. Routing starts only from
 * one of the two listeners, never before the read finishes.
 */
package com.s50;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.CompleteRegistration;
import com.s50.activities.Login;
import com.s50.activities.Main;
import com.cydatec.utils.SessionManager;

public class Splash extends AppCompatActivity {
    SessionManager session;

    private void checkSessionAndNavigate() {
        session = new SessionManager(this);
        int splashDelayMillis = 1500;
        // The delayed routing is posted on a Handler bound to the calling thread's looper, which
        // here is the thread the Firestore listeners run on.
        new Handler().postDelayed(() -> {
            // Pending registration is checked first, so a user who is also logged in still goes to
            // CompleteRegistration; Login opens only when neither flag is set.
            Intent intent = (session.isRegistrationPending()) ?
                    new Intent(this, CompleteRegistration.class) : (session.isLoggedIn()) ?
                    new Intent(this, Main.class) : new Intent(this, Login.class);
            startActivity(intent);
            // finish() drops the splash from the back stack, so Back from the next screen does not
            // return here.
            finish();
        }, splashDelayMillis);
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.update:
                try {
                    // The store app link is tried first; if no activity can open it, startActivity
                    // throws ActivityNotFoundException and the browser link is opened instead.
                    Uri uri = Uri.parse("market://details?id=com.s50");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.s50");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Task<DocumentSnapshot> document = FirebaseFirestore.getInstance().collection("meta").document("app").get();
        document.addOnSuccessListener(doc -> {
            // a newer app version is published: show the update screen
            Long version = doc.getLong("version");
            if(version != null && version > 12) {
                setContentView(R.layout.layout_update_screen);
            } else {
                setContentView(R.layout.activity_splash);
                checkSessionAndNavigate();
            }
        });
        document.addOnFailureListener(e ->{
            setContentView(R.layout.activity_splash);
            checkSessionAndNavigate();
        });
    }
}
