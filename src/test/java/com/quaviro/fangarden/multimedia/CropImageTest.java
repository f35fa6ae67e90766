/*
 * Drives the crop screen end to end under Robolectric. A helper builds the crop intent for a
 * generated picture, and CropImage is then started from the intent the host's shadow recorded. The
 * screen is touched and its buttons clicked, and the result it finishes with is read back.
 * startCrop needs a host activity that already exists, because the helper starts the crop through
 * it. The two tests cover a dragged square, and a save with no drag that also writes a file,
 * followed by a discard that cancels.
 */
package com.quaviro.fangarden.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.cropimage.CropImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The crop screen as CapturePhotoHelper starts it and CapturePhotoFragment reads its answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest
{
    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards, so picture
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** A 2000x1000 picture: too big to show whole, so the crop screen decodes it at half size. */
    private Uri picture() throws Exception
    {
        // newFile refuses a name that already exists, so this helper can run only once per test;
        // the second test reuses the Uri instead.
        File file = mFolder.newFile("pic.jpg");
        // Only the dimensions matter here: the crop reads the file back as 2000 by 1000.
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // A file Uri; the first test compares getPicPath with this Uri's path.
        return Uri.fromFile(file);
    }

    /** Starts the crop as the helper does and returns the crop screen it opened. */
    private static CropImage startCrop(CapturePhotoHelper helper, Activity host, Uri picture)
    {
        // The 12 is the request code, checked against the recorded start on the next lines.
        assertTrue(helper.cropImageUri(12, picture));
        // The activity is not launched; the shadow only queues the intent and request code. This
        // call removes them from the queue, so a second startCrop in the same test reads its own
        // start.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(12, started.requestCode);
        // setup() runs create, start, postCreate, resume and visible, so the crop view and its
        // buttons exist.
        return Robolectric.buildActivity(CropImage.class, started.intent).setup().get();
    }

    @Test
    public void savedSquareReturnsTheRectangleInPicturePixelsAndTheBitmap() throws Exception
    {
        // A plain Activity is enough as host, since the helper only uses it to start the crop for
        // a result.
        Activity host = Robolectric.setupActivity(Activity.class);
        CapturePhotoHelper helper = new CapturePhotoHelper(host, 2, null);
        Uri picture = picture();
        CropImage crop = startCrop(helper, host, picture);

        // The largest centred square; a drag to the right stops at the picture's edge.
        View view = crop.findViewById(R.id.image);
        // A 500 by 250 frame is a quarter of the picture's size, so one view pixel is four picture
        // pixels. The initial centred square, picture x 500 to 1500, sits at view x 125 to 375.
        view.measure(500, 250);
        view.layout(0, 0, 500, 250);
        long t = SystemClock.uptimeMillis();
        // The press at x 250 falls in the middle of that square, and the resulting rectangle keeps
        // its size, so the gesture moves the square.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        // A 200-pixel move would put the square at 325 to 575. The view ends at 500, so the square
        // stops at 250 to 500, which times 4 gives picture x 1000 to 2000.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 450, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 450, 100, 0));
        crop.findViewById(R.id.save).performClick();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent data = shadowOf(crop).getResultIntent();
        // Crop_Info is in the original picture's pixels, not in the on-screen or decoded scale.
        assertEquals(new Rect(1000, 0, 2000, 1000), data.getParcelableExtra("Crop_Info"));
        Bitmap bmp = data.getParcelableExtra("data");
        // The returned bitmap is a 90 dp square converted to pixels with round-half-up, for
        // example 90 pixels at density 1.
        int side = (int) (90 * host.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(side, bmp.getWidth());
        assertEquals(side, bmp.getHeight());
        // The upload then sends the picture itself with that rectangle.
        helper.setPathToNew();
        assertEquals(picture.getPath(), helper.getPicPath());
    }

    @Test
    public void savedAvatarIsWrittenToTheHelpersFileAndDiscardCancels() throws Exception
    {
        Activity host = Robolectric.setupActivity(Activity.class);
        CapturePhotoHelper helper = new CapturePhotoHelper(host, 1, null);
        Uri picture = picture();
        CropImage crop = startCrop(helper, host, picture);
        // Saving with no drag keeps the initial square. For 2000 by 1000 that is x 500 to 1500
        // over the full height.
        crop.findViewById(R.id.save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(new Rect(500, 0, 1500, 1000), shadowOf(crop).getResultIntent().getParcelableExtra("Crop_Info"));
        // For the helper built with 1, getPicPath then names a written file of 320 by 320,
        // although the square covers 1000 source pixels. The helper built with 2 above stays on
        // the source picture instead.
        helper.setPathToNew();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, so no pixels are decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(helper.getPicPath(), opts);
        assertEquals(320, opts.outWidth);
        assertEquals(320, opts.outHeight);

        // The same Uri is reused, and startCrop already removed the earlier recorded start, so
        // this reads the new one.
        CropImage again = startCrop(helper, host, picture);
        again.findViewById(R.id.discard).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
