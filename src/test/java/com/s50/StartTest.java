/*
 * Checks where Splash goes after its delay. It opens Main for a saved session,
 * CompleteRegistration when a pending registration is also saved, and Login when meta/app has no
 * version or cannot be read; it stays put when that version is newer. opened runs one launch
 * through the delay and returns the class that was started. The update button is tested against
 * package-manager entries registered through Robolectric, so whether a store app resolves the
 * market link decides which link opens.
 */
package com.s50;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cydatec.utils.SessionManager;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.CompleteRegistration;
import com.s50.activities.Login;
import com.s50.activities.Main;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and the update screen. No session -> Login is in SplashTest. */
public class StartTest extends AppTest {

    /** Launches Splash, lets the splash delay pass and answers the class it opened. */
    private static String opened() {
        Splash splash = launch(Splash.class);
        // 1600 ms passes the delay that SplashTest places between 1000 and 1600 ms.
        idleFor(1600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Splash must finish itself once it has moved on.
        assertTrue(splash.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void opensTheScreenTheSessionCallsFor() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.saveUserSession(7, "Ann", "ann", "img", "status", "Female", "token", 0);
        assertEquals(Main.class.getName(), opened());
        // a pending registration wins over a logged-in session
        session.savePendingRegistration("Ann", "ann", "Female", "secret");
        assertEquals(CompleteRegistration.class.getName(), opened());
    }

    @Test
    public void aFailedReadStillNavigates() {
        // so does a metadata document without a version
        FirebaseFirestore.getInstance().collection("meta").document("app").set(Collections.emptyMap());
        // Lets the write land before Splash reads the document.
        idle();
        assertEquals(Login.class.getName(), opened());
        // With Firestore's network disabled, the same launch must still end at Login.
        FirebaseFirestore.getInstance().disableNetwork();
        assertEquals(Login.class.getName(), opened());
    }

    @Test
    public void newerVersionShowsTheUpdateScreenWhoseButtonOpensTheStore() {
        FirebaseFirestore.getInstance().collection("meta").document("app")
                .set(Collections.singletonMap("version", 13L));
        idle();
        Splash splash = launch(Splash.class);
        // 2000 ms is past the usual delay, so no started activity means navigation was held back
        // rather than late.
        idleFor(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(texts(splash).contains("A new version of S50 is available. Please update to continue."));

        // with a store app: its market URI; without one: the web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.s50"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.s50"));
        // With checkActivities on, startActivity throws unless some activity resolves the intent,
        // so both links are registered before the first click.
        handle(web);
        handle(market);
        splash.findViewById(R.id.update).performClick();
        assertEquals(market.getData(), shadowOf(splash).getNextStartedActivity().getData());

        // Once the market link resolves to nothing, the click falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(market, "store");
        splash.findViewById(R.id.update).performClick();
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(web.getData(), opened.getData());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }

    /**
     * Registers a made-up activity in package "store" as a handler for exactly this intent.
     */
    private static void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.View";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
