/*
 * Lets the user take a photo or pick one from the gallery, crops it when needed, and reports the
 * result to the host activity through CaptureListner. The image type taken from the arguments
 * decides which button layout is shown and whether a rounded thumbnail is kept. Clicks start the
 * camera or the gallery through CapturePhotoHelper. onActivityResult then either reports the
 * picked path directly or starts a crop, and processCrop hands the crop result to the listener.
 * The retained instance keeps the helper across activity recreation, and onDestroy recycles the
 * thumbnail and tears the helper down.
 */
package com.quaviro.fangarden.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.quaviro.fangarden.common.R;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.imagecache.ImageCacheUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * UI modules to capture, edit and save picture
 */
public class CapturePhotoFragment extends Fragment implements View.OnClickListener {

    /**
     * IMAGE_TYPE is the argument key read in onViewCreated to choose the layout and the result
     * flow.
     */
    public static final String IMAGE_TYPE = "image_type";
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_RETRY = "retry";

    /**
     * Stays 2 when there are no arguments or no IMAGE_TYPE entry. Type 2 uses the upload layout
     * with a thumbnail; 3 and 4 also show the theme button; 5 reports picked images without
     * cropping; other values use the plain layout.
     */
    private int mType = 2;
    private CaptureListner mListner;
    private View mParent;
    private CapturePhotoHelper mHelper;

    public interface CaptureListner {
        void setCaptureResult(boolean delete, String path, Bitmap bmp, Rect rect);

        void onError(int body);
        /**
         * select theme
         */
        void setOfficialTheme();
    }

