/*
 * Before each test, HostSetup.start brings up a new Backend, Firestore's local cache is cleared,
 * the cached FirebaseDatabase instance is dropped and the looper is drained; after each test the
 * Backend stops. The helpers drive the app the way a user does: launch activities, follow the
 * intents they start, register users through the app's own ApiClient, write a session, or log in
 * on the Login screen. Backend replies come from other threads while the main looper is paused, so
 * tests poll with waitFor. value reads the Realtime Database through a one-shot listener and an
 * idle.
 */
package com.s50;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydatec.utils.SessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.Login;
import com.s50.activities.Main;
import com.s50.api.ApiClient;
import com.s50.backend.BackendServer;
import com.s50.model.UserProfile;
import com.s50.notifications.FMS;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh Backend stand-in and empty Firebase stores for each test, and
 * the host's part (looper, started activities, registered users) that the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced in every startHost, so a test sees only the server state it builds itself;
     * subclasses read it directly, for example with messagesFor.
     */
    protected BackendServer backend;

    @Before
    public void startHost() throws Exception {
        backend = HostSetup.start();
        // clearPersistence drops Firestore's local cache, so documents written by an earlier test
        // do not show up in this one.
        FirebaseFirestore.getInstance().clearPersistence();
        // FirebaseDatabase keeps its instance in a static field. Setting it to null through
        // reflection makes the next getInstance create a new database, so data from an earlier
        // test is gone. getDeclaredField throws if the library has no field by that name.
        Field database = FirebaseDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // Lets tasks queued by the resets finish before the test begins.
        idle();
    }

    @After
    public void stopHost() {
        backend.stop();
    }

    /** Runs the main looper until nothing is due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delays, splash). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: Backend answers arrive from OkHttp threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time, not looper time, because the awaited work runs on
        // real threads. Each round idles so the callbacks those threads posted can run, checks the
        // condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so a condition that never holds ends the test here and the method never
        // returns normally.
        fail("condition not met in 10 s");
    }

    protected static <A extends Activity> A launch(Class<A> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible, so the
        // returned activity has its views on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, launched as the system would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from, Class<A> expected) {
        // The intent is removed from the queue, so calling next twice on the same activity expects
        // two starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares class names because the intent carries only a component name, and a mismatch
        // reports both names.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return launch(expected, intent);
    }

    /** Registers a user with the Backend, as CompleteRegistration does. */
    protected static UserProfile register(String name, String username, String password, String gender) throws Exception {
        // Calls the API synchronously on the test thread. Only name, username, password and gender
        // vary between users; the other two arguments are fixed. Retrofit's body() is null for a
        // non-success response.
        return new ApiClient().getService()
                .completeRegistration(name, username, "612345678", password, gender, "FR").execute().body();
    }

    /** The session that a login leaves (Login.completeLogin). */
    protected static SessionManager logIn(UserProfile user) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Copies the profile fields into SessionManager in the order saveUserSession takes them,
        // without passing through any screen.
        session.saveUserSession(user.getId(), user.getName(), user.getUsername(), user.getImg(),
                user.getStatus(), user.getGender(), user.getLogin_token(), user.getBadge());
        return session;
    }

    /**
     * Logs out (as the Options tab does) and in again on the Login screen of a device whose push
     * token FMS.onNewToken gave; returns the Main it opens.
     */
    protected static Main signIn(UserProfile user, String password, String pushToken) {
        // Clearing the queued started activities means the intent awaited below is the one Login
        // starts, not one left over from an earlier screen.
        new SessionManager(RuntimeEnvironment.getApplication()).logout(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Runs before Login is launched, so whatever onNewToken records is already in place when
        // the login click is handled.
        Robolectric.buildService(FMS.class).create().get().onNewToken(pushToken);
        Login login = launch(Login.class);
        ((EditText) login.findViewById(R.id.username)).setText(user.getUsername());
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click sends a network login. waitFor only peeks at the started intent, so next can
        // still take it afterward.
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Main main = next(login, Main.class);
        // Drains the work Main posted while starting, so callers get it in a settled state.
        idle();
        return main;
    }

    /** The value at a Realtime Database path. */
    protected static Object value(String path) {
        // The one-element array lets the anonymous listener hand its result back. The result stays
        // null if the path holds nothing or if the listener has not fired by the time idle
        // returns.
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        // Returns whatever the listener set while the looper idled; unlike waitFor, it does not
        // wait on the wall clock.
        idle();
        return out[0];
    }

    /** Every visible text under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so texts under a
        // hidden parent never appear even when the child itself is visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out. EditText is a TextView, so typed input counts too. The walk is
        // depth-first with each parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static List<String> texts(Activity activity) {
        // Starts at the window's decor view, so texts outside the content view, such as a title
        // bar, are included.
        return texts(activity.getWindow().getDecorView());
    }
}
