/*
 * Checks that Splash, with no saved session, starts nothing within 1000 ms and has started Login
 * by 1600 ms.
 */
package com.s50;

import android.content.Intent;

import com.s50.activities.Login;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    @Test
    public void withoutSessionOpensLoginAfterTheDelay() {
        Splash splash = launch(Splash.class);
        idleFor(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
