/*
 * Shows the latest daily item in a sliding fragment. Once the view exists it asks
 * StarDataController to load the daily entry, with itself as listener, and onTaskFinish posts the
 * result through mHandler to updateView. updateView picks a video layout or a picture-and-audio
 * layout from the cached last item and from whether the fragment was opened from home, and
 * updateViewInside fills that layout. onClick handles the hide icon, audio playback and video
 * launch. rmFragment and onDestroy release the audio helper and null mHandler so later load
 * results are dropped; the host activity must implement OnRemoveListener.
 */
package com.quaviro.fangarden.two_pm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quaviro.fangarden.multimedia.MediaControlHolder;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.VideoPlayerActivity;
import com.quaviro.fangarden.two_pm.adapter.MsgAudioItemHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.entity.AudioInfo;
import com.quaviro.starapp.entity.DailyItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.Calendar;
import java.util.Date;

public class DailyShowFragment extends Fragment implements View.OnClickListener, ITaskListener {
    /**
     * Argument key read in onViewCreated; when true the date header is filled and the non-VIP
     * display types are chosen.
     */
    public static final String IS_FROM_HOME = "is_from_home";

    /**
     * Display modes set in updateView; while the mode is TYPE_UNKNOWN, updateViewInside does
     * nothing.
     */
    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_VIDEO_VIP = 2;
    private static final int TYPE_PIC = 3;
    private static final int TYPE_PIC_VIP = 4;

    private RelativeLayout mParentView;
    private OnRemoveListener mListener;
    private TextView mYearView, mDayView;
    private View mLoadingView, mAudioView, mVideoView;
    private int mDisplayType = TYPE_UNKNOWN;
    private ImageView mVideoPic;
    private DailyItem mItem;
    /**
     * Created in onViewCreated and set to null on removal or destroy; onTaskFinish posts work only
     * while it is non-null.
     */
    private Handler mHandler;
    private MsgAudioItemHelper mAudioInPicHelper;
    private AudioInfo mInfo;
    private boolean mIsFromHome = false;

    /**
     * Weekday names shared by all instances and loaded once from resources, indexed by
     * Calendar.DAY_OF_WEEK minus one, so the array needs seven entries starting with Sunday.
     */
    private static String[] weekDayItems;

