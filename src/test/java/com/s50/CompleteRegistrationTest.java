/*
 * Tests the three-step flow that finishes a pending registration. Before each test a pending
 * registration is stored in SessionManager, Splash is launched, and the CompleteRegistration it
 * starts is kept. The helpers tap, type and shows drive the step views, and toStep3 walks through
 * phone entry. smsCode reads the verification code from the latest log entry under the
 * PhoneAuthProvider tag. One test follows the successful path: the code registers the user, the
 * session turns logged in, a Firestore users document with the same login token appears, and the
 * invite screen offers share and skip. The other covers number and code validation, a username
 * taken meanwhile, and stepping back through the steps to the exit dialog.
 */
package com.s50;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydatec.utils.SessionManager;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hbb20.CountryCodePicker;
import com.s50.activities.CompleteRegistration;
import com.s50.activities.Main;
import com.s50.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Complete registration, opened by Splash for the registration Register left pending. */
public class CompleteRegistrationTest extends AppTest {
    private CompleteRegistration screen;

    @Before
    public void openWithPendingRegistration() {
        // The stored username is the one the session later reports and the one used as the
        // referral code.
        new SessionManager(RuntimeEnvironment.getApplication()).savePendingRegistration("Ann", "ann", "Female", "secret");
        Splash splash = launch(Splash.class);
        idleFor(1600);
        // Takes the activity Splash started; the test fails here if Splash went anywhere else.
        screen = next(splash, CompleteRegistration.class);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private boolean shows(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Idling after the click lets work posted by the click handler run before anything is
        // asserted.
        idle();
    }

    /**
     * Only sets the text; nothing is submitted until a button is tapped.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Goes to step2 and sends a French number: step3 shows. */
    private void toStep3() {
        tap(R.id.verifyIdentity);
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("FR");
        type(R.id.mobileNumber, "6 12 34 56 78");
        tap(R.id.nextToOTP);
    }

    /** The code the Auth stand-in sent, as the SMS brings it. */
    private static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        // The last entry is used, so after several sends only the most recent code counts.
        String sms = logs.get(logs.size() - 1).msg;
        // The code is taken as the message's final six characters, e.g. a message ending in
        // "123456" gives "123456".
        return sms.substring(sms.length() - 6);
    }

    @Test
    public void theSentCodeRegistersAndShowsTheInvite() throws Exception {
        // a username that differs only in case is free, as Register's own check has it
        register("Ann Other", "Ann", "other", "Female");
        toStep3();
        // The label joins the picker's country code with the digits, with the spaces removed: "6
        // 12 34 56 78" under FR gives "+33 612345678".
        assertEquals("+33 612345678", ((TextView) screen.findViewById(R.id.codeSentTo)).getText().toString());
        type(R.id.otp, smsCode());
        tap(R.id.verifyOTP);
        // Verification and registration finish asynchronously, so the test waits for the invite
        // layout before checking the session.
        waitFor(() -> shows(R.id.layout_invite));
        assertFalse(shows(R.id.layout_verification));

        SessionManager session = new SessionManager(screen);
        assertTrue(session.isLoggedIn());
        assertFalse(session.isRegistrationPending());
        assertEquals("ann", session.getUsername());
        // A one-element array lets the listener lambda store the snapshot, since a lambda can only
        // capture effectively final locals.
        DocumentSnapshot[] user = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("users").document(String.valueOf(session.getUserId())).get()
                .addOnSuccessListener(doc -> user[0] = doc);
        // The success listener only runs once the looper is idled, so user[0] would still be null
        // before this.
        idle();
        // A positive id shows the backend assigned one and the session stored it.
        assertTrue(session.getUserId() > 0 && user[0].exists());
        assertEquals(session.getLoginToken(), user[0].toObject(UserProfile.class).getLogin_token());
        // The referral code shown is the pending username itself.
        assertEquals("ann", ((TextView) screen.findViewById(R.id.referralCode)).getText().toString());

        tap(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referral code 'ann'"));
        tap(R.id.skip);
        next(screen, Main.class);
        // Skip both starts Main and finishes this screen, so back does not return to it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusesBadNumbersAndCodesAndStepsBack() throws Exception {
        tap(R.id.verifyIdentity);
        // verifyIdentity moves from step1 to step2 and hides step1.
        assertTrue(shows(R.id.step2) && !shows(R.id.step1));
        ((CountryCodePicker) screen.findViewById(R.id.ccp)).setCountryForNameCode("FR");
        // A leading zero is refused with its own message, before the length check below.
        type(R.id.mobileNumber, "0612345678");
        tap(R.id.nextToOTP);
        assertEquals("Number should not start with zero.", ShadowToast.getTextOfLatestToast());
        // Five digits are refused as too short, and the screen stays on step2.
        type(R.id.mobileNumber, "61234");
        tap(R.id.nextToOTP);
        assertEquals("Enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(R.id.step2) && !shows(R.id.step3));
        // Back from step2 returns to step1, so toStep3 starts again from verifyIdentity.
        screen.onBackPressed();
        toStep3();
        assertTrue(shows(R.id.step3) && !shows(R.id.step2));

        String code = smsCode();
        // Dropping the first character leaves five digits, which is refused on length before the
        // code is checked.
        type(R.id.otp, code.substring(1));
        tap(R.id.verifyOTP);
        assertEquals("Enter 6 digit verification code", ShadowToast.getTextOfLatestToast());
        // Only the first digit changes, 1 to 2 and anything else to 1, so the code keeps six
        // digits but is wrong.
        type(R.id.otp, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        tap(R.id.verifyOTP);
        assertEquals("Incorrect Code....", ShadowToast.getTextOfLatestToast());
        // the Backend refuses a username someone registered meanwhile
        register("Bob", "ann", "other", "Male");
        type(R.id.otp, code);
        tap(R.id.verifyOTP);
        waitFor(() -> "Username already taken".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog is closed and the screen stays on step3.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(R.id.step3) && !shows(R.id.layout_invite));

        screen.onBackPressed();
        assertTrue(shows(R.id.step2) && !shows(R.id.step3));
        screen.onBackPressed();
        assertTrue(shows(R.id.step1) && !shows(R.id.step2));
        screen.onBackPressed();
        // Back on step1 does not finish at once; it asks in a dialog.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && texts(exit.getWindow().getDecorView()).contains("Are you sure you want to exit?"));
        assertFalse(screen.isFinishing());
        // button1 is the dialog's positive button; only it finishes the screen.
        exit.findViewById(android.R.id.button1).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
