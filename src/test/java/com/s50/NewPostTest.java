/*
 * Exercises NewPost for text posts, photo posts and edits, starting from Main's timeline header or
 * a post's options sheet. cropPicked plays both sides of the image cropper. It answers the
 * cropper's gallery request with an 800x600 red PNG, then forwards the cropper's result to the
 * screen that asked for it, so NewPost and Profile get a cropped picture without a real gallery.
 * Posts are read back from Firestore through PostActionsTest, and the uploaded file is fetched
 * over HTTP from the backend to check its format.
 */
package com.s50;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydatec.utils.SessionManager;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.s50.activities.Main;
import com.s50.activities.NewPost;
import com.s50.model.UserProfile;
import com.s50.model.post.Post;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap compression produce real PNG and WEBP bytes, which the upload check
 * below reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPostTest extends AppTest {

    static View share(Activity screen) {
        // Idles first so the enabled state reflects the text just typed.
        idle();
        return screen.getWindow().getDecorView().findViewById(R.id.share);
    }

    /** Answers the cropper the screen opened with a picked 800x600 picture and hands its result back. */
    static void cropPicked(Activity screen) throws Exception {
        // The crop request is only peeked, so next can still take it while its intent is kept to
        // address the result later.
        Intent cropRequest = shadowOf(screen).peekNextStartedActivity();
        CropImageActivity crop = next(screen, CropImageActivity.class);
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(screen.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper must receive the picked file first; only then does it hold the result code
        // and intent that are passed back to the screen.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Uploads a profile picture through Profile, opened from the timeline header. */
    static void uploadPicture(Main main) throws Exception {
        main.findViewById(R.id.profileImage).performClick();
        com.s50.activities.Profile profile = next(main, com.s50.activities.Profile.class);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.uploadImage).performClick();
        cropPicked(profile);
        String before = new com.cydatec.utils.SessionManager(main).getProfileImage();
        // The wait ends when the session's profile image changes, meaning the new picture was
        // saved; before must not be null for this comparison.
        waitFor(() -> !before.equals(new com.cydatec.utils.SessionManager(main).getProfileImage()));
        profile.finish();
    }

    @Test
    public void textAndPhotoPostsFromTheTimelineHeader() throws Exception {
        UserProfile a = register("Adam Doe", "adam", "secret1", "Male");
        Main main = signIn(a, "secret1", "tokA");
        uploadPicture(main);

        // text: Share only while there is text
        main.findViewById(R.id.postText).performClick();
        NewPost post = next(main, NewPost.class);
        // the action bar's Up arrow goes back to Main
        shadowOf(post).clickMenuItem(android.R.id.home);
        assertTrue(post.isFinishing());
        main = next(post, Main.class);
        main.findViewById(R.id.postText).performClick();
        post = next(main, NewPost.class);
        EditText text = post.findViewById(R.id.post);
        // Share starts disabled, turns on with text and turns off again when the text is cleared.
        assertFalse(share(post).isEnabled());
        text.setText("Hello world");
        assertTrue(share(post).isEnabled());
        text.setText("");
        assertFalse(share(post).isEnabled());
        text.setText("Hello world");
        share(post).performClick();
        idle();
        Post written = PostActionsTest.find("Hello world");
        assertEquals("text", written.getType());
        assertEquals(a.getId(), written.getUserID());
        assertEquals("", written.getImgURL());
        assertTrue(post.isFinishing());
        main = next(post, Main.class);

        // photo: cropped, compressed, uploaded, posted with the uploaded URL
        main.findViewById(R.id.photo).performClick();
        NewPost photo = next(main, NewPost.class);
        cropPicked(photo);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.ImgSection).getVisibility());
        ((EditText) photo.findViewById(R.id.post)).setText("My photo");
        // a server error on the upload: the dialog goes, a toast says so and Share can be tapped again
        EditScreensTest.httpErrors(backend, true);
        share(photo).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Some error occurred...", ShadowToast.getTextOfLatestToast());
        EditScreensTest.httpErrors(backend, false);
        share(photo).performClick();
        waitFor(photo::isFinishing);
        main = next(photo, Main.class);
        String url = PostActionsTest.find("My photo").getImgURL();
        // The post keeps the URL the backend gave for the uploaded file.
        assertTrue(url, url.startsWith(backend.getUrl() + "files/"));
        byte[] uploaded;
        try (InputStream in = new URL(url).openStream()) {
            uploaded = in.readAllBytes();
        }
        // the cropper writes a JPEG; the compressed upload is a WEBP
        assertEquals("WEBP", new String(uploaded, 8, 4, StandardCharsets.US_ASCII));
        // the timeline row shows the uploaded picture
        ImageView shown = TimelineTest.rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img);
        // The timeline's first row shows the new post, and its image view gets a drawable once the
        // uploaded picture loads.
        waitFor(() -> shown.getDrawable() != null);
    }

    @Test
    public void editFromTheOptionsSheetUpdatesAndRecordsTheChange() throws Exception {
        UserProfile a = register("Adam Doe", "adam", "secret1", "Male");
        signIn(a, "secret1", "tokA");
        Main main = TimelineTest.post("First version");
        long id = PostActionsTest.id("First version");
        TimelineTest.rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.options).performClick();
        main.findViewById(R.id.editPost).performClick();
        NewPost edit = next(main, NewPost.class);
        EditText text = edit.findViewById(R.id.post);
        assertEquals("First version", text.getText().toString());
        // When editing, Share is enabled only while the text differs from the original and is not
        // empty.
        assertFalse(share(edit).isEnabled());
        text.setText("Second version");
        assertTrue(share(edit).isEnabled());
        text.setText("First version");
        assertFalse(share(edit).isEnabled());
        text.setText("");
        assertFalse(share(edit).isEnabled());
        text.setText("Second version");
        share(edit).performClick();
        idle();
        assertTrue(edit.isFinishing());
        // The edit keeps the post's id and adds one record with old and new content under its
        // modifications collection.
        assertEquals(id, PostActionsTest.id("Second version"));
        QuerySnapshot modifications = PostActionsTest.all(FirebaseFirestore.getInstance().collection("posts").document(String.valueOf(id)).collection("modifications"));
        assertEquals(1, modifications.size());
        Map<?, ?> record = modifications.getDocuments().get(0).toObject(Map.class);
        assertEquals("First version", record.get("originalContent"));
        assertEquals("Second version", record.get("newContent"));

        // the post deleted meanwhile: the dialog goes and a toast says so
        TimelineTest.rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.options).performClick();
        main.findViewById(R.id.editPost).performClick();
        NewPost again = next(main, NewPost.class);
        // The post is deleted while the editor is open, so saving the edit fails.
        FirebaseFirestore.getInstance().collection("posts").document(String.valueOf(id)).delete();
        ((EditText) again.findViewById(R.id.post)).setText("Third version");
        share(again).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Some error occurred...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLargeUserIdGivesAPositivePostId() {
        // A session saved directly, with a seven-digit user id, lets NewPost post without logging
        // in; the post id must still come out positive.
        new SessionManager(RuntimeEnvironment.getApplication()).saveUserSession(6000000, "Big", "big", "img", "status", "Male", "token", 0);
        NewPost post = launch(NewPost.class);
        ((EditText) post.findViewById(R.id.post)).setText("Hello");
        share(post).performClick();
        idle();
        assertTrue(PostActionsTest.id("Hello") > 0);
    }
}