    public interface OnRemoveListener {
        void onRemove();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView");
        mParentView = (RelativeLayout) inflater.inflate(R.layout.fragment_dailyinfo, container, false);
        // The host activity is cast here, so an activity that does not implement OnRemoveListener
        // throws ClassCastException.
        mListener = (OnRemoveListener) getActivity();
        return mParentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHandler = new Handler();
        mLoadingView = mParentView.findViewById(R.id.ll_loading);
        // The root view gets this fragment as click listener, but its id has no case in onClick,
        // so taps on it fall through the switch.
        ViewUtils.setClickListener(mParentView, this);
        ViewUtils.setClickListener(mParentView.findViewById(R.id.iv_hide_icon), this);
        mYearView = (TextView) mParentView.findViewById(R.id.tv_daily_year);
        mDayView = (TextView) mParentView.findViewById(R.id.tv_daily_day);
        mAudioView = mParentView.findViewById(R.id.rl_info_image);
        mVideoView = mParentView.findViewById(R.id.fl_daily_video);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsFromHome = getArguments().getBoolean(IS_FROM_HOME, false);
        }
        if (weekDayItems == null) {
            weekDayItems = getActivity().getResources().getStringArray(R.array.daily_week);
        }
        // The load result comes back asynchronously through onTaskFinish, not as a return value.
        StarDataController.getInstance().loadDaily(getActivity(), this, true);
        ViewUtils.setViewState(mParentView.findViewById(R.id.ll_daily_time), View.GONE);
    }

    /**
     * Parses date with Utils.Format_DAILY and writes the year with the weekday name and the
     * formatted day; if parsing fails the current date is shown instead, and an empty date leaves
     * both views unchanged.
     */
    private void displayDate(String date) {
        if (!Utils.isEmpty(date)) {
            Date currentDate = new Date();
            try {
                currentDate = Utils.Format_DAILY.parse(date);
            } catch (Exception e) {
                LogUtil.i(e.getMessage());
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            int weekIndex = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday gives 4 and
            // reads weekDayItems[3].
            String weekDay = weekDayItems[weekIndex - 1];
            LogUtil.i(weekDayItems.toString());
            LogUtil.i("week:" + calendar.get(Calendar.DAY_OF_WEEK) + "," + weekDay);
            mYearView.setText(calendar.get(Calendar.YEAR) + "  " + weekDay);
            mDayView.setText(Utils.Format_DAILY_DAY.format(currentDate));
        }
    }

    /**
     * Called with failed false after a successful load and true after an error. The loading view
     * is hidden in every case, a failure also removes the fragment, and success with no cached
     * item shows nothing more.
     */
    public void updateView(boolean failed) {
        // Reads the controller's cached item rather than the task result entity.
        DailyItem item = StarDataController.getInstance().getLastItem();
        if (!failed && item != null) {
            if (mIsFromHome) {
                displayDate(item.getDatacode());
            }
            if (!Utils.isEmpty(item.getVideo())) {
                mVideoPic = (ImageView) mVideoView.findViewById(R.id.iv_daily_video);
                // Keeps a 16:9 frame at full screen width, e.g. a 1080 px screen gives 1080 * 9 /
                // 16 = 607 px after integer division.
                int maxHeight = Utils.getScreenWidth() * 9 / 16;
                mVideoPic.setLayoutParams(new FrameLayout.LayoutParams(Utils.getScreenWidth(), maxHeight));
                mVideoView.setVisibility(View.VISIBLE);
                // VIP type unless opened from home; the only effect in updateViewInside is the
                // padding reset for video.
                mDisplayType = TYPE_VIDEO_VIP;
                if (mIsFromHome) {
                    mDisplayType = TYPE_VIDEO;
                }
                updateViewInside(item);
            } else {
                ViewUtils.setViewState(mParentView.findViewById(R.id.ll_daily_audio), View.VISIBLE);
                mAudioView.setVisibility(View.VISIBLE);
                mDisplayType = TYPE_PIC_VIP;
                if (mIsFromHome) {
                    mDisplayType = TYPE_PIC;
                }
                updateViewInside(item);
            }
        }
        mLoadingView.setVisibility(View.GONE);
        if (failed) {
            rmFragment();
        }
    }

    /**
     * Fills the layout for mDisplayType and keeps item in mItem for onClick; returns early while
     * the type is unknown or the item is null.
     */
    private void updateViewInside(DailyItem item) {
        if (mDisplayType == TYPE_UNKNOWN || item == null) { return; }
        mItem = item;
        switch (mDisplayType) {
        case TYPE_PIC_VIP:
        case TYPE_PIC:
            TextView audioView = (TextView) mParentView.findViewById(R.id.tv_audio_text);
            // With an audio URL, builds an AudioInfo from the URL and duration and a new
            // MsgAudioItemHelper bound to the play row; mInfo and mAudioInPicHelper are what
            // onClick later uses to toggle playback.
            if (!Utils.isEmpty(item.getAudio())) {
                MediaControlHolder holder = new MediaControlHolder();
                holder.mCurrentTime = (TextView) mParentView.findViewById(R.id.tv_radio_time);
                holder.mStartBtn = (ImageView) mParentView.findViewById(R.id.iv_item_audio_play);
                holder.mLoadingBar = (ProgressBar) mParentView.findViewById(R.id.pb_item_audio_buffer);
                ViewUtils.setClickListener(mParentView.findViewById(R.id.rl_item_audio_play), this);
                mInfo = new AudioInfo();
                mInfo.setAudioUrl(item.getAudio());
                mInfo.setAudioLength(item.getAudioDuration());
                mAudioInPicHelper = new MsgAudioItemHelper(false);
                mAudioInPicHelper.updateView(mInfo, mParentView.findViewById(R.id.rl_item_audio_play));
                ViewUtils.setViewState(mParentView.findViewById(R.id.rl_item_audio_play), View.VISIBLE);
            } else {
                // The text view is hidden only when the item has neither audio nor text.
                if (Utils.isEmpty(item.getText())) {
                    audioView.setVisibility(View.GONE);
                }
                ViewUtils.setViewState(mParentView.findViewById(R.id.rl_item_audio_play), View.GONE);
            }
            if (!Utils.isEmpty(item.getText())) {
                audioView.setText(item.getText());
            }
            if (!Utils.isEmpty(item.getPicOrg())) {
                // The loading overlay is shown before the image request starts.
                ViewUtils.setViewState(mAudioView.findViewById(R.id.rl_loading_view), View.VISIBLE);
                ImageView picView = (ImageView) mAudioView.findViewById(R.id.iv_info_image);
                FileController.getInstance().loadImage(picView, item.getPicOrg(), 12);
            }
            break;
        case TYPE_VIDEO_VIP:
            mVideoView.setPadding(0, 0, 0, 0);
            // falls through to the common video setup
        case TYPE_VIDEO:
            ViewUtils.setClickListener(mVideoView.findViewById(R.id.iv_daily_video_play), this);
            // mVideoPic was found and sized in updateView before this call, so this case depends
            // on that order.
            FileController.getInstance().loadImage(mVideoPic, item.getPicOrg(), 12);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) { return; }
        switch (v.getId()) {
        case R.id.iv_hide_icon:
            rmFragment();
            break;
        case R.id.rl_item_audio_play:
            mAudioInPicHelper.ctrlPlayState(getActivity(), mInfo, mParentView.findViewById(R.id.rl_item_audio_play));
            break;
        case R.id.iv_daily_video_play:
            // Passes the video URL and, when present, the item text as title through the extras
            // video_url and video_title.
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("video_url", mItem.getVideo());
            if (!Utils.isEmpty(mItem.getText())) {
                intent.putExtra("video_title", mItem.getText());
            }
            getActivity().startActivity(intent);
            break;
        }
    }

    /**
     * Releases audio, drops mHandler so pending loads are ignored, notifies the host, then removes
     * itself with the same slide animations FragmentHelper uses for the daily tag.
     */
    private void rmFragment() {
        LogUtil.i("rmFragment");
        if (mAudioInPicHelper != null) {
            mAudioInPicHelper.release();
            mAudioInPicHelper = null;
        }
        mHandler = null;
        if (mListener != null) {
            mListener.onRemove();
        }
        // getActivity is null once detached, and then the removal transaction is skipped.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.daily_up_in, R.anim.daily_up_out, R.anim.daily_up_in, R.anim.daily_up_out);
                ft.remove(this);
                ft.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onTaskFinish(final int result, int request, final Object entity) {
        // Posting through the handler created in onViewCreated runs the view update on the main
        // thread whatever thread calls this.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A result of 0 counts as success; any other value is handled as an error.
                    if (result == 0) {
                        updateView(false);
                    } else {
                        // When the code returned by showErrorToast equals 30112, a LoginHelper
                        // prompt is shown first: the daily notice when opened from home, otherwise
                        // the login hint.
                        if (StarApp.getMyApplication().showErrorToast(entity) == 30112L) {
                            LoginHelper helper = new LoginHelper(getActivity(), true);
                            if (mIsFromHome) {
                                helper.showDailyNotify();
                            } else {
                                helper.showLoginHint();
                            }
                        }
                        updateView(true);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Same cleanup as rmFragment without the removal transaction.
        LogUtil.i("onDestroy");
        if (mAudioInPicHelper != null) {
            mAudioInPicHelper.release();
            mAudioInPicHelper = null;
        }
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Failures inside the statistics library are only logged so they cannot break the page
        // lifecycle.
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
