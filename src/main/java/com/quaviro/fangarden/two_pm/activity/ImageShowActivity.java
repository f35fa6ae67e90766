/*
 * Shows one image full screen from a URL in the launching intent and, when the caller allows it,
 * offers saving it and previewing it as wallpaper. initialize loads the image through
 * FileController and hides the loading view at once if loadImage returns true, or later through
 * onBitmapSet. A save goes to FileController; processTaskFinish then toasts the outcome and asks
 * the media scanner to index the saved file. The wallpaper action crops the locally cached copy
 * into a file from SaveUtils, then opens WallPaperActivity with that file once the crop returns
 * RESULT_OK.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.cropimage.CropImage;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.view.ResizeImageView;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.imagecache.ImageCacheUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.io.File;

public class ImageShowActivity extends BaseActivity implements ResizeImageView.BitmapListener
{
    /**
     * Intent extra key for the image URL, which is read in initialize and kept in mUrl.
     */
    public static final String IMAGE_URL = "image_url";

    /**
     * Intent extra key for a boolean: false hides the save and wallpaper bar, and a missing extra
     * counts as true.
     */
    public static final String IMAGE_TYPE = "image_type";

    /**
     * Set while a save is pending, so repeated taps on the save button start only one save;
     * processTaskFinish clears it on success and failure alike.
     */
    private boolean mInSaving = false;

    private String mUrl;

    private ResizeImageView mImageView;

    /**
     * Crop output file, kept across the crop activity so that onActivityResult can pass its path
     * to WallPaperActivity.
     */
    private File mWallFile;

    @Override
    protected void initialize(Bundle savedInstanceState_)
    {
        setContentView(R.layout.act_image_show);
        mImageView = (ResizeImageView) findViewById(R.id.iv_image_show);
        mImageView.setBitmapListener(this);
        // Looked up here only when the base class has not already set it.
        if (null == mLoadingView)
        {
            mLoadingView = findViewById(R.id.rl_loading);
        }
        Intent intent = getIntent();
        if (null != intent)
        {
            String url = intent.getStringExtra(IMAGE_URL);
            mUrl = url;
            LogUtil.i("ImageShowActivity:" + url);
            FileController.getInstance().clearMemCache();
            // A true result is taken to mean the image is already showing, so the loading view is
            // hidden now; otherwise onBitmapSet hides it when the bitmap arrives.
            if (FileController.getInstance().loadImage(mImageView, url, 0, false))
            {
                ctrlLoadingView(false);
            }
            // Tapping the image itself closes the viewer.
            ViewUtils.setClickListener(findViewById(R.id.iv_image_show), this);
            boolean showBtn = intent.getBooleanExtra(IMAGE_TYPE, true);
            if (showBtn)
            {
                ViewUtils.setClickListener(findViewById(R.id.iv_image_save), this);
                ViewUtils.setClickListener(findViewById(R.id.iv_image_wallpaper_watch), this);
            }
            else
            {
                ViewUtils.setViewState(findViewById(R.id.ll_image_wallpaper_bar), View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (null != v)
        {
            switch (v.getId())
            {
                case R.id.iv_image_show:
                    finish();
                    break;
                case R.id.iv_image_save:
                    // Save and wallpaper both need the bitmap in the view; until it arrives the
                    // user only gets a still-downloading toast.
                    if (mImageView.isBitmapNotExists())
                    {
                        StarApp.getMyApplication().showWarnToast(getString(R.string.pic_downloading));
                        break;
                    }
                    if (!ImageCacheUtils.sdCardValid())
                    {
                        StarApp.getMyApplication().showWarnToast(getString(R.string.no_sdcard));
                        break;
                    }
                    if (!mInSaving)
                    {
                        mInSaving = true;
                        FileController.getInstance().saveImage(mUrl, mListener);
                    }
                    break;
                case R.id.iv_image_wallpaper_watch:
                    if (mImageView.isBitmapNotExists())
                    {
                        StarApp.getMyApplication().showWarnToast(getString(R.string.pic_downloading));
                        break;
                    }
                    displayWallpaper();
                    break;
                default:
                    break;
            }
        }
    }

    // 裁剪当前图片，用于壁纸预览
    private void displayWallpaper()
    {
        // The crop reads the locally cached copy of the image, so nothing happens while no file
        // exists for mUrl.
        String path = FileController.getInstance().getImagePath(mUrl);
        LogUtil.i("path:" + path);
        if (!Utils.isEmpty(path) && Utils.isExist(path))
        {
            File file = SaveUtils.createWallPaperPath(mUrl);
            if (null != file)
            {
                mWallFile = file;
                Uri uri = Uri.fromFile(mWallFile);
                Intent intent = new Intent();
                intent.setClass(this, CropImage.class);
                intent.setData(Uri.fromFile(new File(path)));
                intent.putExtra("crop", "true");
                // Aspect and output are both twice the screen width by the screen height, e.g. a
                // 720x1280 screen asks for a 1440x1280 crop.
                intent.putExtra("aspectX", Utils.getScreenWidth() * 2);
                intent.putExtra("aspectY", Utils.getScreenHeight());
                intent.putExtra("outputX", Utils.getScreenWidth() * 2);
                intent.putExtra("outputY", Utils.getScreenHeight());
                // With return-data false, the cropper is asked to write its result to the
                // EXTRA_OUTPUT uri, mWallFile, instead of returning a bitmap in the result intent.
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", false);
                // Request code 30 is matched again in onActivityResult.
                startActivityForResult(intent, 30);
            }
        }
    }

    /**
     * Opens the viewer; show false hides the save and wallpaper buttons.
     */
    public static void showImage(Context context_, String url_, boolean show)
    {
        LogUtil.i("showImage 0:" + url_);
        Intent intent = new Intent(context_, ImageShowActivity.class);
        intent.putExtra(IMAGE_URL, url_);
        intent.putExtra(IMAGE_TYPE, show);
        context_.startActivity(intent);
    }

    /**
     * Same as the three-argument form with show fixed to true.
     */
    public static void showImage(Context context_, String url_)
    {
        LogUtil.i("showImage 1:" + url_);
        Intent intent = new Intent(context_, ImageShowActivity.class);
        intent.putExtra(IMAGE_URL, url_);
        intent.putExtra(IMAGE_TYPE, true);
        context_.startActivity(intent);
    }

    @Override
    protected void processTaskFinish(int what, int arg2, Object obj_)
    {
        // what 0 with a non-null object counts as a successful save, and obj_ must then be the
        // saved file's path as a String.
        if (0 == what && null != obj_)
        {
            StarApp.getMyApplication().showOkToast(getString(R.string.pic_save_ok));
            // Asks the media scanner to index the new file so that it shows up in gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File((String) obj_)));
            sendBroadcast(intent);
        }
        else
        {
            StarApp.getMyApplication().showWarnToast(getString(R.string.pic_save_failed));
        }
        // Reset whatever the outcome, so the save button works again.
        mInSaving = false;
    }

    @Override
    public void onBitmapSet()
    {
        // Hides the loading view once the view reports a bitmap, covering loads that did not
        // finish inside initialize.
        ctrlLoadingView(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 equals Activity.RESULT_OK; a cancelled crop or a null mWallFile leaves the viewer as
        // it is.
        if (30 == requestCode && resultCode == -1 && null != mWallFile)
        {
            Intent intent = new Intent(this, WallPaperActivity.class);
            intent.putExtra("data", mWallFile.getAbsolutePath());
            startActivity(intent);
        }
    }
}
