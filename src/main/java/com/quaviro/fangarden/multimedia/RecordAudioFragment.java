/*
 * Drives the bottom message bar of a chat or comment screen, switching between a text input bar
 * and a voice recording bar, with an emoji panel, a "more" popup, a reply header and @-mention
 * insertion. onAttach binds the host activity as mListner (required) and mAlertSendListner
 * (optional), and onViewCreated must run next because it wires the views according to the
 * IS_LIVE_CHAT argument. Live chat shows only text input and the face toggle, so mRecordingView,
 * mMoreView and mMoreImg stay null there, while normal mode leaves mFaceBtn null. Text sends are
 * checked against mCharNum, which the text watcher keeps current, and audio sends go from
 * stopRecord through sendComment(false). In both cases the result reaches the activity through
 * mListner.setRecordResult.
 */
package com.quaviro.fangarden.multimedia;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.fangarden.ViewMain;
import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.view.FaceModeSelectView;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class RecordAudioFragment extends BaseAudioFragment implements FaceModeSelectView.FaceModeListener {
    private View mRecordBar;
    private View mInputBar;
    private View mReplyView;
    private EditText mInputText;
    private FaceModeSelectView mFaceView;
    private ImageButton mFaceBtn;

    private FrameLayout mMoreBtn;
    private ImageView mMoreImg;
    /**
     * Read once from the IS_LIVE_CHAT argument; it decides which controls are wired and which
     * length limits sendComment applies.
     */
    private boolean mIsLiveChat = false;
    private AlertSendListener mAlertSendListner;

    private RecordAudioView mRecordingView;

    private PopupWindow mMoreView;
    private int mPopWidth = 0;
    private int mPopHeight = 0;

    private Animation mAnimIn;
    private Animation mAnimOut;
    /**
     * Which bar showBottomBar brings back: true means the text input bar, false the record bar.
     * Hiding the bar records which one was visible.
     */
    private boolean mIsTextView = true;
    /**
     * True while the reply header is shown, so showBottomBar hides and restores it together with
     * the bar.
     */
    private boolean isInReply = false;
    /**
     * Weighted text length from Utils.getTextNum. It is a float, so sendComment truncates it for
     * the lower limit and rounds it up for the upper limits.
     */
    private float mCharNum;
    private AudioHelper mAudiohHelper;
    public static final String IS_LIVE_CHAT = "is_live_chat";
    /**
     * Live chat text must have at least this many whole units after truncation, and at most
     * MAX_LIVE_CHAT after rounding up.
     */
    private static final int MIN_LIVE_CHAT = 5;
    private static final int MAX_LIVE_CHAT = 70;
    /**
     * Upper length limit for text sent outside live chat.
     */
    private static final int MAX_CM = 100;
    public static final int DEFAULT_HEIGHT = 54;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.frag_cm_msg_bar, container, false);
        return mParentView;
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        // Without arguments the fragment stays in normal mode and the reply labels keep their
        // layout colours.
        if (b != null) {
            mIsLiveChat = b.getBoolean(IS_LIVE_CHAT, false);
            ((TextView) mParentView.findViewById(R.id.tv_discuss_reply_t)).setTextColor(ViewMain.mParams
                    .getRes_color_theme());
            ((TextView) mParentView.findViewById(R.id.tv_discuss_reply)).setTextColor(ViewMain.mParams
                    .getRes_color_theme());
        }

        // The hide area is clickable only in live chat; otherwise it is removed from the layout.
        if (mIsLiveChat) {
            setViewListner(R.id.ll_hide_view);
        } else {
            mParentView.findViewById(R.id.ll_hide_view).setVisibility(View.GONE);
        }
        initString();

        mRecordBar = mParentView.findViewById(R.id.rl_bottom_record_bar);
        mInputBar = mParentView.findViewById(R.id.ll_bottom_text_bar);
        mReplyView = mParentView.findViewById(R.id.rl_reply_view);

        mFaceView = (FaceModeSelectView) mParentView.findViewById(R.id.ll_face_view);
        mFaceView.setFaceListener(this);
        mAudiohHelper = new AudioHelper(getActivity());

        /** 关闭发语音话条 **/
        ViewUtils.setViewState(mRecordBar, View.GONE);
        ViewUtils.setViewState(mInputBar, View.VISIBLE);

        mInputText = (EditText) mParentView.findViewById(R.id.et_discuss_text);
        // Live chat drops the audio and "more" buttons and uses only the face toggle. mFaceBtn is
        // assigned only here, which is why later code null-checks it.
        if (mIsLiveChat) {
            mFaceBtn = (ImageButton) mParentView.findViewById(R.id.iv_discuss_add_face);
            ViewUtils.setViewState(mInputBar.findViewById(R.id.ib_discuss_add_audio), View.GONE);
            ViewUtils.setViewState(mInputBar.findViewById(R.id.fl_discuss_add_more), View.GONE);
            setViewListner(R.id.iv_discuss_add_face);
        } else {
            ViewUtils.setViewState(mInputBar.findViewById(R.id.iv_discuss_add_face), View.GONE);
            setViewListner(R.id.fl_discuss_add_more);
            setViewListner(R.id.ib_discuss_add_audio);
            setViewListner(R.id.ib_discuss_add_text);
            setViewListner(R.id.iv_reply_close);
        }
        // The send button is wired in both modes.
        setViewListner(R.id.ib_discuss_send);

        /** 文本输入框 **/
        mInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 监听更改
                FaceModeSelectView.processContentFace(getActivity(), (Spannable) s, start, count);
                // Keeps the caret at the end of the inserted text, because processContentFace may
                // rewrite spans in that range.
                mInputText.setSelection(start + count);
                // Only a single typed character is checked, so an "@" inside pasted text does not
                // open user selection.
                if (count == 1) {
                    String tempStr = mInputText.getText().toString();
                    LogUtil.i("onTextChanged  temp:" + tempStr.substring(start, start + 1));
                    if ("@".equals(tempStr.substring(start, start + 1))) {
                        // This setText fires the watcher again with a shorter text and count 0, so
                        // it does not loop. The cursor goes back where the "@" was.
                        mInputText.setText(tempStr.substring(0, start) + tempStr.substring(start + 1));
                        mInputText.setSelection(start);
                        if (mAlertSendListner != null) {
                            mAlertSendListner.onSelectAtUser();
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The count is cleared before each change and recomputed in afterTextChanged, so
                // it always reflects the final text.
                mCharNum = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {// 输入框输入完成后
                mCharNum = Utils.getTextNum(s);
                // Reports the bar height and whether the field is now empty, so the host can
                // adjust its layout and send state.
                mListner.editChanged(mInputBar.getHeight(), mCharNum == 0);
            }

        });
        mInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("mInputText.setOnClickListener");
                updateFaceView(false);
            }
        });
        mInputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.i("mInputText.onFocusChange:" + hasFocus);
                if (hasFocus) {
                    updateFaceView(false);
                }
            }
        });

        // Recording view, record button and "more" popup exist only outside live chat.
        if (!mIsLiveChat) {
            mRecordingView = (RecordAudioView) mParentView.findViewById(R.id.in_recording);
            mRecordingView.setAudioHelper(mAudiohHelper, false);
            /** 语音按钮 **/
            mRecordBtn = (ImageView) mParentView.findViewById(R.id.iv_discuss_record);
            setRecordListner(mRecordBtn);
            mMoreBtn = (FrameLayout) mParentView.findViewById(R.id.fl_discuss_add_more);
            mMoreImg = (ImageView) mMoreBtn.findViewById(R.id.iv_discuss_add_more);

            View moreView = LayoutInflater.from(getActivity()).inflate(R.layout.vw_cm_msg_more_popup, null);
            moreView.findViewById(R.id.ib_discuss_add_face).setOnClickListener(this);
            moreView.findViewById(R.id.ib_discuss_add_alert).setOnClickListener(this);

            // The popup is 102 by 53 dp, converted to pixels. processClickMore uses these sizes to
            // centre it above the button.
            mPopWidth = Utils.dip2px(getActivity(), 102);
            mPopHeight = Utils.dip2px(getActivity(), 53);
            mMoreView = new PopupWindow(moreView, mPopWidth, mPopHeight, false);

            // A transparent background together with setOutsideTouchable lets a tap outside the
            // popup dismiss it.
            mMoreView.setBackgroundDrawable(new ColorDrawable(0));
            // 是否点击外部区域即取消
            mMoreView.setOutsideTouchable(true);
            // 设置是否能获得焦点
            mMoreView.setFocusable(true);

            mMoreView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Plays the reverse of the rotation started in processClickMore; fillAfter
                    // keeps the icon at its final angle.
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.chat_btn_rotate_r);
                    anim.setFillAfter(true);
                    mMoreImg.startAnimation(anim);
                    LogUtil.i("onDismiss");
                }
            });
        }
        SaveUtils.initDir();
    }

    @Override
    protected void startRecord() {// 开始录音
        LogUtil.i("startRecord");
        // Checks for free space before anything else. Only a RECORD_OK result takes the lock,
        // sends the start broadcast and notifies the listener, so a failed start leaves no
        // callbacks behind.
        if (!ViewUtils.checkHasSpace()) {
            showErrorToast(getString(R.string.no_space));
        } else {
            if (mRecordingView.ctrlRecord(true, true) == RecordAudioHelper.RECORD_OK) {
                requestLock();
                sendAudioBroadCast(getActivity(), true);
                // 回调
                if (mListner != null) {
                    mListner.onStartRecord();
                }
            }
        }
    }

    @Override
    protected void stopRecord(boolean send) {// 停止录音
        LogUtil.i("stopRecord:" + send);
        // With send false the clip is stopped and nothing is sent. With send true a clip rejected
        // as too short shows a toast instead of being sent.
        if (!send) {
            mRecordingView.ctrlRecord(false, true);
        } else {
            if (mRecordingView.ctrlRecord(false, true) == RecordAudioHelper.RECORD_ERROR_SHORT) {
                showErrorToast(record_short);
            } else {
                sendComment(false);
            }
        }
        // The stop broadcast and lock release run on every path, whatever the send outcome.
        sendAudioBroadCast(getActivity(), false);
        releaseLock();
    }

    public void showBottomBar(boolean isShow) { // 显示底部栏
        // Both animations are loaded lazily, once, on the first call.
        if (mAnimIn == null) {
            mAnimIn = AnimationUtils.loadAnimation(getActivity(), R.anim.audio_fading_in);
            mAnimOut = AnimationUtils.loadAnimation(getActivity(), R.anim.audio_fading_out);
        }
        if (isShow) {
            if (!mIsTextView) {
                LogUtil.i("showBottomBar1");
                mRecordBar.setVisibility(View.VISIBLE);
                ViewUtils.startAnimation(mRecordBar, mAnimIn);
            } else {
                LogUtil.i("showBottomBar2");
                mInputBar.setVisibility(View.VISIBLE);
                ViewUtils.startAnimation(mInputBar, mAnimIn);
            }
            if (isInReply)
                mReplyView.setVisibility(View.VISIBLE);
        } else {
            // Hiding remembers which bar was visible in mIsTextView. For example, hiding while the
            // record bar shows sets it to false, so the next showBottomBar(true) restores the
            // record bar rather than the input bar.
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
            if (isInReply)
                mReplyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the on-screen y of whichever bar is visible, falling back to the input bar when the
     * record bar is not visible.
     */
    public int getBarTopPos() {// 获取栏的顶部位置
        int[] locationBom = new int[2];
        if (mRecordBar.getVisibility() == View.VISIBLE) {
            mRecordBar.getLocationOnScreen(locationBom);
        } else {
            mInputBar.getLocationOnScreen(locationBom);
        }
        return locationBom[1];
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement RecordListner or this cast throws; AlertSendListener is
        // optional.
        mListner = (RecordListner) activity;
        if (activity instanceof AlertSendListener) {
            mAlertSendListner = (AlertSendListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.ib_discuss_send) { // 发送
                sendComment(true);
            } else if (v.getId() == R.id.ib_discuss_add_audio) { // 录音
                updateBottomView(true);
            } else if (v.getId() == R.id.ib_discuss_add_text) { // 文本发送
                // Switching back to text, and closing the reply header, are ignored while a
                // recording is in progress.
                if (!mInRecording) {
                    updateBottomView(false);
                }
            } else if (v.getId() == R.id.ll_hide_view) { // 直播时点击隐藏区域
                updateFaceView(false);
                // In live chat a tap outside the bar closes the emoji panel and reports an empty
                // result (null, 0) to the listener.
                mListner.setRecordResult(null, 0);
            } else if (v.getId() == R.id.iv_reply_close) { // 关闭回复框
                if (!mInRecording) {
                    isInReply = false;
                    mReplyView.setVisibility(View.GONE);
                    ViewUtils.setViewState(mParentView.findViewById(R.id.iv_shade), View.VISIBLE);
                    mListner.editChanged(mInputBar.getHeight(), true);
                }
            } else if (v.getId() == R.id.iv_discuss_add_face) { // 选择表情 处理直播的情况
                // Live chat toggle: the button icon always shows the other input mode, and the
                // keyboard is hidden whenever the emoji panel is open.
                if (mFaceView.getVisibility() == View.VISIBLE) {
                    mFaceBtn.setImageResource(R.drawable.record_add_face_selector);
                    mFaceView.setVisibility(View.GONE);
                    showInputSoft();
                } else {
                    mFaceBtn.setImageResource(R.drawable.keyboard_btn);
                    mFaceView.setVisibility(View.VISIBLE);
                    hideInputKeyboard();
                    mFaceView.requestFocus();
                }
            } else if (v.getId() == R.id.ib_discuss_add_face) { // 选择表情
                // This popup entry only opens the panel; closing it goes through updateFaceView or
                // the back key.
                if (mFaceView.getVisibility() == View.GONE) {
                    mFaceView.setVisibility(View.VISIBLE);
                    mFaceView.requestFocus();
                }
                if (mMoreView.isShowing()) {
                    mMoreView.dismiss();
                }
                hideInputKeyboard();
            } else if (v.getId() == R.id.fl_discuss_add_more) { // 更多弹出面板
                processClickMore(v);
            } else if (v.getId() == R.id.ib_discuss_add_alert) { // 选择@
                updateFaceView(false);
                if (mMoreView.isShowing()) {
                    mMoreView.dismiss();
                }
                if (mAlertSendListner != null) {
                    mAlertSendListner.onSelectAtUser();
                }
                hideInputKeyboard();
            }
        }
    }

    private void processClickMore(View view) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.chat_btn_rotate);
        anim.setFillAfter(true);
        mMoreImg.startAnimation(anim);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Horizontal offset that centres the wider popup over the button. For example, with a 102
        // dp popup over a 48 dp button, dalta is 27 dp. The popup's left edge is then 27 dp left
        // of the button, and its bottom sits 8 dp above it.
        int dalta = (mPopWidth - view.getWidth()) / 2;
        LogUtil.i("location:" + location[0] + "," + location[1]);
        mMoreView.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, location[0] - dalta, location[1] - mPopHeight
                - Utils.dip2px(null, 8));
    }

    /**
     * Returns true only when it closed the emoji panel, so the caller knows the back press was
     * consumed.
     */
    public boolean onBackKeyDown() {
        LogUtil.i("onBackKeyDown");
        boolean isHandle = false;
        if (mFaceView != null && mFaceView.getVisibility() == View.VISIBLE) {
            if (mFaceBtn != null) {
                mFaceBtn.setImageResource(R.drawable.record_add_face_selector);
            }
            mFaceView.setVisibility(View.GONE);
            isHandle = true;
        }
        return isHandle;
    }

    private void updateBottomView(boolean isRecord) {// 更新底部栏
        if (isRecord) {
            // 切换录音模块
            mIsTextView = false;
            // Entering record mode also closes the emoji panel and the keyboard so they do not
            // cover the record bar.
            updateFaceView(false);
            ViewUtils.setViewState(mRecordBar, View.VISIBLE);
            ViewUtils.setViewState(mInputBar, View.GONE);
            hideInputKeyboard();
        } else {
            // 显示文本输入
            mIsTextView = true;
            ViewUtils.setViewState(mRecordBar, View.GONE);
            ViewUtils.setViewState(mInputBar, View.VISIBLE);
        }
    }

    /**
     * Acts only when the requested state differs from the current one, and keeps the face button
     * icon in step with the panel.
     */
    private void updateFaceView(boolean isShow) {
        if (mFaceView != null) {
            if (mFaceView.getVisibility() == View.GONE && isShow) {
                mFaceView.setVisibility(View.VISIBLE);
                if (mFaceBtn != null) {
                    mFaceBtn.setImageResource(R.drawable.keyboard_btn);
                }
            }
            if (mFaceView.getVisibility() == View.VISIBLE && !isShow) {
                mFaceView.setVisibility(View.GONE);
                if (mFaceBtn != null) {
                    mFaceBtn.setImageResource(R.drawable.record_add_face_selector);
                }
            }
        }
    }

    public void setReplay(String name) {// 设置回复
        isInReply = true;
        mReplyView.setVisibility(View.VISIBLE);
        // The shade is hidden while the reply header shows and restored when the header closes.
        ViewUtils.setViewState(mParentView.findViewById(R.id.iv_shade), View.GONE);
        ((TextView) mReplyView.findViewById(R.id.tv_discuss_reply)).setText(name);
    }

    public void resetAudio(boolean isSendSuc) {
        LogUtil.i("resetAudio:" + isSendSuc);
        // 清空录音
        if (mRecordingView != null) {
            // The recording is discarded on every call, but the text and reply header are cleared
            // only after a successful send.
            mRecordingView.deleteRecord();
        }
        updateFaceView(false);
        // 清空内容
        if (mInputText != null && isSendSuc) {
            isInReply = false;
            mInputText.setText("");
            mReplyView.setVisibility(View.GONE);
            ViewUtils.setViewState(mParentView.findViewById(R.id.iv_shade), View.VISIBLE);
            mListner.editChanged(mInputBar.getHeight(), true);
        }
    }

    public void showInputSoft() {
        // The keyboard is requested only in text mode, so it does not appear over the record bar.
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
        // A send is silently dropped when the fragment is detached or not visible.
        if (getActivity() != null && mListner != null && isVisible()) {
            synchronized (mListner) {
                if (isText) {//发送文本内容
                    String text = "";
                    if (mInputText != null) {
                        text = mInputText.getText().toString().trim();
                    }
                    if (Utils.isEmpty(text)) {
                        showErrorToast(record_null_content);
                    } else {
                        // Example: a count of 4.5 gives curSize 4 and ceilSize 5. In live chat
                        // that is rejected as too short, since 4 is below 5.
                        int curSize = (int) mCharNum;
                        int ceilSize = (int) Math.ceil(mCharNum);
                        LogUtil.i("sendComment:" + curSize);
                        if (mIsLiveChat) {
                            if (curSize < MIN_LIVE_CHAT) {
                                showErrorToast(record_live_chat_too_short);
                                return;
                            }
                            if (ceilSize > MAX_LIVE_CHAT) {
                                showErrorToast(record_live_chat_too_long);
                                return;
                            }
                        } else if (ceilSize > MAX_CM) {
                            showErrorToast(record_over_content_cm);
                            return;
                        }
                        // The keyboard is hidden only after the text passes every check, so a
                        // rejected text can be edited at once.
                        ViewMain.ctrlInputSoft(mInputText, false);
                        mListner.setRecordResult(text);
                    }
                } else {//发送音频
                    if (mRecordingView.getRecorder() != null) {
                        int length = mRecordingView.getRecorder().getRecordTime();
                        // An audio clip is reported only if the recorder kept at least one whole
                        // second.
                        if (length >= 1) {
                            mListner.setRecordResult(mRecordingView.getRecorder().getAudioPath(), length);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void selectFace(int faceRes, String pathName) {
        if (faceRes != 0 && getActivity() != null) {
            // Replaces the current selection, or inserts at the caret, with "[pathName]". toString
            // drops the existing spans, but setText fires the watcher over the whole new text, so
            // processContentFace rebuilds them and the caret ends at the end of the text.
            final int start = mInputText.getSelectionStart();
            final int end = mInputText.getSelectionEnd();
            // 先拿出之前的文本
            String preText = mInputText.getText().toString();
            // 拼装现在的文本
            String addText = "[" + pathName + "]";
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(preText, 0, start);
            sb.append(addText);
            sb.append(preText, end, preText.length());
            mInputText.setText(sb);
        }
    }

    public void addAtUserName(String userName) {// 添加@用户昵称
        if (!Utils.isEmpty(userName)) {
            // Same splice as selectFace with the plain name. The caret again ends at the end of
            // the text, because setText fires the watcher.
            final int start = mInputText.getSelectionStart();
            final int end = mInputText.getSelectionEnd();
            // 先拿出之前的文本
            String preText = mInputText.getText().toString();
            // 拼装现在的文本
            String addText = userName;
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(preText, 0, start);
            sb.append(addText);
            sb.append(preText, end, preText.length());
            mInputText.setText(sb);
        }
    }

    @Override
    public void deleteFace() {
        Spanned editable = mInputText.getEditableText();
        int position = mInputText.getSelectionStart();
        // Only spans starting before the caret are considered, and the last of them is removed.
        // With the caret at position 0 nothing is deleted.
        ImageSpan[] spans = editable.getSpans(0, position, ImageSpan.class);
        if (spans != null && spans.length > 0) {
            ImageSpan span = spans[spans.length - 1];
            Editable e = mInputText.getText();
            e.delete(editable.getSpanStart(span), editable.getSpanEnd(span));
            mInputText.invalidate();
        }
    }

    @Override
    protected void showCancel(boolean isCancel) {
        if (mRecordingView != null) {
            mRecordingView.showCancel(isCancel);
        }
    }

    @Override
    public void onDestroy() {
        if (mRecordingView != null) {
            mRecordingView.onDestroy();
        }
        super.onDestroy();
    }
}
