/*
 * Tests the Register form reached from Login's register button. fill types into the fields, taps
 * an optional gender and submits; shown reports which error labels are visible. The first test
 * walks the checks in order, each bad input showing only its own label, until a missing gender
 * gives a toast and nothing opens. The second seeds a taken username in Firestore, then registers
 * a free one. It checks that CompleteRegistration opens with the entries held pending in the
 * session.
 */
package com.s50;

import android.view.View;
import android.widget.EditText;

import com.cydatec.utils.SessionManager;
import com.google.firebase.firestore.FirebaseFirestore;
import com.s50.activities.CompleteRegistration;
import com.s50.activities.Login;
import com.s50.activities.Register;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, reached from Login. */
public class RegisterTest extends AppTest {

    private static Register open() {
        Login login = launch(Login.class);
        login.findViewById(R.id.register).performClick();
        return next(login, Register.class);
    }

    /**
     * A gender of 0 leaves the gender buttons untapped; any other value is the view id to tap.
     */
    private static void fill(Register register, String name, String username, String password, int gender) {
        ((EditText) register.findViewById(R.id.name)).setText(name);
        ((EditText) register.findViewById(R.id.username)).setText(username);
        ((EditText) register.findViewById(R.id.password)).setText(password);
        if (gender != 0) register.findViewById(gender).performClick();
        register.findViewById(R.id.register).performClick();
        idle();
    }

    /** The ids of the error labels that show, in layout order. */
    private static String shown(Register register) {
        // Joins the entry names of visible labels with spaces, so one error reads as, say,
        // nameError and none as the empty string.
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.nameError, R.id.usernameError, R.id.passwordError, R.id.errorMessage}) {
            if (register.findViewById(id).getVisibility() == View.VISIBLE)
                out.append(register.getResources().getResourceEntryName(id)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void checksRunInOrderOneErrorAtATime() {
        Register register = open();
        // A blank name fails first, even though the username and password are empty too.
        fill(register, " ", "", "", 0);
        assertEquals("nameError", shown(register));
        // The four-character abcd shows the password error, while the five-character abcde below
        // clears it.
        fill(register, "Ann", " ", "abcd", 0);
        assertEquals("usernameError", shown(register));
        fill(register, "Ann", "ann", "abcd", 0);
        assertEquals("passwordError", shown(register));
        fill(register, "Ann", "ann", "abcde", 0);
        assertEquals("", shown(register));
        assertEquals("Select your gender", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void takenUsernameShowsTheErrorAndAFreeOneOpensCompleteRegistration() {
        // A users document with the username taken makes that name unavailable to the form.
        FirebaseFirestore.getInstance().collection("users").document("3")
                .set(Collections.singletonMap("username", "taken"));
        idle();
        Register register = open();
        fill(register, "Ann", "taken", "abcde", R.id.female);
        assertEquals("errorMessage", shown(register));
        // After the failed check the progress bar is hidden again and no screen opens.
        assertEquals(View.GONE, register.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(register).getNextStartedActivity());

        // The stored session values show the spaces trimmed from the name but kept inside the
        // password.
        fill(register, " Ann ", "ann", "ab de", R.id.female);
        assertEquals("", shown(register));
        next(register, CompleteRegistration.class);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isRegistrationPending());
        assertEquals("Ann ann Female ab de", session.getName() + " " + session.getUsername() + " "
                + session.getGender() + " " + session.getPassword());
    }
}
