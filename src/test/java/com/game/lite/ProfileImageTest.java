/*
 * Tests choosing, previewing and uploading a profile image. A content provider registered as
 * "media" plays the device's media store, returning one PNG file for every query. The SDK first
 * asks for storage permission; once granted it offers camera, gallery or cancel, starts the chosen
 * activity, shows a preview with a scaled-down image and uploads it on confirmation, reporting the
 * image URL, or an error when the token is refused.
 */
package com.game.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.game.lite.components.GameConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileImageTest extends SdkHarness {
    /**
     * Static because Robolectric creates the provider instance itself, so the test can't hand the
     * path to it.
     */
    static String imagePath;

    /** The device's media store: every row is the one image file. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Every URI, whatever the selection, gets a single row whose DATA column is the test
         * image's path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{imagePath});
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // An insert returns a URI ending in "7", under the URI it was given.
            return Uri.withAppendedPath(uri, "7");
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Checks the preview dialog's title and that its image is a scaled-down bitmap 112 pixels
     * wide, taken from the 1800 by 1200 source.
     */
    private AlertDialog previewShowsSampledImage() {
        AlertDialog preview = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(preview).getTitle().toString());
        ImageView image = preview.findViewById(R.id.imv_preview_image);
        assertEquals(112, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        return preview;
    }

    @Test
    public void chooseProfileImageUploadsThePreviewedImage() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imagePath = file.getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        init("demo-app-key");
        guestLogin();
        ShadowActivity shadowActivity = shadowOf(activity);

        AlertDialog loading = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        GameSDK.getInstance().chooseProfileImage();
        // Without permissions, only READ_EXTERNAL_STORAGE is asked for, and no chooser opens: the
        // latest dialog is still the one from before.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GameSDK.getInstance().chooseProfileImage();
        ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"Take photo", "Choose from Gallery", "Cancel"}, chooser.getItems());
        // Item 1 is the gallery, started with request code 11.
        chooser.clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(11, pick.requestCode);
        // The SDK resolves this URI through the provider to the test file's path.
        GameSDK.getInstance().onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        previewShowsSampledImage().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener's second entry, after the login, is the upload.
        waitFor(() -> calls.size() == 2);
        String token = GameConfigManager.getInstance().getAccessToken();
        assertEquals("upload " + portal.getAccount(token).avatarUrl, calls.get(1));
        // The server stored the image bytes.
        assertTrue(portal.getAccount(token).avatar.length > 0);
        waitFor(() -> "Profile image uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        GameSDK.getInstance().chooseProfileImage();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 is the camera, started with request code 10.
        assertEquals(10, shadowActivity.getNextStartedActivityForResult().requestCode);
        // The camera result comes with no intent, yet a preview is still shown.
        GameSDK.getInstance().onActivityResult(10, Activity.RESULT_OK, null);
        // The token is replaced before confirming, so the upload is refused with error 10003.
        GameConfigManager.getInstance().setAccessToken("token-the-server-never-issued");
        previewShowsSampledImage().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> calls.size() == 3);
        assertEquals("error 10003 Invalid token", calls.get(2));
    }
}
