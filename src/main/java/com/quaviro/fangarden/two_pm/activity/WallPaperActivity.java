/*
 * Shows a full-screen preview of an image file whose path comes in the intent, with a few system
 * app icons laid over it to show the wallpaper effect. The set button runs
 * WallPaperImageView.setWallpaper on an AsyncTask behind the loading dialog and closes the screen
 * when that work ends. The discard button deletes the file at mPicPath and closes the screen. The
 * same file is also deleted when decoding runs out of memory.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.view.WallPaperImageView;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.List;

public class WallPaperActivity extends BaseActivity
{
    /**
     * Path from the IMAGE_DATA extra; both the discard button and the out-of-memory branch delete
     * the file at this path.
     */
    private String                 mPicPath;
    private WallPaperImageView     mImageView;

    // 要与Activity互相传递的参数
    
    /**
     * 壁纸图片的文件路径
     */
    public static final String IMAGE_DATA = "data";

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.act_wallpaper_show);

        mImageView = (WallPaperImageView)findViewById(R.id.iv_image_wallpaper);

        Intent intent = getIntent();
        if (intent != null)
        {
            mPicPath = intent.getStringExtra(IMAGE_DATA);
            try
            {
                // When decodeFile returns null, for example for an unreadable path, the view stays
                // empty and the screen does not close.
                Bitmap map = BitmapFactory.decodeFile(mPicPath);
                if (map != null)
                    mImageView.setImageBitmap(map);
            }
            catch (OutOfMemoryError e)
            {
                // After OutOfMemoryError the image cannot be shown, so the file is removed and the
                // method returns before any button or icon is set up.
                StarApp.getMyApplication().showWarnToast(R.string.memory_none);
                SaveUtils.deleteFile(mPicPath);
                this.finish();
                return;
            }
        }

        ViewUtils.setClickListener(findViewById(R.id.btn_set), this);
        ViewUtils.setClickListener(findViewById(R.id.btn_discard), this);

        // 用系统常用程序的图标预览壁纸效果
        final PackageManager pm = getPackageManager();
        // Installed packages are scanned and matched by package name to fill the preview icons.
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        // Counts the filled icon slots so the scan can stop early instead of walking the whole
        // package list.
        int number = 0;
        for (PackageInfo pi : packs)
        {
            String packageName = pi.applicationInfo.packageName;
            if (packageName.equals("com.android.browser"))
            {
                ((ImageView)findViewById(R.id.icon_sys_browser)).setImageDrawable(pi.applicationInfo.loadIcon(pm));
                number += 1;
            }
            else if (packageName.equals("com.android.contacts"))
            {
                ((ImageView)findViewById(R.id.icon_sys_contacts)).setImageDrawable(pi.applicationInfo.loadIcon(pm));
                number += 1;
            }
            else if (packageName.equals("com.android.mms"))
            {
                ((ImageView)findViewById(R.id.icon_sys_mms)).setImageDrawable(pi.applicationInfo.loadIcon(pm));
                number += 1;
            }
            else if (packageName.equals("com.android.phone"))
            {
                ((ImageView)findViewById(R.id.icon_sys_phone)).setImageDrawable(pi.applicationInfo.loadIcon(pm));
                number += 1;
            }
            else if (packageName.equals("com.android.settings"))
            {
                // 没有浏览器时用设置的图标代替
                try
                {
                    // Only checks whether the browser package exists; when it is missing, the
                    // settings icon fills the browser slot and counts toward the total.
                    pm.getApplicationIcon("com.android.browser");
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    ((ImageView)findViewById(R.id.icon_sys_browser)).setImageDrawable(pi.applicationInfo.loadIcon(pm));
                    number += 1;
                }
            }

            // Example: browser, contacts, mms and phone found gives 4 and ends the loop; without a
            // browser, settings standing in for it also counts as one of the four.
            if (number == 4)
                break;
        }

    }

    @Override
    public void onClick(final View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
            // 设为壁纸
                case R.id.btn_set:
                {
                    // The dialog stays up until onPostExecute dismisses it.
                    mLoadingDialog.showDialog();

                    new AsyncTask<Integer, Integer, Integer>() {

                        @Override
                        protected Integer doInBackground(Integer... params)
                        {
                            // The wallpaper is applied off the main thread; the returned value is
                            // not used.
                            mImageView.setWallpaper(WallPaperActivity.this);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Integer result)
                        {
                            mLoadingDialog.dismiss();
                            // The screen closes as soon as the background work ends.
                            WallPaperActivity.this.finish();
                        }

                    }.execute(0);
                    break;
                }

                // 放弃该图片
                case R.id.btn_discard:
                    // Discarding deletes the previewed file before closing.
                    SaveUtils.deleteFile(mPicPath);
                    this.finish();
                    break;
            }
        }
    }

}
