/*
 * Exercises the My Photos flow under Robolectric: My Profile's photo opens My Photos, Add Photo
 * opens the picker screen, and the gallery request is answered with a PNG that the test writes.
 * The upload follows, and My Photos reloads on return. Native graphics mode together with the
 * DecodingMedia shadow makes the picked file decode to its real pixels, so the resize can be
 * checked in pixels. The second test covers a cancelled pick, an unreachable backend and an
 * offline device.
 */
package com.pp.rajputmatrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pp.rajputmatrimony.utilities.Config;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** My Profile's photo -> My Photos -> Add Photo -> pick, upload -> the photo shows on return. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = MyPhotosTest.DecodingMedia.class)
public class MyPhotosTest extends BackendTest {

    /** Robolectric's MediaStore.Images.Media.getBitmap returns a blank 100x100 bitmap; a device decodes the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Opens My Photos the way My Profile does (its photo). */
    private ActivityController<MyProfilePhotosActivity> openMyPhotos() throws Exception {
        signIn(registerMember("Vikram Singh", "Male", "9876500011", "photos@example.com"));
        MyProfileDetailsActivity details = Robolectric.buildActivity(MyProfileDetailsActivity.class).setup().get();
        // The tap is delayed until the profile load task has finished.
        waitUntil(() -> details.profileTask.getStatus() == AsyncTask.Status.FINISHED);
        details.profilePhoto.performClick();
        // The controller is returned, not the activity, so tests can later drive My Photos through
        // pause, stop, restart and resume.
        return Robolectric.buildActivity(MyProfilePhotosActivity.class, shadowOf(details).getNextStartedActivity()).setup();
    }

    /** Taps "Add Photo" on My Photos and builds the screen it starts. */
    private static AddProfilePhotosActivity openAddPhoto(MyProfilePhotosActivity photos) {
        photos.addPhotoButton.performClick();
        Intent intent = shadowOf(photos).getNextStartedActivity();
        assertEquals(AddProfilePhotosActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddProfilePhotosActivity.class, intent).setup().get();
    }

    /** Taps the gallery icon and answers its ACTION_GET_CONTENT request with an image file the test writes. */
    private static void pickImage(AddProfilePhotosActivity add, int resultCode, int width, int height) throws Exception {
        add.changePhotoView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // The image is written to the app's cache directory, which the activity under test can
        // read back through the Uri.
        File file = new File(add.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is delivered with the given result code. Even a RESULT_CANCELED answer
        // carries the file Uri, so the test proves that a cancelled pick is ignored.
        shadowOf(add).receiveResult(request.intent, resultCode, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void pickedImageIsResizedUploadedAndShownOnReturn() throws Exception {
        ActivityController<MyProfilePhotosActivity> controller = openMyPhotos();
        MyProfilePhotosActivity photos = controller.get();
        // A freshly registered member has no photos, so the empty-state text shows and the photo
        // list is empty.
        waitUntil(() -> photos.noPhotosText.getVisibility() == View.VISIBLE);
        assertEquals(0, photos.photosLayout.getChildCount());

        AddProfilePhotosActivity add = openAddPhoto(photos);
        // My Photos is paused and stopped as it would be under Add Photo, so that
        // restart().resume() later triggers its reload.
        controller.pause().stop();
        assertEquals(View.GONE, add.uploadButton.getVisibility());
        pickImage(add, Activity.RESULT_OK, 1000, 500);
        assertEquals(View.VISIBLE, add.uploadButton.getVisibility());
        // The upload name is digits followed by ".jpg", even though a PNG was picked.
        assertTrue(add.imageName.matches("\\d+\\.jpg"));
        add.uploadButton.performClick();
        waitUntil(add::isFinishing);
        assertEquals("New Photo successfully added", ShadowToast.getTextOfLatestToast());

        // Back on My Photos the list reloads and shows the uploaded JPEG, resized to 800 px.
        controller.restart().resume();
        waitUntil(() -> photos.photosLayout.getChildCount() == 1
                && ((ImageView) photos.photosLayout.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, photos.noPhotosText.getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) photos.photosLayout.getChildAt(0)).getDrawable()).getBitmap();
        // The 1000 x 500 pick is scaled to a width of 800 with the aspect kept: 500 × 800 / 1000 =
        // 400.
        assertEquals(800, shown.getWidth());
        assertEquals(400, shown.getHeight());
        JSONArray stored = api("action=get_member_profile_photos&member_id=" + photos.photosMemberId())
                .getJSONArray("data");
        assertEquals(1, stored.length());
        // Each image view is tagged with Config.media_url followed by the stored file name.
        assertEquals(Config.media_url + stored.getJSONObject(0).getString("profile_photo"),
                photos.photosLayout.getChildAt(0).getTag());
    }

    @Test
    public void uploadNeedsAPickedImageAConnectionAndAnAnswer() throws Exception {
        ActivityController<MyProfilePhotosActivity> controller = openMyPhotos();
        AddProfilePhotosActivity add = openAddPhoto(controller.get());

        // Nothing picked (or the pick cancelled): no upload button, and a tap on it sends nothing.
        pickImage(add, Activity.RESULT_CANCELED, 40, 30);
        assertEquals(View.GONE, add.uploadButton.getVisibility());
        add.uploadButton.performClick();
        // A null uploadTask proves that tapping the hidden button started no upload.
        assertNull(add.uploadTask);

        pickImage(add, Activity.RESULT_OK, 40, 30);
        // Nothing listens on loopback port 1, so the upload fails. The screen toasts and stays
        // open instead of finishing.
        Config.setBackendUrl("http://127.0.0.1:1/");
        add.uploadButton.performClick();
        waitUntil(() -> add.uploadTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("No response from server, Please check your interent connection", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        setOnline(false);
        add.uploadButton.performClick();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // My Photos can't load without a connection and closes.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }
}
