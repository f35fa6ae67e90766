/*
 * Drives a two-page ViewPager: page 0 holds the player with name, cover, time and buttons, page 1
 * a single button to bring it back. It shares the MusicControl singleton, registering its own
 * control views and listener, and asks RadioListController for the current and next item. The
 * playlist is fetched in the background on view creation and again whenever it runs out;
 * onTaskFinish hops back to the main thread, and mPlayAfterLoad decides whether the fetched item
 * plays or is only shown. A receiver registered in onCreate and removed in onDestroy pauses and
 * resumes the music around other audio.
 */
package com.quaviro.fangarden.multimedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.RadioListController;
import com.quaviro.starapp.entity.RadioItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

/**
 * 首页电台面板：显示歌名、封面、播放时间，播放/暂停、下一首，可收起(左右两页)。
 * 歌单来自 radio/playlist，经 MusicControl 播放；别的音频发出暂停/播放广播时让出声音。
 */
public class MusicRadioFragment extends Fragment implements View.OnClickListener, ITaskListener,
        MusicControl.MusicListener {

    /** 可见区域高度，HomeActivity 显示面板前设置 */
    public static int screenHeight;

    private ViewPager mViewPager;
    private View mShowView;
    private View mHideView;
    private TextView mMusicName;
    private ImageView mRadioIcon;
    /**
     * Created in onCreate on the main thread, so posted task results run there.
     */
    private Handler mHandler;
    /**
     * True while a playlist request is running, so repeated taps don't start another one.
     */
    private boolean mInLoading;
    /** 歌单取回后接着播放 */
    private boolean mPlayAfterLoad;
    private RadioReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseAudioFragment.ACTION_PLAY);
        filter.addAction(BaseAudioFragment.ACTION_PAUSE);
        mReceiver = new RadioReceiver();
        // Registered on the activity, so onDestroy unregisters it on the same activity.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.frag_music_radio, container, false);
        // Both pages are inflated once and reused by the adapter, which lets onViewCreated look up
        // their views directly.
        mShowView = inflater.inflate(R.layout.frag_music_radio_show, null);
        mHideView = inflater.inflate(R.layout.frag_music_radio_hide, null);
        mViewPager = (ViewPager) parentView.findViewById(R.id.viewpager_radio);
        mViewPager.setAdapter(new RadioPagerAdapter());
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMusicName = (TextView) mShowView.findViewById(R.id.tool_mr_tv_music_name);
        mRadioIcon = (ImageView) mShowView.findViewById(R.id.tool_mr_iv_radio_icon);
        MediaControlHolder holder = new MediaControlHolder();
        holder.mCurrentTime = (TextView) mShowView.findViewById(R.id.tool_mr_tv_radio_time);
        holder.mStartBtn = (ImageView) mShowView.findViewById(R.id.tool_mr_iv_radio_play);
        holder.mLoadingBar = (ProgressBar) mShowView.findViewById(R.id.tool_mr_radio_loading);
        mShowView.findViewById(R.id.tool_mr_rl_radio_play).setOnClickListener(this);
        mShowView.findViewById(R.id.tool_mr_iv_radio_next).setOnClickListener(this);
        mShowView.findViewById(R.id.tool_mr_iv_hide).setOnClickListener(this);
        mHideView.findViewById(R.id.tool_mr_iv_show).setOnClickListener(this);
        // Replaces whatever holder and listener another screen had set on the shared MusicControl.
        MusicControl.getInstance().setControlView(holder, this);
        // Shows the last known item at once without playing it.
        RadioItem item = RadioListController.getInstance().getCurItem();
        if (item != null) {
            showItem(item);
        }
        // Fetches a fresh list but only shows its item, since no playback was asked for.
        loadList(false);
    }

    private void loadList(boolean play) {
        // Set even when a fetch is already running, so a later tap can turn autoplay on; the flag
        // is read when that fetch finishes.
        mPlayAfterLoad = play;
        if (!mInLoading) {
            mInLoading = true;
            TaskHelper.loadRadiolist(getActivity(), this, null, null);
        }
    }

    private void showItem(RadioItem item) {
        mMusicName.setText(item.getName());
        FileController.getInstance().loadImage(mRadioIcon, item.getPicUrl(), 3);
    }

    private void play(RadioItem item) {
        showItem(item);
        // play returns false only when the player couldn't be set up; later failures arrive
        // through onMusicError.
        if (!MusicControl.getInstance().play(item.getAudioUrl())) {
            mMusicName.setText(R.string.radio_failed);
        }
    }

    private void playNext() {
        // Stopping first resets the control bar even when no next item exists.
        MusicControl.getInstance().stop();
        RadioItem item = RadioListController.getInstance().nextItem();
        if (item != null) {
            play(item);
        } else {
            // 歌单播完，取新的一批
            mMusicName.setText(R.string.radio_retrying);
            loadList(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_mr_rl_radio_play) {
            MusicControl control = MusicControl.getInstance();
            RadioItem item = RadioListController.getInstance().getCurItem();
            // A loaded player toggles; otherwise the current item plays, or, with none, the list
            // is fetched and then played.
            if (control.isLoaded()) {
                control.doStartPause();
            } else if (item != null) {
                play(item);
            } else {
                mMusicName.setText(R.string.radio_retrying);
                loadList(true);
            }
        } else if (id == R.id.tool_mr_iv_radio_next) {
            playNext();
        } else if (id == R.id.tool_mr_iv_hide) {
            // Page 1 is the collapsed button, so scrolling there hides the panel.
            mViewPager.setCurrentItem(1, true);
        } else if (id == R.id.tool_mr_iv_show) {
            mViewPager.setCurrentItem(0, true);
        }
    }

    @Override
    public void onTaskFinish(final int result, final int request, Object entity) {
        // 任务在后台线程回调
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Only request 41 is handled here; results that arrive after the fragment is
                // detached are dropped.
                if (request != 41 || !isAdded()) {
                    return;
                }
                mInLoading = false;
                RadioListController list = RadioListController.getInstance();
                if (result == 0) {
                    // Only a successful result is saved to file.
                    list.saveToFile();
                }
                RadioItem item = list.getCurItem();
                // With no item, result 0 shows radio_null and any other result shows radio_failed.
                if (item == null) {
                    mMusicName.setText(result == 0 ? R.string.radio_null : R.string.radio_failed);
                } else if (!MusicControl.getInstance().isLoaded()) {
                    if (mPlayAfterLoad) {
                        play(item);
                    } else {
                        showItem(item);
                    }
                }
                // Cleared after every result, success or not, so the next plain fetch won't
                // autoplay.
                mPlayAfterLoad = false;
            }
        });
    }

    @Override
    public void onMusicStart() {
        LogUtil.i("radio onMusicStart");
    }

    @Override
    public void onMusicFinish() {
        // Each finished song starts the next one, or refetches the list when none is left.
        playNext();
    }

    @Override
    public void onMusicError() {
        mMusicName.setText(R.string.radio_failed);
    }

    @Override
    public void onDestroy() {
        // Stops the music along with the fragment and detaches its views from the shared
        // MusicControl.
        MusicControl.getInstance().stop();
        MusicControl.getInstance().setControlView(null, null);
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 别的音频开始时暂停电台，结束时恢复
     */
    class RadioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseAudioFragment.ACTION_PAUSE.equals(intent.getAction())) {
                // requestMedia and releaseMedia pair through mPausedByOther, so a PLAY without an
                // earlier PAUSE changes nothing.
                MusicControl.getInstance().requestMedia();
            } else if (BaseAudioFragment.ACTION_PLAY.equals(intent.getAction())) {
                MusicControl.getInstance().releaseMedia();
            }
        }
    }

    /**
     * 第一页是播放面板，第二页是收起后的按钮
     */
    class RadioPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The same two views are added and removed as the pager needs them; they are never
            // recreated.
            View page = position == 0 ? mShowView : mHideView;
            ((ViewPager) container).addView(page);
            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, since the pages keep no state of their own.
            return null;
        }
    }
}
