/*
 * Loads the picture named by the starting Intent at reduced size, hands it to CropImageView with
 * the requested aspect, and on save draws the chosen rectangle into a new bitmap of the output
 * size. The sampling factor found while loading links the two coordinate spaces: the view works in
 * decoded pixels, while Crop_Info is scaled back to the full picture. The result goes either into
 * the Intent or to the EXTRA_OUTPUT uri, with return-data winning when both are given.
 */
package com.quaviro.fangarden.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.quaviro.fangarden.ViewMain;
import com.quaviro.fangarden.common.R;
import com.quaviro.tools.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen. Started for a result with the picture's Uri as data and the extras
 * aspectX/aspectY (shape of the crop), outputX/outputY (size of the result), return-data and
 * EXTRA_OUTPUT/outputFormat. Save answers RESULT_OK with "Crop_Info" (the rectangle in the
 * picture's own pixels) and, with return-data, the cropped bitmap as "data"; otherwise the crop is
 * written to EXTRA_OUTPUT. Discard answers RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener
{
    /** Longest side the picture is decoded at for showing and cropping. */
    private static final int MAX_SIDE = 1280;

    private CropImageView mImageView;

    /**
     * The decoded copy that is shown and cropped; when it is null, onCreate finishes before the
     * view ever gets it.
     */
    private Bitmap mBitmap;

    /** Picture pixels per pixel of mBitmap. */
    private float mSample = 1f;

    /**
     * Full picture size from the bounds pass, used to clip Crop_Info.
     */
    private int mPictureWidth, mPictureHeight;

    /**
     * Requested result size; used only when both are positive, otherwise the result keeps the
     * crop's own size.
     */
    private int mOutputX, mOutputY;

    private boolean mReturnData;

    private Uri mSaveUri;

    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_crop_image);
        mImageView = (CropImageView) findViewById(R.id.image);
        View save = findViewById(R.id.save);
        View discard = findViewById(R.id.discard);
        save.setOnClickListener(this);
        discard.setOnClickListener(this);
        // Optional button backgrounds from shared params; a resource id of 0 keeps the layout's
        // own background.
        if (ViewMain.mParams != null)
        {
            if (ViewMain.mParams.getRes_crop_btn_ok() != 0)
            {
                save.setBackgroundResource(ViewMain.mParams.getRes_crop_btn_ok());
            }
            if (ViewMain.mParams.getRes_crop_btn_cancel() != 0)
            {
                discard.setBackgroundResource(ViewMain.mParams.getRes_crop_btn_cancel());
            }
        }

        Intent intent = getIntent();
        mOutputX = intent.getIntExtra("outputX", 0);
        mOutputY = intent.getIntExtra("outputY", 0);
        mReturnData = intent.getBooleanExtra("return-data", false);
        mSaveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String format = intent.getStringExtra("outputFormat");
        if (format != null)
        {
            // valueOf needs an exact enum name such as JPEG or PNG and throws
            // IllegalArgumentException for anything else.
            mOutputFormat = Bitmap.CompressFormat.valueOf(format);
        }
        mBitmap = loadBitmap(intent.getData());
        // Nothing to crop, so the caller sees a cancel at once.
        if (mBitmap == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Missing or non-positive aspect extras arrive as 0, and the view then falls back to 1:1.
        mImageView.setImage(mBitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
    }

    /**
     * Decodes the picture, halving it until its longest side is at most MAX_SIDE; null when it
     * can't be read.
     */
    private Bitmap loadBitmap(Uri uri)
    {
        if (uri == null)
        {
            return null;
        }
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass reads only the size and returns no bitmap.
            opts.inJustDecodeBounds = true;
            decode(uri, opts);
            // Data that isn't a readable image leaves the sizes non-positive.
            if (opts.outWidth <= 0 || opts.outHeight <= 0)
            {
                return null;
            }
            mPictureWidth = opts.outWidth;
            mPictureHeight = opts.outHeight;
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // Doubles the sample until the longest side fits, e.g. 4000 px: 4000 / 1 and 4000 / 2
            // are over 1280, 4000 / 4 = 1000 fits, so inSampleSize ends at 4.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE)
            {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(uri, opts);
            if (bitmap != null)
            {
                // Taken from the decoded width because the decoder may round, e.g. 4000 px decoded
                // to 1000 px gives 4.
                mSample = (float) mPictureWidth / bitmap.getWidth();
            }
            return bitmap;
        }
        catch (IOException e)
        {
            LogUtil.e("CropImage load: " + e.getMessage());
        }
        catch (OutOfMemoryError e)
        {
            // A picture too large even after sampling ends as null, which onCreate turns into a
            // cancel.
            LogUtil.e("CropImage load: OutOfMemoryError");
        }
        return null;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException
    {
        // Each pass opens a fresh stream because the first pass consumes the one it reads.
        InputStream in = getContentResolver().openInputStream(uri);
        try
        {
            return BitmapFactory.decodeStream(in, null, opts);
        }
        finally
        {
            in.close();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.save)
        {
            onSave();
        }
        else if (v.getId() == R.id.discard)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void onSave()
    {
        Rect crop = mImageView.getCropRect();
        // Scaling needs both sizes; e.g. outputX 200 with outputY 0 falls back to the crop's own
        // width and height.
        int width = mOutputX > 0 && mOutputY > 0 ? mOutputX : crop.width();
        int height = mOutputX > 0 && mOutputY > 0 ? mOutputY : crop.height();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Stretches the crop to fill the output exactly, with filtering for smoother resampling.
        new Canvas(out).drawBitmap(mBitmap, crop, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));

        Intent result = new Intent();
        // The caller gets the rectangle in the picture's own pixels, not in the decoded copy's.
        Rect info = new Rect(Math.round(crop.left * mSample), Math.round(crop.top * mSample),
                Math.round(crop.right * mSample), Math.round(crop.bottom * mSample));
        // Rounding after scaling can pass the picture's edge, e.g. right 1000 * 4.003 rounds to
        // 4003 on a 4000 px picture; intersect pulls it back inside.
        info.intersect(0, 0, mPictureWidth, mPictureHeight);
        result.putExtra("Crop_Info", info);
        // The bitmap in the Intent takes precedence; the file is written only when return-data is
        // off.
        if (mReturnData)
        {
            result.putExtra("data", out);
        }
        else if (mSaveUri != null)
        {
            try
            {
                OutputStream os = getContentResolver().openOutputStream(mSaveUri);
                try
                {
                    // Quality 90 applies to lossy formats; PNG ignores it.
                    out.compress(mOutputFormat, 90, os);
                }
                finally
                {
                    os.close();
                }
            }
            catch (IOException e)
            {
                LogUtil.e("CropImage save: " + e.getMessage());
                // A failed write reports a cancel, so the caller never gets RESULT_OK with a uri
                // that wasn't written.
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            result.setData(mSaveUri);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