    private ImageView mThumbView;
    private Bitmap mThumbBmp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mHelper and mType when the activity is recreated, so
        // onViewCreated reuses the existing helper instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is created and onViewCreated does not run, so mParent stays
        // unset.
        if (container == null) {
            return null;
        }
        mParent = inflater.inflate(R.layout.frag_capture_photo, container, false);
        return mParent;
    }

    @Override
    public void onAttach(Activity activity) {
        // onClick and processCrop call mListner without a null check, so the host activity must
        // implement CaptureListner.
        if (activity instanceof CaptureListner) {
            mListner = (CaptureListner)activity;
        }

        super.onAttach(activity);
    }

    private View deleteView;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        LogUtil.i("onViewCreated");
        super.onViewCreated(v, savedInstanceState);

        // init modules path
        SaveUtils.initDir();
        Bundle args = getArguments();
        if (args != null) {
            mType = args.getInt(IMAGE_TYPE, 2);
            // The helper is built only when absent, so a retained fragment keeps its first helper.
            if (mHelper == null) {
                mHelper = new CapturePhotoHelper(this, mType, mListner);
            }
        } else if (mHelper == null) {
            mHelper = new CapturePhotoHelper(this, 2, mListner);
        }
        // Each layout sets its own deleteView. Only the type 2 layout sets mThumbView, which
        // setThumbBmp depends on.
        if (mType == 2) {
            mParent.findViewById(R.id.ll_layout_upload).setVisibility(View.VISIBLE);
            mThumbView = (ImageView)mParent.findViewById(R.id.iv_photo_thumb);
            deleteView = mParent.findViewById(R.id.iv_photo_delete);
            setViewListner(R.id.iv_photo_delete);
            setViewListner(R.id.iv_capture_photo);
            setViewListner(R.id.iv_select_pic);
            setViewListner(R.id.iv_photo_thumb);
        } else if (mType == 3 || mType == 4) {
            mParent.findViewById(R.id.ll_layout_other).setVisibility(View.VISIBLE);
            deleteView = mParent.findViewById(R.id.btn_delete_capture);
            setViewListner(R.id.btn_cancel_capture);
            setViewListner(R.id.btn_delete_capture);
            setViewListner(R.id.btn_capture_photo);
            setViewListner(R.id.btn_select_pic);
            mParent.findViewById(R.id.btn_official_theme).setVisibility(View.VISIBLE);
            setViewListner(R.id.btn_official_theme);
        } else {
            mParent.findViewById(R.id.ll_layout_other).setVisibility(View.VISIBLE);
            deleteView = mParent.findViewById(R.id.btn_delete_capture);
            setViewListner(R.id.btn_cancel_capture);
            setViewListner(R.id.btn_delete_capture);
            setViewListner(R.id.btn_capture_photo);
            setViewListner(R.id.btn_select_pic);
        }
        // The backdrop dismisses the same way cancel does. ll_content matches no branch in
        // onClick, so a click on it is taken and does nothing.
        setViewListner(R.id.ll_hide_view);
        setViewListner(R.id.ll_content);
    }

    private void setViewListner(int id) {
        View view = mParent.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // The btn_ buttons first report a dismissal (delete true, no path) and then start the
        // camera or gallery; the iv_ buttons of the thumbnail layout start it directly.
        if (v.getId() == R.id.btn_cancel_capture || v.getId() == R.id.ll_hide_view) {
            mListner.setCaptureResult(true, null, null, null);
        } else if (v.getId() == R.id.btn_capture_photo) {
            mListner.setCaptureResult(true, null, null, null);
            // Free space is checked before every capture or pick; when there is none, the listener
            // gets the no_space string id instead.
            if (!ViewUtils.checkHasSpace()) {
                mListner.onError(R.string.no_space);
            } else {
                mHelper.capturePic();
            }
        } else if (v.getId() == R.id.iv_capture_photo) {
            if (!ViewUtils.checkHasSpace()) {
                mListner.onError(R.string.no_space);
            } else {
                mHelper.capturePic();
            }
        } else if (v.getId() == R.id.btn_select_pic) {
            mListner.setCaptureResult(true, null, null, null);
            if (!ViewUtils.checkHasSpace()) {
                mListner.onError(R.string.no_space);
            } else {
                mHelper.selectGallery();
            }
        } else if (v.getId() == R.id.iv_select_pic) {
            if (!ViewUtils.checkHasSpace()) {
                mListner.onError(R.string.no_space);
            } else {
                mHelper.selectGallery();
            }
        } else if (v.getId() == R.id.btn_delete_capture) {
            mListner.setCaptureResult(false, null, null, null);
            // Delete reports delete false with a null path and then clears the helper's file; the
            // thumbnail layout also restores the default preview.
            mHelper.clearFile();
        } else if (v.getId() == R.id.iv_photo_delete) {
            mListner.setCaptureResult(false, null, null, null);
            mHelper.clearFile();
            setThumbBmp(null);
        } else if (v.getId() == R.id.iv_photo_thumb) {
            // thumb click does nothing
        } else if (v.getId() == R.id.btn_official_theme) {
            mListner.setOfficialTheme();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown again in the thumbnail layout, the delete button's visibility follows whether
        // the helper still holds a picture path.
        if (!hidden && mType == 2) {
            if (mHelper == null || Utils.isEmpty(mHelper.getPicPath())) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The bitmap is recycled before the helper is destroyed and the listener is nulled, so no
        // callback can reach a detached host.
        if (mThumbBmp != null && !mThumbBmp.isRecycled()) {
            mThumbBmp.recycle();
            mThumbBmp = null;
        }
        mListner = null;
        if (mHelper != null) {
            mHelper.onDestroy();
        }
        mHelper = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Codes 10 and 11 come back from the camera and the gallery. Unless mType is 5, they chain
        // into a crop that returns as 12 or 13, and both crop codes end in processCrop. Every
        // non-OK result deletes the helper's working file.
        if (requestCode == 10) {
            // camera
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    // just save pic file path
                    uri = data.getData();
                }
                // Type 5 skips cropping and reports the resolved path at once; the uri is null
                // when the camera returns no intent data.
                if (mType == 5) {
                    String mPicPath = mHelper.getSelectedPicPath(12, uri);
                    if (mListner != null) {
                        mListner.setCaptureResult(false, mPicPath, null, null);
                    }
                } else {
                    mHelper.cropImageUri(12, uri);
                }
            } else {
                mHelper.delFile();
            }

        } else if (requestCode == 11) {
            // select gallery
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if (data != null) {
                    // just save pic file path
                    uri = data.getData();
                }
                if (mType == 5) {
                    String mPicPath = mHelper.getSelectedPicPath(13, uri);
                    if (mListner != null) {
                        mListner.setCaptureResult(false, mPicPath, null, null);
                    }
                } else {
                    mHelper.cropImageUri(13, uri);
                }
            } else {
                mHelper.delFile();
            }
        } else if (requestCode == 12) {
            // camera result
            if (resultCode == Activity.RESULT_OK) {
                processCrop(data);
            } else {
                mHelper.delFile();
            }
        } else if (requestCode == 13) {
            // gallery result
            if (resultCode == Activity.RESULT_OK) {
                processCrop(data);
            } else {
                mHelper.delFile();
            }
        }
    }

    private void processCrop(Intent data) {
        // Runs before getPicPath is read in either branch below, so both report the path as it
        // stands after this call.
        mHelper.setPathToNew();
        if (mType == 2) {
            Bitmap bmp = null;
            Rect rect = null;
            if (data != null) {
                // The crop result may carry the bitmap in "data" and the crop rectangle in
                // "Crop_Info". Either may be missing, and the listener still receives the path.
                bmp = data.getParcelableExtra("data");
                rect = data.getParcelableExtra("Crop_Info");
            }
            if (bmp != null) {
                // The rounded copy is used only for the thumbnail; in this layout the listener
                // gets the path and rectangle but no bitmap.
                bmp = ImageCacheUtils.getRoundedCornerBitmap(bmp, 0.06f);
            }
            if (bmp != null) {
                setThumbBmp(bmp);
            }
            mListner.setCaptureResult(false, mHelper.getPicPath(), null, rect);
        } else {
            // scale result bitmap
            mListner.setCaptureResult(false, mHelper.getPicPath(), mHelper.getScaleBmp(), null);
        }
    }

    private void setThumbBmp(Bitmap bmp) {
        LogUtil.i("setThumbBmp");
        // mThumbView is set only for type 2, so every other type skips this method entirely.
        if (mThumbView != null) {
            // The previous thumbnail is recycled before it is replaced, so it must not be in use
            // elsewhere. Passing null shows the default image and hides the delete button.
            if (mThumbBmp != null && !mThumbBmp.isRecycled()) {
                mThumbBmp.recycle();
                mThumbBmp = null;
            }
            mThumbBmp = bmp;
            if (mThumbBmp != null) {
                mThumbView.setImageBitmap(mThumbBmp);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                mThumbView.setImageBitmap(null);
                mThumbView.setImageResource(R.drawable.edit_photo_defualt);
                deleteView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            StatService.onResume(this);
        } catch (Exception e) {
            LogUtil.i("baidu mobstat exception.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            StatService.onPause(this);
        } catch (Exception e) {
            LogUtil.i("baidu mobstat exception.");
        }
    }
}
