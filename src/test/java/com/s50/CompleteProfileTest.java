/*
 * Drives the complete-profile screen under Robolectric against the test backend. A registered user
 * opens their own complete profile from Profile's view button. The test checks the four detail
 * lists and that each edit button starts its edit screen. It then checks that a life-style save
 * appears after the activity restarts, and that a reload during HTTP errors shows a toast. A
 * second user, given life-style values and a Firestore user document, is then reached through
 * Main's matches grid and SingleProfile; on that profile the edit icons are hidden and the edit
 * buttons start nothing.
 */
package com.s50;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.s50.activities.CompleteProfile;
import com.s50.activities.EditFamilyInfo;
import com.s50.activities.EditLifeStyle;
import com.s50.activities.EditPartnerDetails;
import com.s50.activities.EditPersonalDetails;
import com.s50.activities.EditProfile;
import com.s50.activities.Main;
import com.s50.activities.Profile;
import com.s50.activities.SingleProfile;
import com.s50.api.ApiClient;
import com.s50.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CompleteProfileTest extends AppTest {
    /**
     * The order here must match the `first` and `sizes` arrays index for index, so reordering one
     * means reordering all three.
     */
    static final int[] LISTS = {R.id.personalDetails, R.id.lifeStyleDetails, R.id.familyDetails, R.id.partnerDetails};
    /**
     * Pairs index for index with the `screens` array in the test; the final read-only loop clicks
     * every one of these buttons.
     */
    static final int[] EDITS = {R.id.editAbout, R.id.editPersonalDetails, R.id.editLifeStyle, R.id.editFamilyInfo, R.id.editPartnerDetails};

    @Test
    public void ownListsOpenEditsAndReloadAnotherUsersAreReadOnly() throws Exception {
        UserProfile me = register("Marc Dupont", "marc", "secret1", "Male");
        UserProfile her = MatchesTest.woman(1, "France", "Hindu");
        // execute() is synchronous, so her life-style record exists before any screen loads it;
        // these values are what her list is compared with at the end.
        new ApiClient().getService().updateLifeStyle(her.getId(), her.getLogin_token(), "Vegetarian", "No", "No", "Books", "Tea").execute();
        EditScreensTest.saveUserDoc(her);
        Profile profile = ProfileTest.openProfile(me);
        profile.findViewById(R.id.viewProfile).performClick();
        ActivityController<CompleteProfile> controller =
                Robolectric.buildActivity(CompleteProfile.class, shadowOf(profile).getNextStartedActivity()).setup();
        CompleteProfile own = controller.get();
        RecyclerView lifeStyle = own.findViewById(R.id.lifeStyleDetails);
        // The adapter is only present once loading has finished, so waiting on it marks the end of
        // the load before the counts are read.
        waitFor(() -> lifeStyle.getAdapter() != null);
        idle();
        // each list without the two leading entries the Backend sends
        String[] first = {"Profile created by", "Food habits", "Family value", "Age"};
        // Expected item counts for LISTS in the same order, e.g. the life-style list holds 5
        // entries starting with "Food habits".
        int[] sizes = {11, 5, 6, 10};
        for (int i = 0; i < LISTS.length; i++) {
            RecyclerView list = own.findViewById(LISTS[i]);
            assertEquals(sizes[i], list.getAdapter().getItemCount());
            assertEquals(first[i], texts(list).get(0));
        }
        Class<?>[] screens = {EditProfile.class, EditPersonalDetails.class, EditLifeStyle.class, EditFamilyInfo.class, EditPartnerDetails.class};
        for (int i = 0; i < EDITS.length; i++) {
            own.findViewById(EDITS[i]).performClick();
            ProfileTest.opens(own, screens[i]);
        }
        own.findViewById(R.id.editLifeStyle).performClick();
        // The edit screen is taken as a live activity here, unlike the loop above, so it can be
        // filled and saved.
        EditLifeStyle edit = next(own, EditLifeStyle.class);
        waitFor(() -> edit.findViewById(R.id.inputFields).getVisibility() == View.VISIBLE);
        // "Hiking" is the marker the reload below waits for, since the other values may already
        // match what was stored.
        EditScreensTest.fill(edit, R.id.foodHabits, "Vegetarian", R.id.smoking, "No", R.id.drinking, "Occasionally", R.id.interests, "Hiking");
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        // The full pause-to-resume sequence is what makes CompleteProfile fetch its lists again;
        // waiting for "Hiking" shows the list was refetched.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> texts(lifeStyle).contains("Hiking"));
        idle();
        // the reload keeps the one banner
        assertEquals(1, ((ViewGroup) own.findViewById(R.id.adView)).getChildCount());
        // a reload that gets an HTTP error tells so
        EditScreensTest.httpErrors(backend, true);
        own.findViewById(R.id.editAbout).performClick();
        ProfileTest.opens(own, EditProfile.class);
        controller.pause().stop().restart().start().resume();
        // The toast only appears after the failed asynchronous reload returns, so the test waits
        // for it rather than reading it at once.
        waitFor(() -> "Some error occured, try again".equals(ShadowToast.getTextOfLatestToast()));
        // Turned off before Main loads matches, otherwise the matches grid would fail too.
        EditScreensTest.httpErrors(backend, false);

        // from the match's profile: View full profile
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        RecyclerView grid = MatchesTest.matches(main).findViewById(R.id.recyclerView);
        // Only the second user fits as a match, so the grid holds exactly one child.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        SingleProfile single = next(main, SingleProfile.class);
        single.findViewById(R.id.viewProfile).performClick();
        CompleteProfile other = next(single, CompleteProfile.class);
        RecyclerView hers = other.findViewById(R.id.lifeStyleDetails);
        waitFor(() -> hers.getAdapter() != null);
        idle();
        // Texts come in label and value pairs, so five rows give ten strings; drinking reads "No"
        // because these are the values set through updateLifeStyle, not the owner's edit.
        assertEquals(Arrays.asList("Food habits", "Vegetarian", "Smoking", "No", "Drinking", "No", "Interests", "Books",
                "Favourites", "Tea"), texts(hers));
        for (int icon : new int[]{R.id.icon0, R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4})
            assertEquals(View.GONE, other.findViewById(icon).getVisibility());
        for (int button : EDITS) {
            other.findViewById(button).performClick();
            // A null next-started activity means the click opened nothing, so the buttons are
            // inert here.
            assertNull(shadowOf(other).getNextStartedActivity());
        }
    }
}
