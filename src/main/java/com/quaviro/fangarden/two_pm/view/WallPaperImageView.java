/*
 * A preview image that is centre-cropped to fill the view and can be written to the system
 * wallpaper. setImageBitmap keeps the bitmap it receives so that setWallpaper can hand that same
 * bitmap to the WallpaperManager. An image set any other way is not kept.
 */
package com.quaviro.fangarden.two_pm.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quaviro.tools.utils.LogUtil;

import java.io.IOException;

/**
 * 壁纸预览：图片按桌面的样子居中铺满，setWallpaper 把它设为系统壁纸
 */
public class WallPaperImageView extends ImageView
{
    /**
     * Filled only by setImageBitmap, so setWallpaper does nothing until a bitmap has come through
     * that method.
     */
    private Bitmap mBitmap;

    public WallPaperImageView(Context context)
    {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public WallPaperImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        mBitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * 设为壁纸；在后台线程调用，不碰界面
     */
    public void setWallpaper(Context context)
    {
        if (mBitmap == null)
            return;
        try
        {
            WallpaperManager.getInstance(context).setBitmap(mBitmap);
        }
        catch (IOException e)
        {
            // A failed write is only logged, and the caller gets no result to check.
            LogUtil.e("setWallpaper:" + e.toString());
        }
    }
}
