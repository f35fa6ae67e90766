/*
 * Chat input bar that switches between a text row and a record row, with an emoticon panel and a
 * small popup offering emoticons or a photo. Text and finished recordings both leave through
 * sendComment to the hosting activity's RecordListner, while photo picking goes to its
 * ChatSendListner. The TextWatcher keeps mCharNum current for the 300-unit limit and tells the
 * listener whether the box is empty. mIsTextView remembers which row is active, so showBottomBar
 * can hide the bar and later restore the same row.
 */
package com.quaviro.fangarden.multimedia;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quaviro.fangarden.ViewMain;
import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.view.FaceModeSelectView;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class ChatDiscussFragment extends BaseAudioFragment implements
		FaceModeSelectView.FaceModeListener {

	/**
	 * Inclusive upper bound on the rounded-up Utils.getTextNum of the input for a text to be sent.
	 */
	private static final int MAX_CHAT = 300;
	public static final int DEFAULT_HEIGHT = 54;
	private PopupWindow mMoreView;
	private FaceModeSelectView mFaceView;
	private View mInputBar;
	private View mRecordBar;
	private EditText mInputText;
	/**
	 * Text length as measured by Utils.getTextNum, reset before each edit and recomputed after it.
	 */
	private float mCharNum;
	private FrameLayout mMoreBtn;
	private AudioHelper mAudiohHelper;
	private RecordAudioView mRecordingView;
	private int mPopWidth = 0;
	private int mPopHeight = 0;
	private ChatSendListner mChatSendListner;
	/**
	 * True when the text row is the active row; kept while the bar is hidden so showBottomBar
	 * restores the same row.
	 */
	private boolean mIsTextView = true;
	private Animation mAnimIn, mAnimOut;
	private ImageView mMoreImg;

	public interface ChatSendListner {
		void onSelectPic();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.frag_cm_chat_bar, container,
				false);
		return mParentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mParentView.findViewById(R.id.ll_hide_view).setVisibility(View.GONE);

		initString();
		mRecordBar = mParentView.findViewById(R.id.rl_bottom_record_bar);
		mInputBar = mParentView.findViewById(R.id.ll_bottom_text_bar);
		mAudiohHelper = new AudioHelper(getActivity());
		ViewUtils.setViewState(mRecordBar, View.GONE);
		ViewUtils.setViewState(mInputBar, View.VISIBLE);
		mInputText = (EditText) mParentView.findViewById(R.id.et_discuss_text);
		setViewListner(R.id.ib_discuss_add_audio);
		setViewListner(R.id.ib_discuss_add_text);
		setViewListner(R.id.ib_discuss_send);
		setViewListner(R.id.fl_discuss_add_more);
		mInputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Turns face codes in the newly inserted range into images and moves the cursor to
				// the end of that range. After setText the range is the whole text, so the cursor
				// lands at the end.
				FaceModeSelectView.processContentFace(getActivity(),
						(Spannable) s, start, count);
				mInputText.setSelection(start + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mCharNum = 0;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener learns the bar height and whether the box is now empty, for
				// instance a count of 0 right after the text is cleared.
				mCharNum = Utils.getTextNum(s);
				mListner.editChanged(mInputBar.getHeight(), mCharNum == 0);
			}
		});
		// Typing and the emoticon panel exclude each other, so a tap on the box or gaining focus
		// hides the panel.
		mInputText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i("mInputText.setOnClickListener");
				updateFaceView(false);
			}
		});
		mInputText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						LogUtil.i("mInputText.onFocusChange:" + hasFocus);
						if (hasFocus)
							updateFaceView(false);
					}
				});
		mRecordingView = (RecordAudioView) mParentView
				.findViewById(R.id.in_recording);
		mRecordingView.setAudioHelper(mAudiohHelper, false);
		mRecordBtn = (ImageView) mParentView.findViewById(R.id.iv_discuss_record);
		mMoreBtn = (FrameLayout) mParentView
				.findViewById(R.id.fl_discuss_add_more);
		mMoreImg = (ImageView) mMoreBtn
				.findViewById(R.id.iv_discuss_add_more);
		setRecordListner(mRecordBtn);
		SaveUtils.initDir();

		mFaceView = (FaceModeSelectView) mParentView
				.findViewById(R.id.ll_face_view);
		mFaceView.setFaceListener(this);

		// The popup holds the face and photo buttons; their clicks come back to this fragment's
		// onClick.
		View moreView = LayoutInflater.from(getActivity()).inflate(
				R.layout.vw_cm_chat_more_popup, null);
		moreView.findViewById(R.id.ib_discuss_add_face).setOnClickListener(
				this);
		moreView.findViewById(R.id.ib_discuss_add_photo).setOnClickListener(
				this);
		mPopWidth = Utils.dip2px(getActivity(), 102);
		mPopHeight = Utils.dip2px(getActivity(), 53);
		mMoreView = new PopupWindow(moreView, mPopWidth, mPopHeight, false);
		mMoreView.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// With outside touches allowed, a tap beside the popup dismisses it, which plays the
		// reverse rotation in onDismiss.
		mMoreView.setOutsideTouchable(true);
		mMoreView.setFocusable(true);
		mMoreView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Animation anim = AnimationUtils.loadAnimation(getActivity(),
						R.anim.chat_btn_rotate_r);
				// setFillAfter keeps the more button at its final rotation once the animation
				// ends.
				anim.setFillAfter(true);
				mMoreImg.startAnimation(anim);
				LogUtil.i("onDismiss");
			}
		});
	}

	@Override
	protected void startRecord() {
		LogUtil.i("startRecord");
		// Recording starts only with free space and when ctrlRecord reports 0; only then is the
		// lock taken, the broadcast sent and the listener told.
		if (!ViewUtils.checkHasSpace()) {
			showErrorToast(getString(R.string.no_space));
		} else if (mRecordingView.ctrlRecord(true, false) == 0) {
			requestLock();
			sendAudioBroadCast(getActivity(), true);
			if (mListner != null)
				mListner.onStartRecord();
		}
	}

	@Override
	protected void stopRecord(boolean needSend) {
		LogUtil.i("stopRecord:" + needSend);
		// Without sending, the recording is just stopped; a result of 1 from ctrlRecord means the
		// clip was too short, and nothing is sent.
		if (!needSend) {
			mRecordingView.ctrlRecord(false, false);
		} else {
			if (mRecordingView.ctrlRecord(false, false) == 1) {
				showErrorToast(record_short);
			} else {
				sendComment(false);
			}
		}
		// The broadcast and the lock release run in every case, pairing with startRecord.
		sendAudioBroadCast(getActivity(), false);
		releaseLock();
	}

	@Override
	protected void showCancel(boolean show) {
		if(mRecordingView!=null){
			mRecordingView.showCancel(show);
		}
	}

	public void showBottomBar(boolean show) {
		// Both animations are loaded together on the first call and reused afterwards.
		if (mAnimIn == null) {
			mAnimIn = AnimationUtils.loadAnimation(getActivity(),
					R.anim.audio_fading_in);
			mAnimOut = AnimationUtils.loadAnimation(getActivity(),
					R.anim.audio_fading_out);
		}
		if (show) {
			if (!mIsTextView) {
				LogUtil.i("showBottomBar1");
				mRecordBar.setVisibility(View.VISIBLE);
				ViewUtils.startAnimation(mRecordBar, mAnimIn);
			} else {
				LogUtil.i("showBottomBar2");
				mInputBar.setVisibility(View.VISIBLE);
				ViewUtils.startAnimation(mInputBar, mAnimIn);
			}
		} else {
			// Hiding records which row was visible, so a later show brings back the same row;
			// hiding the text row also closes the emoticon panel.
			if (mRecordBar.getVisibility() == View.VISIBLE) {
				LogUtil.i("showBottomBar3");
				mIsTextView = false;
				mRecordBar.setVisibility(View.GONE);
				ViewUtils.startAnimation(mRecordBar, mAnimOut);
			} else {
				LogUtil.i("showBottomBar4");
				mIsTextView = true;
				mInputBar.setVisibility(View.GONE);
				ViewUtils.startAnimation(mInputBar, mAnimOut);
				updateFaceView(false);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The casts throw ClassCastException unless the activity implements both RecordListner and
		// ChatSendListner; both are set before super.onAttach runs.
		mListner = (RecordListner) activity;
		mChatSendListner = (ChatSendListner) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			if (view.getId() == R.id.ib_discuss_send) {
				sendComment(true);
			} else if (view.getId() == R.id.ib_discuss_add_audio) {
				updateBottomView(true);
			} else if (view.getId() == R.id.ib_discuss_add_text) {
				if (!mInRecording)
					updateBottomView(false);
			} else if (view.getId() == R.id.ll_hide_view) {
				updateFaceView(false);
				mListner.setRecordResult(null, 0);
			} else if (view.getId() == R.id.fl_discuss_add_more) {
				processClickMore(view);
			} else if (view.getId() == R.id.ib_discuss_add_face) {
				// Shows the emoticon panel, closes the popup and hides the soft keyboard, so the
				// panel takes the keyboard's place.
				if (mFaceView.getVisibility() == View.GONE) {
					mFaceView.setVisibility(View.VISIBLE);
					mFaceView.requestFocus();
				}
				if (mMoreView.isShowing()) {
					mMoreView.dismiss();
				}
				hideInputKeyboard();
			} else if (view.getId() == R.id.ib_discuss_add_photo) {
				updateFaceView(false);
				if (mMoreView.isShowing()) {
					mMoreView.dismiss();
				}
				if (mChatSendListner != null) {
					mChatSendListner.onSelectPic();
				}
				hideInputKeyboard();
			}
		}
	}

	private void processClickMore(View view) {
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.chat_btn_rotate);
		anim.setFillAfter(true);
		mMoreImg.startAnimation(anim);

		// show the popup centered above the button
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centres the popup over the button and lifts it 8 dp above it. At density 2 the popup is
		// 204 px wide, so a 100 px button at x 500 gives dalta 52 and a popup x of 448.
		int dalta = (mPopWidth - view.getWidth()) / 2;
		LogUtil.i("location:" + location[0] + "," + location[1]);
		mMoreView.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP,
				location[0] - dalta, location[1] - mPopHeight
						- Utils.dip2px(null, 8));

	}

	/**
	 * Returns true when back was used to close the emoticon panel, false when the caller should
	 * handle it.
	 */
	public boolean onBackKeyDown() {
		LogUtil.i("onBackKeyDown");
		boolean handle = false;
		if (mFaceView != null && mFaceView.getVisibility() == View.VISIBLE) {
			mFaceView.setVisibility(View.GONE);
			handle = true;
		}
		return handle;
	}

	private void updateBottomView(boolean record) {
		if (record) {
			mIsTextView = false;
			updateFaceView(false);
			ViewUtils.setViewState(mRecordBar, View.VISIBLE);
			ViewUtils.setViewState(mInputBar, View.GONE);
			hideInputKeyboard();
		} else {
			mIsTextView = true;
			ViewUtils.setViewState(mRecordBar, View.GONE);
			ViewUtils.setViewState(mInputBar, View.VISIBLE);
		}

	}

	/**
	 * Changes visibility only when it differs from the requested state; a null panel is ignored.
	 */
	private void updateFaceView(boolean show) {
		if (mFaceView != null) {
			if (mFaceView.getVisibility() == View.GONE && show) {
				mFaceView.setVisibility(View.VISIBLE);
			}
			if (mFaceView.getVisibility() == View.VISIBLE && !show) {
				mFaceView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always discards the recording and closes the panel. resetText also clears the text, shows
	 * iv_shade and tells the listener that the box is empty.
	 */
	public void resetAudio(boolean resetText) {
		LogUtil.i("resetAudio:" + resetText);
		if (mRecordingView != null) {
			mRecordingView.deleteRecord();
		}
		updateFaceView(false);
		if (mInputText != null && resetText) {
			mInputText.setText("");
			ViewUtils.setViewState(mParentView.findViewById(R.id.iv_shade),
					View.VISIBLE);
			mListner.editChanged(mInputBar.getHeight(), true);
		}
	}

	public void showInputSoft() {
		// The keyboard is raised only while the text row is active.
		if (mIsTextView) {
			LogUtil.i("showInputSoft");
			mInputText.requestFocus();
			ViewMain.showInputSoft(getActivity(), mInputText);
		}
	}

	public void hideInputKeyboard() {
		LogUtil.i("hideInputKeyboard");
		ViewMain.ctrlInputSoft(mInputText, false);
	}

	private void sendComment(boolean isText) {
		// Nothing is sent once the fragment is detached, has no listener or is not visible.
		if (getActivity() == null || mListner == null || !isVisible())
			return;
		synchronized (mListner) {
			if (isText) {
				String text = "";
				if (mInputText != null) {
					text = mInputText.getText().toString().trim();
				}
				if (Utils.isEmpty(text)) {
					showErrorToast(record_null_content);
				} else {
					// mCharNum is a float, so it is rounded up before the limit check: 300.5 gives
					// 301 and is rejected.
					int count = (int) Math.ceil(mCharNum);
					LogUtil.i("sendComment:" + count);
					if (count > MAX_CHAT) {
						showErrorToast(record_over_content_chat);
					} else {
						ViewMain.ctrlInputSoft(mInputText, false);
						mListner.setRecordResult(text);
					}
				}

			} else {
				if (mRecordingView.getRecorder() != null) {
					int timer = mRecordingView.getRecorder().getRecordTime();
					// Recordings with a recorded time below 1 are dropped without any message.
					if (timer >= 1) {
						mListner.setRecordResult(mRecordingView.getRecorder()
								.getAudioPath(), timer);
					}
				}

			}
		}
	}

	@Override
	public void selectFace(int resId, String name) {
		if (resId == 0 || getActivity() == null)
			return;
		// Replaces the selection with "[name]" and resets the whole text, letting the TextWatcher
		// turn the code into an image. For example, "hi" with the cursor at 2 and name smile
		// becomes "hi[smile]".
		int start = mInputText.getSelectionStart();
		int end = mInputText.getSelectionEnd();
		String oldMessage = mInputText.getText().toString();
		String newMessage = "[" + name + "]";
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(oldMessage, 0, start);
		sb.append(newMessage);
		sb.append(oldMessage, end, oldMessage.length());
		mInputText.setText(sb);
	}

	@Override
	public void deleteFace() {
		// Removes the text under the last ImageSpan returned for the range from 0 to the cursor;
		// with no span there, nothing changes.
		Editable editable = mInputText.getEditableText();
		int tmpPosition = mInputText.getSelectionStart();
		ImageSpan[] spans = editable.getSpans(0,
				tmpPosition, ImageSpan.class);
		if (spans != null && spans.length > 0) {
			ImageSpan lastSpan = spans[(-1 + spans.length)];
			Editable text = mInputText.getText();
			text
					.delete(editable.getSpanStart(lastSpan), editable
							.getSpanEnd(lastSpan));
			mInputText.invalidate();
		}
	}

	public int getBarTopPos() {
		int[] location = new int[2];
		// Screen y of the top of the record row when it is visible, otherwise of the text row.
		if (mRecordBar.getVisibility() == View.VISIBLE) {
			mRecordBar.getLocationOnScreen(location);
		} else {
			mInputBar.getLocationOnScreen(location);
		}
		return location[1];
	}

	@Override
	public void onDestroy() {
		// The recording view is released before the base class tears down.
		if (mRecordingView != null) {
			mRecordingView.onDestroy();
		}
		super.onDestroy();
	}

}
