/*
 * Drives the Login screen end to end against the local backend. Splash opens it when no session
 * exists, submit fills the form and taps login, and each test checks what the screen,
 * SessionManager and Firestore hold afterwards. One test swaps the API URL to a server that always
 * answers 500 and then restores it, so the order of those property changes matters. The logout
 * test seeds the local DatabaseHelper and checks that Main's Options tab clears it along with the
 * session.
 */
package com.s50;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cydatec.utils.DatabaseHelper;
import com.cydatec.utils.SessionManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.Login;
import com.s50.activities.Main;
import com.s50.model.UserProfile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, opened by Splash without a session, and logout from Main's Options tab. */
public class LoginTest extends AppTest {

    private static Login open() {
        Splash splash = launch(Splash.class);
        // Runs the clock 1600 ms so Splash, with no session saved, has moved on to start Login.
        idleFor(1600);
        return next(splash, Login.class);
    }

    private static void submit(Login login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Points the app at a server that answers every call with HTTP 500. */
    private static HttpServer serverError() throws IOException {
        // Port 0 picks a free loopback port; the caller must stop the server and point s50.api.url
        // back at the backend.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 500 with no body, and close ends the exchange so the client
            // gets its answer at once.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("s50.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    private static DocumentSnapshot userDoc(long id) {
        // A one-element array lets the listener lambda store the snapshot; idle runs the pending
        // task, and doc[0] stays null if the read has not completed.
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("users").document(String.valueOf(id)).get()
                .addOnSuccessListener(d -> doc[0] = d);
        idle();
        return doc[0];
    }

    @Test
    public void wrongPasswordShowsTheErrorAndHidesTheProgress() throws Exception {
        register("Ann", "ann", "secret", "Female");
        Login login = open();
        // a server error: the progress goes and a toast says so
        HttpServer failing = serverError();
        submit(login, "ann", "secret");
        waitFor(() -> login.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertEquals("Check your internet connection or try again", ShadowToast.getTextOfLatestToast());
        failing.stop(0);
        System.setProperty("s50.api.url", backend.getUrl());
        submit(login, "ann", "wrong");
        // Right after the tap the progress is showing; it is hidden again once the wrong-password
        // answer shows the error.
        assertEquals(View.VISIBLE, login.findViewById(R.id.progressLayout).getVisibility());
        waitFor(() -> login.findViewById(R.id.errorMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.progressLayout).getVisibility());
        // A rejected login starts no activity and saves no session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void rightPasswordSavesSessionAndUserThenOpensMain() throws Exception {
        UserProfile ann = register("Ann", "ann", "secret", "Female");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The push token is saved before logging in, so the login can copy it to the user's
        // Firestore document, checked below.
        session.setToken("push-token-1");
        Login login = open();
        submit(login, "ann", "secret");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, Main.class);
        assertTrue(login.isFinishing());
        assertEquals(ann.getId() + " Ann " + ann.getLogin_token(),
                session.getUserId() + " " + session.getName() + " " + session.getLoginToken());
        UserProfile doc = userDoc(ann.getId()).toObject(UserProfile.class);
        assertEquals("push-token-1 ann", doc.getToken() + " " + doc.getUsername());
    }

    @Test
    public void logoutClearsSessionAndLocalDataThenOpensLogin() throws Exception {
        logIn(register("Ann", "ann", "secret", "Female"));
        DatabaseHelper local = new DatabaseHelper(RuntimeEnvironment.getApplication());
        local.saveUser(9, "Bob", "img", "token", 0);
        local.addSave(5);
        local.addNotification(6);
        Main main = launch(Main.class);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(4).select();
        idle();
        main.findViewById(R.id.logout).performClick();
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The Login intent clears the task, so Main cannot be returned to with Back.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SessionManager session = new SessionManager(main);
        assertFalse(session.isLoggedIn());
        assertNull(session.getLoginToken());
        assertFalse(local.userExists(9) || local.isSaved(5) || local.hasNotification(6));
    }
}
