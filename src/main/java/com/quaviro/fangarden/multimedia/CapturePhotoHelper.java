/*
 * Launches camera capture, gallery picking and a crop screen for a hosting Activity or support
 * Fragment, and tracks the resulting picture files. capturePic and cropImageUri create an output
 * file through initPath. Results come back through the host's onActivityResult with the request
 * codes used here: 11 for capture, 10 for gallery, or the code given to cropImageUri. The mode
 * passed to the constructor, held in CropParams, picks the crop size. It also decides whether the
 * crop returns its data in the intent (mode 2) or writes to mCaptureUri. setPathToNew promotes the
 * temporary path to the current one, which getPicPath and getScaleBmp read.
 */
package com.quaviro.fangarden.multimedia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.cropimage.CropImage;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.imagecache.ImageResizer;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.io.File;

public class CapturePhotoHelper {
	private Activity mActivity = null;
	private Fragment mFragment = null;
	private String mCapturePath;
	private Uri mCaptureUri;
	/**
	 * Path of the working file: the newly created output file, or in mode 2 the picked source
	 * picture itself.
	 */
	private String mTempPath;
	private CapturePhotoFragment.CaptureListner mListner;
	private CropParams mParams;
	private ContentResolver mContentResolver;
	
	/**
	 * Only one of mActivity and mFragment is set; launches and content-resolver lookups prefer the
	 * fragment.
	 */
	public CapturePhotoHelper(Activity act,int type,CapturePhotoFragment.CaptureListner listner) {
		mActivity = act;
		mParams = new CropParams(type);
		mListner = listner;
	}
	
	public CapturePhotoHelper(Fragment frag,int type,CapturePhotoFragment.CaptureListner listner) {
		mFragment = frag;
		mParams = new CropParams(type);
		mListner = listner;
	}
	/**
	 * Creates a new media file and points both mTempPath and mCaptureUri at it; returns false and
	 * leaves both unchanged when no file could be made.
	 */
	private boolean initPath(){
		boolean result = true;
		File file = SaveUtils.createMediaFile(1);
		if(file != null){
			mTempPath = file.getAbsolutePath();
			mCaptureUri = Uri.fromFile(file);
		} else {
			result = false;
		}
		return result;
	}
	
	private Context getContext(){
		return mFragment != null ? mFragment.getActivity() : (mActivity != null ? mActivity : null);
	}
	
	/**
	 * Falls back to the temporary path while nothing has been promoted with setPathToNew.
	 */
	String getPicPath(){
		LogUtil.i(mCapturePath +"");
		return Utils.isEmpty(mCapturePath) ? mTempPath : mCapturePath;
	}
	
	public void onDestroy(){
		mTempPath = "";
		mCapturePath = "";
	}
	
	private void startForResult(Intent intent,int requestCode){
		if(mFragment != null){
			mFragment.startActivityForResult(intent, requestCode);
		} else if(mActivity != null){
			mActivity.startActivityForResult(intent, requestCode);
		}
	}
	
	public boolean setPathToNew(){
		boolean result = false;
		if(!Utils.isEmpty(mTempPath)) {
			mCapturePath = mTempPath;
			result = true;
		}
		return result;
	}
	
	/**
	 * In mode 2 mTempPath is the picked source picture rather than a file created here, so it is
	 * only forgotten, not deleted.
	 */
	public void delFile(){
		if (mParams.itype != 2) {
			SaveUtils.deleteFile(mTempPath);
		}
		mTempPath = "";
	}
	
	public void clearFile(){
		if (mParams.itype != 2) {
			SaveUtils.deleteFile(mTempPath);
		}
		mTempPath = "";
		mCapturePath = "";
	}
	
	/**
	 * The camera writes to mCaptureUri instead of returning a thumbnail, so initPath must run
	 * before the extra is set.
	 */
	public void capturePic(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		initPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
		startForResult(intent, 11);
	}
	
	public void selectGallery(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startForResult(intent, 10);
	}
	
	private String getPathFromUri(Uri data){
		String result = null;
		if(data != null){
			if (mContentResolver == null) {
				if(mFragment != null){
					mContentResolver = mFragment.getActivity().getContentResolver();
				} else if(mActivity != null) {
					mContentResolver = mActivity.getContentResolver();
				}
			}
			result = ViewUtils.getPathFromUri(mContentResolver,data);
		}
		return result;
	}
	
	private void showWarn(int rid){
		if (mListner != null) {
			mListner.onError(rid);
		}
	}
	
	/**
	 * Request code 13 means the picture sits at the stored capture URI, so the incoming uri is
	 * ignored; a missing uri reports pic_capture_bug and returns null.
	 */
	public String getSelectedPicPath(int requestCode, Uri data){
		String result = null;
		if(requestCode == 13){
			data = mCaptureUri;
		} 
		LogUtil.i(data+"");
		if (data == null) {
			showWarn(R.string.pic_capture_bug);
		} else {
			result = getPathFromUri(data);
		}
		return result;
	}

