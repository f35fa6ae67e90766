/*
 * Exercises three image and file helpers on the JVM with files in a per-test temporary folder:
 * DiskLruCacheOld storing, reopening, evicting and clearing, ImageCacheUtils choosing a sample
 * size and scaling a crop rect for an upload, and ImageResizer decoding at a requested size.
 */
package com.quaviro.tools.imagecache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.nio.file.Files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Download cache (audio), upload resize of a photo post, and sampled decoding of a captured photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageFilesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** DownloadCache: a stored file is found again, also after reopening; the oldest goes when over size. */
    @Test
    public void downloadCacheKeepsFilesWithinSize() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(tmp.getRoot(), "file");
        // A limit of 10, in the same units as the byte arrays below, so one 4-byte and two 5-byte
        // entries cannot all fit.
        DiskLruCacheOld cache = DiskLruCacheOld.openCache(ctx, dir, 10);
        cache.put("save_http://a/1.mp3", new byte[] { 1, 2, 3, 4 });
        assertTrue(cache.containsKey("save_http://a/1.mp3"));
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, Files.readAllBytes(new File(cache.getFilePath("save_http://a/1.mp3")).toPath()));
        // The save_ prefix is part of the key, so the bare URL is a different, absent key.
        assertNull(cache.getFilePath("http://a/1.mp3"));

        // Reopening the same directory must find the entry from disk, not from the old object's
        // memory.
        cache = DiskLruCacheOld.openCache(ctx, dir, 10);
        assertTrue(cache.containsKey("save_http://a/1.mp3"));
        cache.put("http://a/2.mp3", new byte[5]);
        cache.put("http://a/3.mp3", new byte[5]);
        // 4 + 5 + 5 = 14 exceeds 10, so the oldest entry, the 4-byte one, goes and 10 remain.
        assertFalse(cache.containsKey("save_http://a/1.mp3"));
        assertTrue(cache.containsKey("http://a/3.mp3"));

        cache.clearCache(false);
        assertFalse(cache.containsKey("http://a/3.mp3"));
    }

    /** UploadMsgHelper: a big photo is sampled into the new file and the crop rect follows it; a small one is sent as it is. */
    @Test
    public void uploadResize() throws Exception
    {
        String big = writePng(2000, 1000);
        String dst = new File(tmp.getRoot(), "up.jpg").getPath();
        ImageCacheUtils.ResizeParams params = ImageCacheUtils.resizeImageSize(big, dst);
        assertTrue(params.hasNew);
        assertEquals(dst, params.path);
        // A 2000x1000 photo is sampled by 2 into 1000x500.
        assertEquals(2, params.sampleSize);
        // The crop rect is divided by the sample size: (200,100,1000,900) / 2 = (100,50,500,450).
        assertEquals(new Rect(100, 50, 500, 450), params.resizeRect(new Rect(200, 100, 1000, 900)));
        // Without a crop rect the whole sampled image, 1000x500, is used.
        assertEquals(new Rect(0, 0, 1000, 500), params.resizeRect(null));

        String small = writePng(640, 480);
        params = ImageCacheUtils.resizeImageSize(small, dst + "2");
        // hasNew is false and the path is the source itself: no file is written for a 640x480
        // photo.
        assertFalse(params.hasNew);
        assertEquals(small, params.path);
    }

    /** CapturePhotoHelper: (160,160) samples down, (0,0) means full size. */
    @Test
    public void sampledDecode() throws Exception
    {
        String path = writePng(800, 600);
        Bitmap thumb = ImageResizer.decodeSampledBitmapFromFile(path, 160, 160);
        // Asking for 160x160 from 800x600 gives width 400, a sample size of 2, not an exact fit.
        assertEquals(400, thumb.getWidth());
        Bitmap full = ImageResizer.decodeSampledBitmapFromFile(path, 0, 0);
        assertEquals(800, full.getWidth());
        assertNotEquals(full.getHeight(), thumb.getHeight());
    }

    private String writePng(int w, int h) throws Exception
    {
        File f = tmp.newFile();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }
}
