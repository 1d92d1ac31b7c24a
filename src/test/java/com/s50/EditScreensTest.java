/*
 * Shared helpers and tests for the five profile edit screens. Other tests reuse the static
 * helpers. saveUserDoc and userDoc write and read the Firestore users document, and fill and
 * choose enter values into text fields or SearchableSpinner dialogs. checksInOrder walks a
 * screen's validation messages, httpErrors points the API base URL at a failing path, and refused
 * checks a failed save. Each test signs in a fresh user and opens a screen once its input fields
 * show. It goes through the validation order and saves, then compares what the backend returns,
 * what the Firestore document holds and what a reopened screen shows. Failure cases use a stale
 * login token, a deleted user document or the HTTP-error switch.
 */
package com.s50;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cydatec.utils.SessionManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hbb20.CountryCodePicker;
import com.matrimony.api.ApiService;
import com.s50.activities.EditFamilyInfo;
import com.s50.activities.EditLifeStyle;
import com.s50.activities.EditPartnerDetails;
import com.s50.activities.EditPersonalDetails;
import com.s50.activities.EditProfile;
import com.s50.api.ApiClient;
import com.s50.backend.BackendServer;
import com.s50.lib.spinner.SearchableSpinner;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class EditScreensTest extends AppTest {
    /**
     * Set by signIn, as is api; every test calls signIn before using them.
     */
    UserProfile me;
    ApiService api;

    /** The user document that Login writes. */
    static void saveUserDoc(UserProfile user) {
        // set replaces the whole document with just these three fields; the edit screens are
        // expected to add the rest, which userDoc reads back.
        FirebaseFirestore.getInstance().collection("users").document(String.valueOf(user.getId()))
                .set(Map.of("id", user.getId(), "name", user.getName(), "img", user.getImg()));
        // Idling lets the write complete before the test opens a screen that depends on the
        // document.
        idle();
    }

    static Map<?, ?> userDoc(long id) {
        // getResult is only read after idle(); on a task that has not yet completed, getResult
        // throws IllegalStateException.
        Task<DocumentSnapshot> doc = FirebaseFirestore.getInstance().collection("users").document(String.valueOf(id)).get();
        idle();
        // toObject on a missing document gives null, so callers reading fields expect the document
        // to exist.
        return doc.getResult().toObject(Map.class);
    }

    /** Picks an item as a user does: taps the spinner, types the item in the dialog's search and taps it. */
    static void choose(SearchableSpinner spinner, String item) {
        // A zero-time ACTION_UP at (0, 0) stands for the user's tap; the spinner is expected to
        // open its search dialog on release.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listItems);
        // The full count is kept so the wait below knows the search has filtered; the typed item
        // must therefore leave fewer items than before.
        int all = list.getCount();
        ((EditText) dialog.findViewById(R.id.search)).setText(item);
        waitFor(() -> list.getCount() < all);
        // Only an exact match is clicked, not a partial match the search also shows.
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getItemAtPosition(i))) {
                // The position is passed as both position and id.
                list.performItemClick(list, i, i);
                idle();
                return;
            }
        // Reached only when the filtered list held no exact match, naming the missing item.
        fail("no " + item);
    }

    /** Pairs of view id and the item to choose or the text to type. */
    static void fill(Activity screen, Object... pairs) {
        // pairs must have an even length; an odd one reads past the end at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            // The id arrives boxed in the Object array and is unboxed by the cast.
            View view = screen.findViewById((int) pairs[i]);
            // Any view that is not a SearchableSpinner is cast to EditText, so only those two
            // kinds can be filled.
            if (view instanceof SearchableSpinner) choose((SearchableSpinner) view, (String) pairs[i + 1]);
            else ((EditText) view).setText((String) pairs[i + 1]);
        }
    }

    /** Triples of message, id, value: Save refuses with the message until that field is filled; then it saves. */
    static void checksInOrder(Activity screen, Object... steps) {
        // For k triples Save is clicked k times, each expecting its message, then once more to
        // succeed; e.g. three triples give four clicks.
        for (int i = 0; i < steps.length; i += 3) {
            screen.findViewById(R.id.save).performClick();
            // Each message must be the one for the first still-empty field in the screen's own
            // check order, so the triples must follow that order.
            assertEquals(steps[i], ShadowToast.getTextOfLatestToast());
            fill(screen, steps[i + 1], steps[i + 2]);
        }
        screen.findViewById(R.id.save).performClick();
        // The screen finishing is the only success signal; a stuck screen fails on the wait.
        waitFor(screen::isFinishing);
    }

    /** From now on (or no longer) the Backend answers each call with an HTTP error. */
    static void httpErrors(BackendServer backend, boolean on) {
        // Turning it off restores the plain backend URL, so a test that turns errors on must turn
        // them off before later calls expect success.
        System.setProperty("s50.api.url", backend.getUrl() + (on ? "down/" : ""));
    }

    /** Save fails with the toast: the progress dialog closes and the screen stays. */
    static void refused(Activity screen, String toast) {
        // Clearing toasts first keeps an earlier toast with the same text from satisfying the
        // wait.
        ShadowToast.reset();
        screen.findViewById(R.id.save).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // Checks both that the screen stayed open and that the latest dialog, the progress one, is
        // no longer showing.
        assertFalse(screen.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
    }

    /** Without the user document, writes to it fail. */
    static void deleteUserDoc(UserProfile user) {
        FirebaseFirestore.getInstance().collection("users").document(String.valueOf(user.getId())).delete();
        // Idling lets the delete finish before the next save tries to write.
        idle();
    }

    static <A extends Activity> A open(Class<A> type) {
        A screen = launch(type);
        // The input fields become visible only once the screen's load has finished, so returning
        // earlier would read unloaded views.
        waitFor(() -> screen.findViewById(R.id.inputFields).getVisibility() == View.VISIBLE);
        return screen;
    }

    static List<String> shown(Activity screen, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            View view = screen.findViewById(id);
            // For spinners the selected item's text, including a prompt such as "Select country"
            // when nothing is chosen; otherwise the field's text.
            out.add(view instanceof SearchableSpinner ? ((SearchableSpinner) view).getSelectedItem() : ((EditText) view).getText().toString());
        }
        return out;
    }

    private void signIn() throws Exception {
        me = register("Marc Dupont", "marc", "secret1", "Male");
        saveUserDoc(me);
        logIn(me);
        // The client is kept to read back what the screens saved, using the user's own id and
        // token.
        api = new ApiClient().getService();
    }

    @Test
    public void editProfileChecksSavesAndReloads() throws Exception {
        signIn();
        EditProfile screen = open(EditProfile.class);
        ((EditText) screen.findViewById(R.id.fullName)).setText("Marc");
        ((CountryCodePicker) screen.findViewById(R.id.countryCode)).setCountryForNameCode("FR");
        // "12" is first accepted as a mobile number being present, then refused as not valid,
        // before a nine-digit number passes.
        checksInOrder(screen, "Enter your name.", R.id.fullName, "Marc Dupont",
                "Enter your mobile no.", R.id.mobileNo, "12",
                "Enter a valid mobile no.", R.id.mobileNo, "612345678",
                "Select your age.", R.id.age, "30",
                "Write more than 5 chr about you.", R.id.about, "I like hiking");
        // The saved mobile joins the country code and the number, e.g. "+33 612345678".
        List<String> sent = asList("Marc Dupont", "+33 612345678", "30", "I like hiking");
        var saved = api.getProfile(me.getId(), me.getLogin_token()).execute().body();
        assertEquals(sent, asList(saved.getName(), saved.getMobile(), saved.getAge(), saved.getSummary()));
        Map<?, ?> doc = userDoc(me.getId());
        assertEquals(sent, asList(doc.get("name"), doc.get("mobile"), doc.get("age"), doc.get("about")));
        EditProfile again = open(EditProfile.class);
        assertEquals(asList("Marc Dupont", "30", "I like hiking"), shown(again, R.id.fullName, R.id.age, R.id.about));
        // Spaces are removed since the reloaded number may be shown formatted.
        assertEquals("612345678", shown(again, R.id.mobileNo).get(0).replace(" ", ""));

        // a login token the Backend no longer takes, then a failed store write
        new SessionManager(again).saveUserSession(me.getId(), me.getName(), me.getUsername(), me.getImg(),
                me.getStatus(), me.getGender(), "stale", me.getBadge());
        ((EditText) again.findViewById(R.id.fullName)).setText("Marc Duval");
        refused(again, "Invalid login token");
        // The document keeps the old name, so a refused backend call leaves the Firestore document
        // untouched.
        assertEquals("Marc Dupont", userDoc(me.getId()).get("name"));
        // logIn restores a valid token, so the next failure can only come from the write to the
        // deleted document.
        logIn(me);
        deleteUserDoc(me);
        refused(again, "Check your internet or try again.");
    }

    @Test
    public void editPersonalDetailsChecksSavesAndSplitsBack() throws Exception {
        signIn();
        EditPersonalDetails screen = open(EditPersonalDetails.class);
        // Unset spinners show their prompt and the empty city field shows "".
        assertEquals(asList("Select profile created by", "Select country", ""), shown(screen, R.id.createdBy, R.id.country, R.id.city));
        checksInOrder(screen, "Please select profile created by.", R.id.createdBy, "Self",
                "Please select your marital status.", R.id.maritalStatus, "Never married",
                "Please select your mother tongue.", R.id.motherTongue, "English",
                "Write at least one language that you can speak.", R.id.languagesKnown, "English, French",
                "Please select your height.", R.id.height, "160",
                "Please select your physical status.", R.id.physicalStatus, "Normal",
                "Please select your religion.", R.id.culturalBackground, "Hindu",
                "Please select your highest language.", R.id.highestEducation, "Diploma",
                "Please select your country of residence.", R.id.country, "France",
                "Please enter your city name.", R.id.city, "Lyon",
                "Please select your citizenship.", R.id.nationality, "Indian",
                "Please select your currency.", R.id.currency, "EUR",
                "Please enter your annual income.", R.id.annualIncome, "50000");
        // The backend combines fields: city and country become "Lyon, France" and income with
        // currency becomes "50000 (EUR)".
        var saved = api.getPersonalDetails(me.getId(), me.getLogin_token()).execute().body();
        assertEquals(asList("Lyon, France", "50000 (EUR)", "English, French", "160"),
                asList(saved.getLocation(), saved.getAnnualIncome(), saved.getLanguagesKnown(), saved.getHeight()));
        // The Firestore document keeps the same values as separate fields.
        Map<?, ?> doc = userDoc(me.getId());
        assertEquals(asList("160", "France", "Lyon", "Diploma", "Hindu"),
                asList(doc.get("height"), doc.get("country"), doc.get("city"), doc.get("education"), doc.get("religion")));
        EditPersonalDetails again = open(EditPersonalDetails.class);
        assertEquals(asList("Self", "Lyon", "France", "50000", "EUR"), shown(again,
                R.id.createdBy, R.id.city, R.id.country, R.id.annualIncome, R.id.currency));

        // an HTTP error on saving, then a failed store write, then an HTTP error on loading
        fill(again, R.id.city, "Paris");
        httpErrors(backend, true);
        refused(again, "Check your internet connection.");
        // The HTTP error stops the save before Firestore is written, so the city stays "Lyon".
        assertEquals("Lyon", userDoc(me.getId()).get("city"));
        httpErrors(backend, false);
        deleteUserDoc(me);
        // A failed store write gives the same toast as the HTTP error.
        refused(again, "Check your internet connection.");
        httpErrors(backend, true);
        // When loading fails the screen finishes by itself, and its toast lacks the save toast's
        // final period.
        EditPersonalDetails failed = launch(EditPersonalDetails.class);
        waitFor(failed::isFinishing);
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        // so do the other edit screens
        for (Class<? extends Activity> type : asList(EditProfile.class, EditLifeStyle.class, EditFamilyInfo.class, EditPartnerDetails.class)) {
            // Errors are still on here, so each screen is expected to finish after its load fails.
            Activity other = launch(type);
            waitFor(other::isFinishing);
        }
    }

    @Test
    public void editLifeStyleChecksSavesAndReloads() throws Exception {
        signIn();
        EditLifeStyle screen = open(EditLifeStyle.class);
        assertEquals(asList("Select food habits"), shown(screen, R.id.foodHabits));
        // Interests are filled up front, so checksInOrder only covers the three spinners.
        fill(screen, R.id.interests, "Hiking");
        checksInOrder(screen, "Select your food habits", R.id.foodHabits, "Vegetarian",
                "Select your smoking habit", R.id.smoking, "No",
                "Select your drinking habit", R.id.drinking, "Occasionally");
        List<String> sent = asList("Vegetarian", "No", "Occasionally", "Hiking");
        var saved = api.getLifeStyle(me.getId(), me.getLogin_token()).execute().body();
        assertEquals(sent, asList(saved.getFoodHabits(), saved.getSmoking(), saved.getDrinking(), saved.getInterests()));
        // A freshly opened screen shows the saved values in the same order.
        assertEquals(sent, shown(open(EditLifeStyle.class), R.id.foodHabits, R.id.smoking, R.id.drinking, R.id.interests));
    }

    @Test
    public void editFamilyInfoChecksSavesAndReloads() throws Exception {
        signIn();
        EditFamilyInfo screen = open(EditFamilyInfo.class);
        // the Backend's "-" leaves the text empty
        assertEquals(asList("Select family value", ""), shown(screen, R.id.familyValue, R.id.about));
        // About is last among the checks, so it has to be filled before Save succeeds.
        checksInOrder(screen, "Please select your family value", R.id.familyValue, "Moderate",
                "Please select your family type", R.id.familyType, "Nuclear family",
                "Please select your family status", R.id.familyStatus, "Middle class",
                "Please select your religious values", R.id.religiousValues, "Very religious",
                "Please select your ethnicity", R.id.ethnicity, "European",
                "Please write few words about your family", R.id.about, "A small family");
        List<String> sent = asList("Moderate", "Nuclear family", "Middle class", "Very religious", "European", "A small family");
        var saved = api.getFamilyInfo(me.getId(), me.getLogin_token()).execute().body();
        assertEquals(sent, asList(saved.getFamilyValue(), saved.getFamilyType(), saved.getFamilyStatus(),
                saved.getReligiousValues(), saved.getEthnicity(), saved.getAboutFamily()));
        assertEquals(sent, shown(open(EditFamilyInfo.class), R.id.familyValue, R.id.familyType, R.id.familyStatus,
                R.id.religiousValues, R.id.ethnicity, R.id.about));
    }

    /**
     * These five fields show an "Any ..." prompt when unset; the expected lists below follow this
     * order.
     */
    private static final int[] RANGES = {R.id.minAge, R.id.maxAge, R.id.minHeight, R.id.maxHeight, R.id.country};

    private List<String> savedPartner() throws Exception {
        // The returned order puts age, height and location first, which the subList(0, 3) checks
        // rely on.
        var p = api.getPartnerDetails(me.getId(), me.getLogin_token()).execute().body();
        return asList(p.getAge(), p.getHeight(), p.getLocation(), p.getMotherTongue(), p.getNationality(),
                p.getHighestEducation(), p.getPhysicalStatus(), p.getCulturalBackground(), p.getOccupation());
    }

    private void save(Activity screen) {
        screen.findViewById(R.id.save).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void editPartnerDetailsSavesRangesReloadsThemAndSendsAnyForUnsetChoices() throws Exception {
        signIn();
        // a city without a country
        EditPartnerDetails screen = open(EditPartnerDetails.class);
        fill(screen, R.id.city, "Lyon");
        // Save succeeds here with no validation, unlike the other edit screens.
        save(screen);
        // The location joins city and country, with an unset country sent as "Any".
        assertEquals("Lyon, Any", savedPartner().get(2));
        screen = open(EditPartnerDetails.class);
        assertEquals(asList("Lyon", "Any country"), shown(screen, R.id.city, R.id.country));
        // Clearing the city leaves every field unset for the next save.
        fill(screen, R.id.city, "");
        save(screen);
        // Every unset choice is sent as "Any", and the location as "Any, Any".
        assertEquals(asList("Any", "Any", "Any, Any", "Any", "Any", "Any", "Any", "Any", "Any"), savedPartner());
        // a stored "Any" reloads as unset choices
        screen = open(EditPartnerDetails.class);
        assertEquals(asList("Any minimum age", "Any maximum age", "Any minimum height", "Any maximum height", "Any country"),
                shown(screen, RANGES));
        // one end of each range, and a country without a city
        fill(screen, R.id.minAge, "25", R.id.maxHeight, "180", R.id.country, "France", R.id.city, "");
        save(screen);
        // Age joins with " - " and height with " to ", with an unset end as "Any": minimum 25
        // gives "25 - Any" and maximum 180 gives "Any to 180".
        assertEquals(asList("25 - Any", "Any to 180", "Any, France"), savedPartner().subList(0, 3));
        screen = open(EditPartnerDetails.class);
        assertEquals(asList("25", "Any maximum age", "Any minimum height", "180", "France"), shown(screen, RANGES));
        fill(screen, R.id.maxAge, "30", R.id.minHeight, "150", R.id.city, "Lyon", R.id.motherTongue, "English", R.id.about, "Kind");
        save(screen);
        // Nationality at index 4 was never chosen, so it is still "Any"; the about text is not in
        // this list but shows on reload.
        assertEquals(asList("25 - 30", "150 to 180", "Lyon, France", "English", "Any"), savedPartner().subList(0, 5));
        screen = open(EditPartnerDetails.class);
        assertEquals(asList("25", "30", "150", "180", "France", "Lyon", "English", "Kind"),
                shown(screen, R.id.minAge, R.id.maxAge, R.id.minHeight, R.id.maxHeight, R.id.country, R.id.city, R.id.motherTongue, R.id.about));
        // an HTTP error on saving
        httpErrors(backend, true);
        // save waits for the screen to finish, so on this screen a failed save still closes it.
        save(screen);
        assertEquals("Some error occurred", ShadowToast.getTextOfLatestToast());
    }
}
