/*
 * Composes and sends a new message made of text plus an optional photo, audio clip, location, face
 * images, "@" mentions and a topic marker. Toolbar clicks show or hide three child fragments
 * (photo, audio, face picker) or start picker activities for mentions (request 35) and location
 * (request 16), and their results go into the text or into the UploadMsgHelper. The helper holds
 * the attachment state that the fragment callbacks update; the send button hands it the trimmed
 * text and mention ids, and processTaskFinish receives the reply for action 36. The audio path and
 * time, the location and the static recorder reference are saved in onSaveInstanceState and read
 * back in initialize.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.AtTextHelper;
import com.quaviro.fangarden.multimedia.BaseAudioFragment;
import com.quaviro.fangarden.multimedia.CapturePhotoFragment;
import com.quaviro.fangarden.multimedia.FaceModeFragment;
import com.quaviro.fangarden.multimedia.RecordAudioHelper;
import com.quaviro.fangarden.multimedia.UploadAudioFragment;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.view.FaceModeSelectView;
import com.quaviro.starapp.acthelper.UploadMsgHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.LocationInfo;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.imagecache.ImageCacheUtils;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class UploadMsgActivity extends BaseFragmentActivity implements CapturePhotoFragment.CaptureListner,
		BaseAudioFragment.RecordListner, FaceModeSelectView.FaceModeListener {

	/**
	 * Limit for the counted text; setRemainChar raises mOverFlow once the rounded-up count passes
	 * it, and sending is refused while it is raised.
	 */
	private static final int MAX_SIZE = 500;

	/**
	 * Counter pattern "count/limit"; with a count of 12.5 the label reads "13/500".
	 */
	private static final String format_size = "%d/%d";

	private EditText mContentView;// 输入框

	private ImageView mUploadPhoto;

	private ImageView mUploadAudio;

	private ImageView mUploadGps;

	private ImageView mUploadFace;
	private ImageView mUploadAlert;

	private ImageView mUploadTopic;

	private TextView mSizeView;

	private UploadMsgHelper mTaskHelper;

	private CapturePhotoFragment mPhotoFragment;

	private UploadAudioFragment mAudioFragment;

	private FaceModeFragment mFaceFragment;

	/**
	 * Set to 0 in beforeTextChanged and recomputed in afterTextChanged, so it follows every edit,
	 * setText included; it is rounded up with Math.ceil wherever it is shown or compared to the
	 * limit.
	 */
	private float mCharNum = 0f;

	private boolean mOverFlow = false;

	/**
	 * True from the moment a send starts until processTaskFinish sees action 36, so a second tap
	 * on send only shows a wait toast.
	 */
	private boolean mInUploading = false;

	private static final int SHOW_LOACTION = 1;

	/**
	 * In-layout panel for the attached location offering change, delete and cancel;
	 * showPopupWindow(1) shows it, and its buttons or the back key hide it.
	 */
	private View mDelPosView;

	/**
	 * Which attachment the panel was opened for; deleteInfo and chageInfo act only when it is 1,
	 * the location.
	 */
	private int mPopupType;

	private TextView mChgInfo;

	/**
	 * Copy of the chosen location kept beside the helper's, because onSaveInstanceState saves this
	 * field.
	 */
	private LocationInfo pos;

	/**
	 * Cached across instances; 0 means not yet resolved, and TopicSpan fills it on its first draw.
	 */
	private static int topic_color;// 话题颜色

	private CharSequence onTextString = "";

	private CharSequence beforeTextString = "";

	/**
	 * Only one confirm dialog is kept; any earlier one is dismissed before a new one is built.
	 */
	private ShareAlertDialog mAlertDialog;

	
	private AtTextHelper mAtTextHelper;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_upload_msg);
		mUploadPhoto = (ImageView) findViewById(R.id.iv_add_photo);
		mUploadAudio = (ImageView) findViewById(R.id.iv_add_audio);
		mUploadGps = (ImageView) findViewById(R.id.iv_add_gpsinfo);
		mUploadFace = (ImageView) findViewById(R.id.iv_add_facemode);
		mUploadAlert=(ImageView) findViewById(R.id.iv_add_alert);
		mUploadTopic = (ImageView) findViewById(R.id.iv_add_topic);
		ViewUtils.setClickListener(mUploadPhoto, this);
		ViewUtils.setClickListener(mUploadAudio, this);
		ViewUtils.setClickListener(mUploadGps, this);
		ViewUtils.setClickListener(mUploadFace, this);
		ViewUtils.setClickListener(mUploadAlert, this);
		ViewUtils.setClickListener(mUploadTopic, this);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
		ViewUtils.setClickListener(findViewById(R.id.iv_clear_text), this);
		mTaskHelper=new UploadMsgHelper(mListener,this);
		mContentView = (EditText) findViewById(R.id.et_info_content);

		Utils.initDip2px(this);

		int height = 0;
		// The text area is 140dp tall on extra-large screens, 90dp on large ones and 60dp
		// otherwise.
		if (Utils.canXLarge()) {
			height = UtilsHelper.dip2px(140f);
		} else if (Utils.canLarge()) {
			height = UtilsHelper.dip2px(90f);
		}else{
			height=UtilsHelper.dip2px(60f);
		}
		if (height != 0) {
			RelativeLayout.LayoutParams cparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			cparams.addRule(RelativeLayout.BELOW, R.id.ll_layout_top);
			findViewById(R.id.ll_info_content).setLayoutParams(cparams);
		}
		// The fragment containers start below the header and the text area: 40dp plus the text
		// height plus the app's top margin, e.g. 40dp + 60dp on a normal screen, plus the margin.
		height = UtilsHelper.dip2px(40f)+height+StarApp.getMyApplication().getMarginTop();
		LogUtil.i("height:"+height);
		// One LayoutParams object is shared by all three containers, so they get the same top
		// margin.
		RelativeLayout.LayoutParams aparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		aparams.setMargins(0, height, 0, 0);
		findViewById(R.id.ll_fragment_audio).setLayoutParams(aparams);
		findViewById(R.id.ll_fragment_photo).setLayoutParams(aparams);
		findViewById(R.id.ll_fragment_facemode).setLayoutParams(aparams);

		mContentView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The changed range start..start+count is handed to processContentFace, and the
				// cursor then moves to the end of that range.
				FaceModeSelectView.processContentFace(UploadMsgActivity.this,
						(Spannable) s, start, count);
				mContentView.setSelection(start + count);
				
				
				// Only a single typed character is checked, so a pasted block ending in "@" does
				// not open the picker; the check reads the typed character, at start.
				if (count==1) {
					String tempStr=mContentView.getText().toString();
					LogUtil.i("onTextChanged  temp:"+tempStr.substring(start, start+1));
					if ("@".equals(tempStr.substring(start, start+1))) {
						
						// Removing the "@" here keeps it from doubling, since the picker result
						// inserts its own "@name" at the cursor, put back where the "@" was.
						mContentView.setText(tempStr.substring(0, start) + tempStr.substring(start+1));//删除输入的@
						mContentView.setSelection(start);
						Intent intent = new Intent(UploadMsgActivity.this,
								AlertSearchActivity.class);
						// Request 35 is shared with the mention button; onActivityResult inserts
						// the chosen name.
						startActivityForResult(intent, 35);
					}
				}
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mCharNum = 0;
			}

			@Override
			public void afterTextChanged(Editable s) {
				mCharNum = Utils.getTextNum(s);
				setRemainChar();

			}
		});

		mContentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true takes the touch, so the field can't be focused or have its cursor
				// moved while audio is recording.
				return mAudioFragment != null && mAudioFragment.inRecording();
			}
		});

		initPopupWindow();
		mSizeView = (TextView) findViewById(R.id.tv_valid_size);
		setRemainChar();
		updateUserView();
		mAudioFragment = new UploadAudioFragment();
		mFaceFragment = new FaceModeFragment();
		// The fragments are created fresh on every initialize, restore included; the restore
		// branch then hides the audio and face fragments.
		mPhotoFragment=new CapturePhotoFragment();
		
		mAtTextHelper=new AtTextHelper();
		if (savedInstanceState != null) {
			String apath = savedInstanceState.getString("audiopath");
			String atime = savedInstanceState.getString("audiotime");
			pos = (LocationInfo) savedInstanceState
					.getSerializable("location");
			mTaskHelper.setLocationInfo(pos);
			setLocationInfo();
			LogUtil.i("audiopath:" + apath + "audiotime:" + atime);
			mTaskHelper.setAudioInfo(apath, atime);
			// atime may be null or "" (setRecordResult stores "" when audio is removed); a failed
			// parse is swallowed and AUDIO_TIME keeps its value.
			try{
				UploadMsgHelper.AUDIO_TIME=Integer.parseInt(atime);
			}catch(Exception e){
				
			}
			
			RecordAudioHelper.RECORD_AUDIO_HELPER=(RecordAudioHelper) savedInstanceState
					.getSerializable("record_audio_helper");
			setAudioInfo();
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mAudioFragment, false);
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mFaceFragment, false);

		} else {
			setAudioInfo();
		}

	}

	/**
	 * Points the location panel's buttons at DelViewListener; ll_content has no case there, so a
	 * click on it is taken without closing the panel.
	 */
	private void initPopupWindow() {
		mDelPosView = findViewById(R.id.view_delete_upload);
		mChgInfo = (TextView) mDelPosView.findViewById(R.id.btn_change);
		DelViewListener listener = new DelViewListener();
		ViewUtils.setClickListener(mDelPosView.findViewById(R.id.btn_delete),
				listener);
		ViewUtils.setClickListener(mDelPosView.findViewById(R.id.btn_cancel),
				listener);
		ViewUtils.setClickListener(mDelPosView.findViewById(R.id.btn_change),
				listener);
		ViewUtils.setClickListener(mDelPosView.findViewById(R.id.ll_content),
				listener);
		ViewUtils.setClickListener(mDelPosView.findViewById(R.id.ll_hide_view),
				listener);

	}

	private class DelViewListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_hide_view:
			case R.id.btn_cancel:
				mDelPosView.setVisibility(View.GONE);
				break;
			case R.id.btn_change:
				chageInfo();
				mDelPosView.setVisibility(View.GONE);
				break;
			case R.id.btn_delete:
				deleteInfo();
				mDelPosView.setVisibility(View.GONE);
				break;
			}

		}

	}

	/**
	 * Only type 1 shows the panel; any other type just records mPopupType.
	 */
	private void showPopupWindow(int type) {
		LogUtil.i("showPopupWindow:" + type);
		mPopupType = type;
		if (type == 1) {
			mDelPosView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Clears both the helper's location and pos, so a later state save does not bring the location
	 * back.
	 */
	private void deleteInfo() {
		LogUtil.i("deleteInfo");
		if (mPopupType == 1) {// gps
			mTaskHelper.setLocationInfo(null);
			pos = null;
			setLocationInfo();
		}
	}

	/**
	 * Reopens the location picker; the caller hides the panel right after.
	 */
	private void chageInfo() {
		LogUtil.i("chageInfo");
		if (mPopupType == 1) {
			showGPSInfo();
		}
	}

	/**
	 * Fills in the avatar and nickname from the user's own record and returns whether that record
	 * was found; without it the views keep their layout defaults.
	 */
	private boolean updateUserView() {
		// 设置昵称和头像;
		boolean havePermission=false;
		UserModel user = UserDataController.getInstance().getSelfInfo();
		if (user != null) {
			havePermission=true;
			ImageView avatar = (ImageView) findViewById(R.id.iv_person_avatar);
			FileController.getInstance().loadImage(
					avatar,
					user.getS_avatar(), 2);
			ViewUtils.setTextView(findViewById(R.id.tv_person_nick),
					user.getNickName());
			
		}
		return havePermission;
	}

	/**
	 * Worked case: a count of 500.5 rounds up to 501, shows "501/500" and leaves -1, which sets
	 * mOverFlow; a count of exactly 500 leaves 0 and clears it.
	 */
	private void setRemainChar() {

		mSizeView.setText(String.format(format_size,
				(int) Math.ceil(mCharNum), MAX_SIZE));
		int left = (int) (MAX_SIZE - Math.ceil(mCharNum));// 剩余可输入字数
		if (left < 0) {
			mOverFlow = true;
		} else {
			mOverFlow = false;
		}

	}

	private void showInfoView(View view) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(AnimationUtils.loadAnimation(this,
				R.anim.upload_fading_in));
		view.startAnimation(set);
	}

	/**
	 * Shows the location label with a fade-in and the edit icon when the helper has location text,
	 * and otherwise hides the label and restores the add icon; it runs after restore, pick and
	 * delete.
	 */
	private void setLocationInfo() {
		TextView locationView = (TextView) findViewById(R.id.tv_upload_location);
		String info = mTaskHelper.getLocation();
		if (!Utils.isEmpty(info)) {
			showInfoView(locationView);
			ViewUtils.setViewState(locationView, View.VISIBLE);
			locationView.setText(info);
			mUploadGps.setBackgroundResource(R.drawable.edit_location_btn_bg);
		} else {
			ViewUtils.setViewState(locationView, View.GONE);
			locationView.setText("");
			mUploadGps
					.setBackgroundResource(R.drawable.upload_location_btn_selector);

		}

	}

	/**
	 * The audio icon reflects whether the helper holds an audio path.
	 */
	private void setAudioInfo() {
		if (!Utils.isEmpty(mTaskHelper.getAudioPath())) {
			mUploadAudio.setBackgroundResource(R.drawable.edit_audio_btn_bg);
		} else {
			mUploadAudio
					.setBackgroundResource(R.drawable.upload_audio_btn_selector);

		}
	}

	@Override
	public void setCaptureResult(boolean cancle, String path, Bitmap bm, Rect rect) {
		if (cancle) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mPhotoFragment, false);
		} else {
			if (!Utils.isEmpty(path)) {
				mUploadPhoto
						.setBackgroundResource(R.drawable.edit_photo_btn_bg);
			} else {
				mUploadPhoto
						.setBackgroundResource(R.drawable.upload_photo_btn_selector);
			}
			mTaskHelper.setPicPath(path,rect);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.i("onConfigurationChanged");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			onExit();
			break;
		case R.id.iv_clear_text:
			// Clearing is ignored while audio is recording.
			if (mAudioFragment != null && mAudioFragment.inRecording()) {
				return;
			}
			// More than 10 counted characters asks first: 11 opens the dialog, 10 clears at once;
			// with the dialog, the text is cleared when it reports confirm as false.
			if(mCharNum>10)
			{
				if (mAlertDialog!=null) {
					mAlertDialog.dismiss();
					mAlertDialog=null;
					
				}
				String alert=getResources().getString(R.string.upload_cancel);
				mAlertDialog=new ShareAlertDialog(this, new BaseDialog.MyDialogListener() {
					
					@Override
					public boolean onResult(boolean confirm) {
						if (!confirm) {
							mContentView.setText("");
						}
						return true;
					}
				},alert);
				mAlertDialog.show();
			}else{			
				mContentView.setText("");
			}
			break;
		case R.id.iv_add_alert:
			Intent intent = new Intent(this, AlertSearchActivity.class);
			startActivityForResult(intent, 35);
			break;
		case R.id.iv_add_topic:
			addTopic();
			break;
		case R.id.iv_add_facemode:
			// The soft keyboard is hidden before a panel is shown, so it does not cover the panel.
			StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mFaceFragment, true);
			break;
		case R.id.iv_add_audio:
			// Photo and audio both need the storage that ImageCacheUtils.sdCardValid checks;
			// without it a warning is shown and no panel opens.
			if(!ImageCacheUtils.sdCardValid()){
				StarApp.getMyApplication().showWarnToast(
						getString(R.string.no_sdcard));
				return;
			}
			StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mAudioFragment, true);
			break;
		case R.id.iv_add_photo:
			if(!ImageCacheUtils.sdCardValid()){
				StarApp.getMyApplication().showWarnToast(
						getString(R.string.no_sdcard));
				return;
			}
			StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mPhotoFragment, true);
			break;
		case R.id.iv_add_gpsinfo:
			// With a location already attached the change/delete panel opens; without one the
			// picker starts directly.
			if (!Utils.isEmpty(mTaskHelper.getLocation())) {
				StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
				showPopupWindow(1);
			} else {
				showGPSInfo();
			}
			break;
		case R.id.iv_title_right:
			// Send checks run in this order: recording in progress, text over the limit,
			// whitespace-only text with no attachment, upload already running.
			if (mAudioFragment != null && mAudioFragment.inRecording()) {
				return;
			}
			if (mOverFlow) {
				StarApp.getMyApplication().showWarnToast(
						getString(R.string.over_content));
				return;
			}
			String content=mContentView.getText().toString().trim();
			if (Utils.isEmpty(content)) {
				if (!mTaskHelper.hasInfo()) {
					StarApp.getMyApplication()
					.showWarnToast(
							getString(R.string.null_content));
					return;
				}
			}
			if (mInUploading) {
				StarApp.getMyApplication().showWarnToast(
						getString(R.string.wait_upload));
				return;
			}

			// The loading dialog and the flag are set before the helper is called;
			// processTaskFinish clears both for action 36.
			mLoadingDialog.showDialog();
			mInUploading = true;
			String atUids=null;
			if (mAtTextHelper!=null) {
				// Mention ids are taken from the same trimmed content that is sent.
				atUids=mAtTextHelper.getAtUids(content);
			}
			mTaskHelper.sendNewInfo(content,atUids);
			
			
			
			break;

		}
	}


	/**
	 * Does nothing while recording. With no text and no attachment it finishes at once; otherwise
	 * it asks, and processFinish runs when the dialog reports confirm as false. AUDIO_TIME is
	 * reset to 0 as soon as the dialog is shown, before any answer.
	 */
	private void onExit() {
		if (mAudioFragment == null || !mAudioFragment.inRecording()) {
			String content = mContentView.getText().toString().trim();
			if (Utils.isEmpty(content)) {
				if (!mTaskHelper.hasInfo()) {
					finish();
				} else {
					if (mAlertDialog!=null) {
						mAlertDialog.dismiss();
						mAlertDialog=null;
						
					}
					String alert=getResources().getString(R.string.upload_cancel);
					mAlertDialog=new ShareAlertDialog(this, new BaseDialog.MyDialogListener() {
						
						@Override
						public boolean onResult(boolean confirm) {
							if (!confirm) {
								processFinish();
							}
							return true;
						}
					},alert);
					mAlertDialog.show();
					UploadMsgHelper.AUDIO_TIME=0;
				}
			} else {
				if (mAlertDialog!=null) {
					mAlertDialog.dismiss();
					mAlertDialog=null;
					
				}
				String alert=getResources().getString(R.string.upload_cancel);
				mAlertDialog=new ShareAlertDialog(this, new BaseDialog.MyDialogListener() {
					
					@Override
					public boolean onResult(boolean confirm) {
						if (!confirm) {
							processFinish();
						}
						return true;
					}
				},alert);
				mAlertDialog.show();
				UploadMsgHelper.AUDIO_TIME=0;
			}
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i("onDestroy");
		if (mAudioFragment != null) {
			mAudioFragment.resetAudio();
		}
		StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
		super.onDestroy();
		mTaskHelper.release();
		mTaskHelper=null;
	}

	private void showGPSInfo() {
		Intent intent = new Intent(this, LocationActivity.class);
		startActivityForResult(intent, 16);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode==35) {
			
			if (data!=null) {
				Bundle bundle=data.getExtras();
				long uid=bundle.getLong("person_id");
				String uname=bundle.getString("person_name");
				uname="@"+uname;
				if (mAtTextHelper!=null) {
					mAtTextHelper.addItem(uid,uname);
				}
				
				int startIndex = mContentView.getSelectionStart();//获得光标的位置
                int endIndex = mContentView.getSelectionEnd();//得到选择区域的结束位置索引，若没有选中内容，则和startIndex的值一样
                String contentText=mContentView.getText().toString() ;
                String atText=" "+uname+" ";
                SpannableStringBuilder builder = new SpannableStringBuilder();  
                builder.append(contentText, 0, startIndex);  
                builder.append(atText);  
                builder.append(contentText, endIndex, contentText.length());  
                // This setText reruns the watcher with a count above 1, so the inserted "@" does
                // not reopen the picker.
                mContentView.setText(builder);  
			}
			
		}else if (requestCode == 16) {
			// The location result is applied only on RESULT_OK and is written to both the helper
			// and pos.
			if (resultCode == RESULT_OK && data != null) {
				mTaskHelper.setLocationInfo((LocationInfo) data.getSerializableExtra("select_pos"));
				pos = (LocationInfo) data.getSerializableExtra("select_pos");
				setLocationInfo();
			}
		}
	}


	/**
	 * After a successful send it shows a toast, returns RESULT_OK to the caller and closes.
	 */
	private void gotoWall() {
		StarApp.getMyApplication().showOkToast(getString(R.string.send_ok));
		setResult(RESULT_OK);
		processFinish();
	}

	private void processFinish() {
		StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
		finish();
	}

	@Override
	protected void processTaskFinish(int state, int action, Object object) {
		if (action == 36) {
			if (state == 0) {
				gotoWall();

			} else {
				StarApp.getMyApplication().showErrorToast(object);
			}
			mInUploading = false;
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void editChanged(int height, boolean enter) {
	}
	
	@Override
	public void setRecordResult(String path,int length) {
		if (length== -1) {
			mTaskHelper.setAudioInfo(null, "");
			setAudioInfo();
		}else if (length == 0||Utils.isEmpty(path)) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mAudioFragment, false);
		} else {
			LogUtil.i(path + ":" + length);
			if (!Utils.isEmpty(path)) {
				mTaskHelper.setAudioInfo(path, length+"");
				setAudioInfo();
			} else {
				FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
						mAudioFragment, false);
			}
		}
	}

	@Override
	public void setRecordResult(String oAudioPath) {
		
	}

	@Override
	protected boolean onBackClick() {
		if (mDelPosView.getVisibility() == View.VISIBLE) {
			mDelPosView.setVisibility(View.GONE);
		} else if (mPhotoFragment != null && mPhotoFragment.isVisible()) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mPhotoFragment, false);
		} else if (mAudioFragment != null && mAudioFragment.isVisible()) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mAudioFragment, false);
		} else if (mFaceFragment != null && mFaceFragment.isVisible()) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mFaceFragment, false);
		} else {
			onExit();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		char keyValue = (char) evt.getUnicodeChar(); // Unicode番号を文字に入れる
		LogUtil.i("我点了---->>>>" + keyValue);
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 戻るボタンが押されたら
			onBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, evt);
	}

	@Override
	public void selectFace(int resId, String key) {
		if (resId == 0) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mFaceFragment, false);
		} else {

			int startIndex = mContentView.getSelectionStart();//获得光标的位置
            int endIndex = mContentView.getSelectionEnd();//得到选择区域的结束位置索引，若没有选中内容，则和startIndex的值一样

			String key1= "["+key+"]";
			String contentText=mContentView.getText().toString() ;
			SpannableStringBuilder builder = new SpannableStringBuilder();  
            builder.append(contentText, 0, startIndex);  
            builder.append(key1);  
            builder.append(contentText, endIndex, contentText.length());  
            mContentView.setText(builder);  
		}
	}

	@Override
	public void deleteFace() {

		int selectionStart = mContentView.getSelectionStart();// 获取光标所在位置
		Spanned spann = mContentView.getEditableText();

		ImageSpan spans[] = spann.getSpans(0, selectionStart, ImageSpan.class);
		if (spans != null && spans.length > 0) {
			ImageSpan sp = spans[spans.length - 1];
			Editable editable = mContentView.getText();
			editable.delete(spann.getSpanStart(sp), spann.getSpanEnd(sp));
			mContentView.invalidate();
		}
	}

	@Override
	public void onError(String errorMsg) {
		StarApp.getMyApplication().showWarnToast(errorMsg);
	}

	@Override
	public void onError(int upload_task_error) {
		StarApp.getMyApplication().showWarnToast(upload_task_error);
	}

	@Override
	public void onStartRecord() {
	}

	private class TopicSpan extends ClickableSpan {
		
		@Override
		public void updateDrawState(TextPaint ds) {
			LogUtil.i("updateDrawState:" + ds.getTextSize());
			if (topic_color == 0) {
				
				topic_color = getResources().getColor(R.color.msg_item_text_color);
				
			}
			ds.setColor(topic_color);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			LogUtil.i("onClick:" + widget);
			final SpannableStringBuilder style = new SpannableStringBuilder(mContentView.getText());
			style.removeSpan(this);
		}

	}

	/**
	 * The topic tip string replaces the selection, and the cursor lands one character before its
	 * end, e.g. a 4-character tip inserted at 5 puts the cursor at 8. The field is then focused
	 * and the keyboard shown.
	 */
	private void addTopic() {

		int startIndex = mContentView.getSelectionStart();//获得光标的位置
		int endIndex = mContentView.getSelectionEnd();//得到选择区域的结束位置索引，若没有选中内容，则和startIndex的值一样

		String contentText=mContentView.getText().toString() ;
		String topicText = this.getString(R.string.upload_msg_topic_tip);
		
		SpannableStringBuilder builder = new SpannableStringBuilder(); 
	
		builder.append(contentText, 0, startIndex);  
		builder.append(topicText);  
		builder.append(contentText, endIndex, contentText.length());  
		mContentView.setText(builder); 
		
		mContentView.setSelection(startIndex+topicText.length()-1);
		mContentView.requestFocus();
			StarApp.getMyApplication().showInputSoft(this, mContentView);
		
		
		
	}

	@Override
	public void setOfficialTheme() {
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("audiopath", mTaskHelper.getAudioPath());
		outState.putString("audiotime", mTaskHelper.getAudioTime());
		// pos is saved instead of the helper's location; it is updated on pick and cleared by
		// deleteInfo.
		outState.putSerializable("location", pos);
		outState.putSerializable("record_audio_helper", RecordAudioHelper.RECORD_AUDIO_HELPER);
	}
	
	 @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
		 	LogUtil.i("=="+event.getKeyCode());
	        if(event.getAction() == KeyEvent.ACTION_DOWN &&  event.getKeyCode() == KeyEvent.KEYCODE_AT )
	        {
	        	LogUtil.i("=="+"----------------"+event.getKeyCode());
	        	
	        }
	        return super.dispatchKeyEvent(event);
	    }

}