	/**
	 * Returns true only when CropImage was launched, using the same request code. For code 13 the
	 * stored capture URI is the source. Outside mode 2 a fresh output file is made, and a picked
	 * picture is swapped for the converted one when convertToValidPic yields a different path. In
	 * mode 2 the picked picture itself becomes mCaptureUri and mTempPath.
	 */
	public boolean cropImageUri(int requestCode, Uri data) {
		boolean result = false;
		if(requestCode == 13){
			data = mCaptureUri;
		} else if(mParams.itype != 2){
			// Fresh output file for the cropped result, passed as EXTRA_OUTPUT in addExtras; the
			// picked picture stays the input.
			initPath();
			if(data != null){
				LogUtil.i("getPathFromUri:"+data);
				String tempPath = getPathFromUri(data);
				LogUtil.i("tempPath:"+tempPath);
				String newPath = ViewUtils.convertToValidPic(tempPath);
				if(!Utils.isEmpty(newPath) && !newPath.equals(tempPath)){
					tempPath = newPath;
					data = Uri.fromFile(new File(newPath));
					LogUtil.i("new tempPath:"+tempPath);
				}
				// A picture failing checkValidPic reports pic_format_invalid and returns false
				// without launching the crop screen.
				if(ViewUtils.checkValidPic(tempPath)){
				} else {
					showWarn(R.string.pic_format_invalid);
					return result;
				}
			}
		} else {
			if(data != null){
				mCaptureUri = data;
				mTempPath = getPathFromUri(mCaptureUri);
				LogUtil.i("mTempPath:"+mTempPath);
				String newPath = ViewUtils.convertToValidPic(mTempPath);
				if(!Utils.isEmpty(newPath) && !newPath.equals(mTempPath)){
					mTempPath = newPath;
					data = mCaptureUri = Uri.fromFile(new File(newPath));
					LogUtil.i("new mTempPath:"+mTempPath);
				}
				if(ViewUtils.checkValidPic(mTempPath)){
				} else {
					showWarn(R.string.pic_format_invalid);
					return result;
				}
			}
		}
		LogUtil.i(data+"");
		if (data == null) {
			showWarn(R.string.pic_capture_bug);
		} else {
			Intent intent = addExtras(data);
			startForResult(intent, requestCode);
			result = true;
		}
		return result;
	}
	
	private Intent addExtras(Uri data){
		LogUtil.i(data.getPath());
		Intent intent = new Intent();
		intent.setClass(getContext(), CropImage.class);
		LogUtil.i(mParams.toString());
		intent.setData(data);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", mParams.aspectX);
		intent.putExtra("aspectY", mParams.aspectY);
		intent.putExtra("outputX", mParams.outputX);
		intent.putExtra("outputY", mParams.outputY);
		// Mode 2 asks the crop screen to return the bitmap in the result intent; other modes have
		// it written as JPEG to mCaptureUri.
		if (mParams.itype == 2) {
			intent.putExtra("return-data", true);
		}else {
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		}
		intent.putExtra("noFaceDetection", false);
		return intent;
	}
	
	Bitmap getScaleBmp(){
		return getScaleBitmap(mCapturePath, mParams.itype);
	}
	
	/**
	 * Mode 1 decodes a sample bounded by 160 by 160, and mode 3 passes 0 by 0 to the resizer. Any
	 * other mode, a missing file or an OutOfMemoryError yields null.
	 */
	public static Bitmap getScaleBitmap(String currentPath,int itype){
		Bitmap bitmap = null;
		if(!Utils.isEmpty(currentPath) && Utils.isFile(currentPath)){
			try{
				if (itype == 1) {
					bitmap = ImageResizer.decodeSampledBitmapFromFile(currentPath,160,160);
				} else if (itype == 3){
					bitmap = ImageResizer.decodeSampledBitmapFromFile(currentPath,0,0);
				}
			}catch(OutOfMemoryError ex){
				System.gc();
				LogUtil.e("OutOfMemoryError");
			}
		}
		return bitmap;
	}
	
	/**
	 * Crop settings per mode, always a 1:1 aspect: mode 1 uses 320 px, mode 2 uses 90 dp, mode 3
	 * uses the screen width and mode 4 uses 800 px. An unknown mode keeps the 640 px defaults but
	 * still stores its number in itype.
	 */
	class CropParams {
		int aspectX = 1;
		int aspectY = 1;
		int outputX = 640;
		int outputY = 640;
		int itype = 2;
		
		public CropParams(int type){
			itype = type;
			switch (type){
			case 1:
				aspectX = 1;
				aspectY = 1;
				outputX = 320;
				outputY = 320;
				break;
			case 2:
				aspectX = 1;
				aspectY = 1;
				outputX = Utils.dip2px(null,90);
				outputY = Utils.dip2px(null,90);
				break;
			case 3:
				aspectX = 1;
				aspectY = 1;
				outputX = Utils.getScreenWidth();
				outputY = Utils.getScreenWidth();
				break;
			case 4:
				aspectX = 1;
				aspectY = 1;
				outputX = 800;
				outputY = 800;
				break;
			default:
				break;
			}
		}
		
		@Override
		public String toString() {
			return "aspectX:" + aspectX + ",aspectY:" + aspectY + ",outputX:"
					+ outputX + ",outputY:" + outputY;
		}
	}

}
