/*
 * Robolectric tests for the Photo plugin and for QKUtils.findUriByImage. getPicture starts
 * CameraActivity for a result; the test builds CameraActivity from that intent, picks a dialog
 * item, and feeds it capture, crop or gallery results. returnResult then hands CameraActivity's
 * result back so the plugin answers. Before each test the SD card is marked mounted and
 * MediaScanner is registered under MediaStore.AUTHORITY. This lets scans resolve and lets the
 * images query return latestImage. The image helper writes PNGs with random pixels into data, so
 * file size grows with the dimensions.
 */
package thinker.cordova.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import thinker.cordova.plugins.photo.CameraActivity;
import thinker.cordova.plugins.photo.LoadImage;
import thinker.cordova.plugins.photo.QKUtils;
import thinker.eapp.AppTest;
import thinker.eapp.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppTest {
    /**
     * The folder QKUtils saves into; the capture output and the saved crop must both sit directly
     * inside it.
     */
    private static final File SD_FOLDER = new File(QKUtils.SAVE_FILE_PATH_DIRECTORY);
    private Activity activity;
    private IntentForResult request;
    private final Answer answer = new Answer();

    /**
     * The device's media provider: Android asks it to scan a camera intent's file:// output, and its
     * images table holds latestImage, if set.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the tests share one value;
         * mountSdCard resets it to null before each test.
         */
        static String latestImage;

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor images = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // When latestImage is null the cursor is empty, so the latest-image fallback finds
            // nothing.
            if (latestImage != null) {
                images.addRow(new Object[] {1, latestImage});
            }
            return images;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void mountSdCard() {
        // Every test starts with storage mounted; the no-SD-card case unmounts it itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MediaScanner.latestImage = null;
    }

    private CameraActivity openCamera() throws Exception {
        activity = launch();
        // Both requested sizes are 300, which the crop step then scales to fit the screen.
        plugin(activity, "Photo").execute("getPicture", new JSONArray("[\"300\",\"300\"]"), answer);
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
    }

    private static void chooseTakePicture() {
        choose(0);
    }

    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The items are checked before clicking, so index 0 takes a picture and index 1 opens the
        // gallery, as the tests assume.
        assertArrayEquals(app().getResources().getStringArray(R.array.insert_picture), shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(item);
        // Idling the main looper runs the click's work, so the started intent can be read
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void returnResult(CameraActivity camera) {
        assertTrue(camera.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void takeCropAndSavePicture() throws Exception {
        CameraActivity camera = openCamera();
        chooseTakePicture();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes directly into the SD folder, not into a subfolder.
        assertEquals(SD_FOLDER, new File(output.getPath()).getParentFile());

        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop works on the same file the camera wrote.
        assertEquals(output, crop.getData());
        // 300 is over 3/4 of Robolectric's 320 px wide portrait screen.
        assertEquals(240, crop.getIntExtra("outputX", 0));
        assertEquals(240, crop.getIntExtra("outputY", 0));

        Bitmap cropped = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        View ok = camera.findViewById(R.id.queding);
        // The confirm button is visible once a crop result has come back.
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Where no file can be made, nothing is answered and the screen stays to try again.
        File away = new File(SD_FOLDER.getPath() + ".away");
        // Replacing the folder with a plain file of the same name makes the save fail; the rename
        // back below restores it.
        assertTrue(SD_FOLDER.renameTo(away) && SD_FOLDER.createNewFile());
        ok.performClick();
        assertEquals(app().getString(R.string.str_no_directory_wenjian), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        // Both steps must succeed, or later tests would find a file where the folder should be.
        assertTrue(SD_FOLDER.delete() && away.renameTo(SD_FOLDER));
        ok.performClick();
        returnResult(camera);

        assertTrue(answer.ok());
        File saved = new File(answer.text());
        assertEquals(SD_FOLDER, saved.getParentFile());
        // The first four bytes are the start of the PNG signature, so the saved crop is a PNG.
        byte[] png = Files.readAllBytes(saved.toPath());
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void cancelAnswersNoPathAndNoSdCardStartsNothing() throws Exception {
        CameraActivity camera = openCamera();
        // Item 1 opens the picker on external images instead of the camera.
        choose(1);
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        camera.findViewById(R.id.quxiao).performClick();
        returnResult(camera);
        assertTrue(answer.ok());
        // Cancel answers success with a null path rather than an error.
        assertNull(answer.text());

        // Left without a result intent, as when the camera screen is gone.
        Answer left = new Answer();
        plugin(activity, "Photo").execute("getPicture", new JSONArray("[\"300\",\"300\"]"), left);
        // A RESULT_CANCELED with null data makes the plugin answer an error instead of an empty
        // success.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(left.ok());

        // With storage unmounted, taking a picture shows the str_no_sdcard toast and starts no
        // capture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        chooseTakePicture();
        assertEquals(app().getString(R.string.str_no_sdcard), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
    }

    @Test
    public void findUriByImageReadsSmallAndCompressesLarge() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        File small = image(40, 30);
        // A small file is returned byte for byte and decoded as it is, without compression.
        LoadImage read = QKUtils.findUriByImage(context, Uri.fromFile(small), null, null);
        assertArrayEquals(Files.readAllBytes(small.toPath()), read.getImageByte());
        assertEquals(40, read.getBitmap().getWidth());

        File large = image(800, 600);
        // The test requires the 800x600 file to exceed 200 KB before it expects compression;
        // random pixels keep the PNG that large.
        assertTrue(large.length() > 200 * 1024);
        LoadImage[] compressed = new LoadImage[1];
        // isCompress is already true on the returned object, while the compressed image arrives
        // later through the listener, so the test waits for it.
        assertTrue(QKUtils.findUriByImage(context, Uri.fromFile(large), null, image -> compressed[0] = image).isCompress());
        waitFor(() -> compressed[0] != null);
        // 800x600 comes back as 640x480, the same 4:3 shape scaled by 0.8.
        assertEquals(640, compressed[0].getBitmap().getWidth());
        assertEquals(480, compressed[0].getBitmap().getHeight());

        // A content stream that cannot tell its size ahead is read whole.
        Uri stream = Uri.parse("content://photos/1");
        byte[] bytes = Files.readAllBytes(small.toPath());
        // Making available() return 0 hides the stream's length, so the reader has to keep reading
        // until end of stream.
        shadowOf(context.getContentResolver()).registerInputStream(stream, new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int available() {
                return 0;
            }
        });
        assertArrayEquals(bytes, QKUtils.findUriByImage(context, stream, null, null).getImageByte());
    }

    @Test
    public void findUriByImageFallsBackToTheLatestImage() throws Exception {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        File latest = image(40, 30);
        MediaScanner.latestImage = latest.getPath();
        // With a null uri, findUriByImage falls back to the image path that the media query
        // returns.
        assertArrayEquals(Files.readAllBytes(latest.toPath()), QKUtils.findUriByImage(context, null, null, null).getImageByte());
        // gone.png is never written, so this file uri cannot be read and also falls back to the
        // latest image.
        Uri gone = Uri.fromFile(data.resolve("gone.png").toFile());
        assertEquals(40, QKUtils.findUriByImage(context, gone, null, null).getBitmap().getWidth());
        assertTrue(latest.delete());
        // Once the latest image is deleted, both the null uri and the missing file return null.
        assertNull(QKUtils.findUriByImage(context, null, null, null));
        assertNull(QKUtils.findUriByImage(context, gone, null, null));
    }

    private File image(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Each pixel gets a random int, which keeps the PNG from compressing well.
        image.setRGB(0, 0, width, height, new Random().ints(width * height).toArray(), 0, width);
        File file = data.resolve(width + "x" + height + ".png").toFile();
        ImageIO.write(image, "png", file);
        return file;
    }
}
