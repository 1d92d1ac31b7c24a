/*
 * Tests the user's own Profile screen, opened from Main's header image once the name has loaded.
 * The first test uses reflection to give the account a badge in the backend and seeds 13 posts. It
 * then checks the detail texts, the ad, paging from 10 to 13 posts on scroll, how back and outside
 * taps collapse open sheets, the view and edit buttons, and finishing on a failed profile request.
 * The second walks the picture upload: the storage permission, a square crop, two failing uploads
 * via uploadFails, then a good one. The resulting 300 by 300 image must land in the session, the
 * user document and a new dp post.
 */
package com.s50;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatec.utils.SessionManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.s50.activities.CompleteProfile;
import com.s50.activities.Main;
import com.s50.activities.Profile;
import com.s50.model.UserProfile;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /** Opens the own profile as the user does, from the timeline's header. */
    static Profile openProfile(UserProfile me) {
        EditScreensTest.saveUserDoc(me);
        logIn(me);
        Main main = launch(Main.class);
        main.findViewById(R.id.profileImage).performClick();
        Profile profile = next(main, Profile.class);
        // The name view starts empty, so a nonzero length shows the profile has been filled.
        waitFor(() -> ((TextView) profile.findViewById(R.id.name)).length() > 0);
        return profile;
    }

    /**
     * Pops the next activity started from from and compares its class name. It throws when nothing
     * was started, since getNextStartedActivity then returns null.
     */
    static void opens(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownProfileShowsBackendDetailsPagedPostsAdAndCollapsesSheetsFirst() throws Exception {
        UserProfile me = register("Marc Dupont", "marc", "secret1", "Male");
        MatchesTest.details(me, 30, "France", "Hindu");
        // an account the Backend gives a badge
        Field users = backend.getClass().getDeclaredField("users"), badge;
        // The backend's private users map is read by reflection, and the account for me gets its
        // badge field set to 1.
        users.setAccessible(true);
        Object account = ((Map<?, ?>) users.get(backend)).get(me.getId());
        (badge = account.getClass().getDeclaredField("badge")).setAccessible(true);
        badge.setInt(account, 1);
        // Thirteen text posts with postID 100 to 112 and createdOn seconds 10 to 22, so Post 12 is
        // the newest; the document ids run from 100 to 1012 as strings.
        for (int i = 0; i < 13; i++)
            FirebaseFirestore.getInstance().collection("posts").document("10" + i).set(Map.of("userID", me.getId(),
                    "postID", 100L + i, "type", "text", "content", "Post " + i, "imgURL", "", "createdOn", "2024-01-01 10:00:" + (10 + i)));
        Profile profile = openProfile(me);
        RecyclerView posts = profile.findViewById(R.id.posts);
        // The first page holds 10 posts, and Post 12 appearing in the texts shows the newest come
        // first.
        waitFor(() -> posts.getAdapter().getItemCount() == 10);
        idle();
        assertTrue(texts(profile).containsAll(asList("Marc Dupont", "I like hiking", "Studied  Diploma",
                "Lives in  Lyon, France", "About  Male, 30, Never married", "Followed by  0", "Post 12")));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.badge).getVisibility());
        ViewGroup ad = profile.findViewById(R.id.adView);
        // The ad container must hold exactly one child, an AdView.
        assertTrue(ad.getChildCount() == 1 && ad.getChildAt(0) instanceof AdView);
        ((NestedScrollView) profile.findViewById(R.id.nestedScrollView)).scrollTo(0, 100000);
        waitFor(() -> posts.getAdapter().getItemCount() == 13);
        idle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.noMorePosts).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());

        // back, then a tap outside, collapse an open sheet before anything else
        BottomSheetBehavior<View> comments = BottomSheetBehavior.from(profile.findViewById(R.id.bottomSheet));
        BottomSheetBehavior<View> options = BottomSheetBehavior.from(profile.findViewById(R.id.postOptions));
        View row = posts.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.showComments).performClick();
        idleFor(500);
        assertEquals(STATE_EXPANDED, comments.getState());
        // Back with the comments sheet expanded only collapses it. Opening options afterwards
        // leaves comments collapsed and options expanded.
        profile.onBackPressed();
        idleFor(500);
        row.findViewById(R.id.options).performClick();
        idleFor(500);
        assertEquals(asList(STATE_COLLAPSED, STATE_EXPANDED), asList(comments.getState(), options.getState()));
        // A touch-down at 1,1, outside the sheet, collapses the options sheet.
        profile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idleFor(500);
        assertEquals(STATE_COLLAPSED, options.getState());

        profile.findViewById(R.id.viewProfile).performClick();
        opens(profile, CompleteProfile.class);
        profile.findViewById(R.id.editProfile).performClick();
        opens(profile, CompleteProfile.class);
        // Back finishes Profile only once no sheet is open.
        assertTrue(!profile.isFinishing());
        profile.onBackPressed();
        assertTrue(profile.isFinishing());

        // the profile request gets an HTTP error
        EditScreensTest.httpErrors(backend, true);
        // A second Profile launched while the backend returns errors finishes itself and shows the
        // generic toast.
        Profile failed = launch(Profile.class);
        waitFor(failed::isFinishing);
        assertEquals("There is some problem, try again.", ShadowToast.getTextOfLatestToast());
    }

    /** The cropped picture comes back to Profile; it fails with the toast and closes its dialog. */
    static void uploadFails(Profile profile, Intent cropRequest, CropImageActivity crop) {
        // Clears earlier toasts, so the wait below matches only a toast from this attempt.
        ShadowToast.reset();
        // Hands Profile the crop activity's result code and intent against the original crop
        // request, as if the crop had just returned.
        shadowOf(profile).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> "Image upload failed. Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadAsksForStorageThenCropsCompressesAndStoresPicture() throws Exception {
        UserProfile me = register("Marc Dupont", "marc", "secret1", "Male");
        Profile profile = openProfile(me);
        assertEquals(View.GONE, profile.findViewById(R.id.badge).getVisibility());
        profile.findViewById(R.id.uploadImage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(asked.requestedPermissions));
        // Drains whatever the tap started, so the crop intent peeked after the grant is the right
        // one.
        shadowOf(profile).getNextStartedActivity();
        // a denial asks no more
        profile.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{-1});
        assertSame(asked, shadowOf(profile).getLastRequestedPermission());
        // the user allows it
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED and the -1 above is PERMISSION_DENIED; only the
        // granted result starts the crop.
        profile.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[]{0});
        // The crop request is peeked, not popped. next can still take it to build
        // CropImageActivity, and it is replayed to Profile later.
        Intent cropRequest = shadowOf(profile).peekNextStartedActivity();
        CropImageActivity crop = next(profile, CropImageActivity.class);
        // An 800 by 600 PNG is written to the cache dir and returned to the crop activity as the
        // picked image.
        File picked = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getData().getPath());
        // The crop result is square even though the picked image is 800 by 600.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        // an HTTP error on the upload, then a picture that can't be read, then a good one
        EditScreensTest.httpErrors(backend, true);
        uploadFails(profile, cropRequest, crop);
        EditScreensTest.httpErrors(backend, false);
        // The second failure comes from deleting the cropped file, so Profile cannot read it. Its
        // bytes are kept and written back for the good upload.
        File croppedFile = new File(shadowOf(crop).getResultIntent().getData().getPath());
        byte[] kept = java.nio.file.Files.readAllBytes(croppedFile.toPath());
        croppedFile.delete();
        uploadFails(profile, cropRequest, crop);
        java.nio.file.Files.write(croppedFile.toPath(), kept);
        shadowOf(profile).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        SessionManager session = new SessionManager(profile);
        // After a good upload, the session's profile image is a backend URL containing /files/,
        // which is then downloaded to check the image.
        waitFor(() -> session.getProfileImage().contains("/files/"));
        String img = session.getProfileImage();
        byte[] stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(img).build()).execute().body().bytes();
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The stored image is 300 by 300 whatever size the crop produced.
        assertEquals(asList(300, 300), asList(uploaded.getWidth(), uploaded.getHeight()));
        assertEquals(img, EditScreensTest.userDoc(me.getId()).get("img"));
        // The upload also adds a post of type dp carrying the image URL and the user's id.
        Task<QuerySnapshot> dp = FirebaseFirestore.getInstance().collection("posts").whereEqualTo("type", "dp").get();
        idle();
        Map<?, ?> post = dp.getResult().getDocuments().get(0).toObject(Map.class);
        // userID is compared as a double, the type the stored value reads back as in the raw Map.
        assertEquals(asList(img, (double) me.getId()), asList(post.get("imgURL"), post.get("userID")));
    }
}
