/*
 * Runs a shake-to-get screen: the user picks a mode from a button fragment, accelerometer events
 * feed a SimulationView, and each detected shake starts a TaskHelper request whose result fills
 * one of three result panels (CP, picture or user). mCurType (1, 2 or 3) is shared by the hint
 * text, the request code sent on shake and the check that accepts a returned result. mResumed and
 * mNeedResumeSimulate let the listener be registered only while the activity is resumed, and
 * re-registered in onResume when detection was wanted. Every task result, including picture saving
 * and follow or unfollow, returns through processTaskFinish keyed by request code. Back first
 * closes the share fragment, then any visible result panel, and only then finishes.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.PersonAdapter;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.fragment.YIYBtnFragment;
import com.quaviro.fangarden.two_pm.fragment.YIYBtnFragment.OnYIYBtnListener;
import com.quaviro.fangarden.view.SimulationView;
import com.quaviro.fangarden.view.SimulationView.SimulationListener;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.ShakeCPInfo;
import com.quaviro.starapp.entity.ShakePicInfo;
import com.quaviro.tools.openshare.BaseDialog.MyDialogListener;
import com.quaviro.tools.openshare.OpenShareFragment;
import com.quaviro.tools.openshare.OpenShareFragment.ShareListener;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.openshare.ShareEntity;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.io.File;

/***
 * 
 * <p>描述:摇一摇的主界面</p>
 */
public class YIYMainActivity extends BaseFragmentActivity implements OnYIYBtnListener, SimulationListener,
        ShareListener {

    /**
     * Created in initialize and released and nulled in onDestroy; playSound checks for null before
     * using it.
     */
    private SoundPool mSoundPool = null;
    /**
     * Sound ID returned by SoundPool.load and passed to play; it stays 0 until initialize has run.
     */
    private int mSound = 0;

    /**
     * Mode picker shown 300 ms after initialize; its taps arrive in onClickBtn.
     */
    private YIYBtnFragment mBtnFragment;
    /**
     * Created on the first share in processShare and reused after that; onDestroy clears it.
     */
    private OpenShareFragment mShareFragment;
    private FragmentManager mFragManager;
    private View mCenterShakeView;
    private View mCenterRollView;
    private TextView mCenterHint;

    private SimulationView mSimulationView;
    private SensorManager mSensorManager;
    private PowerManager mPowerManager;
    private WakeLock mWakeLock;
    private Vibrator mVibrator;
    private Sensor mAccelerometer;

    /**
     * Loaded once, the first time the roll view is shown, and reused on later shakes.
     */
    private Animation mAnim_Move_1, mAnim_Move_2, mAnim_Move_3;

    /**
     * True only while the SimulationView is registered as a sensor listener, so playSound gives no
     * sound or vibration once detection has stopped.
     */
    private boolean mInSimulation = false;
    /**
     * Whether detection should be running: startSimulation sets it and onShake clears it, and
     * onResume reads it. A pause during detection therefore restarts detection on resume, but a
     * pause while a result is loading does not.
     */
    private boolean mNeedResumeSimulate = false;
    /**
     * Mirrors the resumed state, so startSimulation can refuse to register the listener while
     * paused.
     */
    private boolean mResumed = false;
    /**
     * Mode 1, 2 or 3 set by onClickBtn; while it is still 0, changeTextHint changes nothing and
     * onShake sends no request.
     */
    private int mCurType;

    // 显示摇出来的 CP
    private ImageView mCPLeft, mCPRight;
    /**
     * Panel area captured as a bitmap for both save and share; it stays null until the first CP
     * result, and both actions skip their work until then.
     */
    private View mCPShare;
    private TextView mCPHint;
    private View mViewCP, mViewPic, mViewUser;// 显示摇CP/图/人的View
    private TextView mPicHint;
    private ImageView mPicView;
    private ShakeCPInfo mShakeCPInfo;
    /**
     * Read by processShare for the image to share in picture mode; a picture share is skipped
     * while this is null.
     */
    private ShakePicInfo mShakePicInfo;

    // 显示搖人
    private ImageView mAvatar, mGender, mFollowView;
    private TextView mNameView, mIntroView, mFrom;
    /**
     * User on the user panel; the follow button, the profile link and the follow refresh after
     * returning from the profile all read it.
     */
    private UserModel mShakeUser;
    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        if (mNeedResumeSimulate) {
            startSimulation();
        }
        mWakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        stopSimulation();
        mWakeLock.release();
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_yiy_main);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK, tagged with the class name, is held between onResume and
        // onPause.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Passing this as the listener routes the view's onShake and playSound callbacks back to
        // this activity.
        mSimulationView = new SimulationView(this, R.drawable.shake_center_ball, this);
        mCenterShakeView = findViewById(R.id.ll_center_view);
        mCenterRollView = findViewById(R.id.ll_center_roll);
        // The roll view stays hidden until a shake calls ctrlRollView(true).
        mCenterRollView.setVisibility(View.GONE);
        mCenterHint = (TextView) findViewById(R.id.tv_center_hint);
        mCenterHint.setText(getString(R.string.yiy_hint_start));

        ((LinearLayout) mCenterShakeView).addView(mSimulationView);

        // Up to 3 sounds can play at the same time on the music stream.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
        mSound = mSoundPool.load(this, R.raw.yiy_shake, 0);
        // Volume keys on this screen adjust the music stream, the same stream the shake sound
        // uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ImageView right = (ImageView) findViewById(R.id.iv_title_right);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.shake_title);
        right.setImageResource(R.drawable.title_btn_set_selector);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        // 摇CP、摇图和摇人的view
        mViewCP = findViewById(R.id.rl_yiy_cp_view);
        mViewPic = findViewById(R.id.rl_yiy_pic_view);
        mViewUser = findViewById(R.id.rl_yiy_user_view);
        ViewUtils.setClickListener(findViewById(R.id.rl_yiy_cp_view), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_yiy_pic_view), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_yiy_user_view), this);

        ViewUtils.setClickListener(mViewUser.findViewById(R.id.iv_yiy_user_btn_follow), this);

        // 设置底图的高度
        Utils.initDip2px(this);
        // Keeps a 640:377 width-to-height ratio with integer division; for example, a 1080 px wide
        // screen gives 1080*377/640 = 407160/640 = 636 px.
        int height = (Utils.getScreenWidth() * 377) / 640;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.iv_yiy_bottom).setLayoutParams(params);

        mFragManager = getSupportFragmentManager();
        mBtnFragment = new YIYBtnFragment();
        // mHandler comes from the base activity; the button fragment appears 300 ms after layout
        // setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentHelper.showOrHideFragment(mFragManager, mBtnFragment, true);
            }
        }, 300);
    }

    @Override
    public void onClickBtn(int yiyType) {
        if (yiyType == 4) { return; }
        mCurType = yiyType;
        changeTextHint();
        ctrlRollView(false);
        startSimulation();
    }

    /**
     * Appends the mode's label to the shake hint; a mode outside 1 to 3 leaves the text unchanged.
     */
    private void changeTextHint() {
        if (mCurType == 1) {
            mCenterHint.setText(getString(R.string.yiy_hint_shake) + "   " + getString(R.string.yiy_btn_cp));
        } else if (mCurType == 2) {
            mCenterHint.setText(getString(R.string.yiy_hint_shake) + "   " + getString(R.string.yiy_btn_pic));
        } else if (mCurType == 3) {
            mCenterHint.setText(getString(R.string.yiy_hint_shake) + "   " + getString(R.string.yiy_btn_person));
        }
    }

    /**
     * The need flag is set before the resumed check so a call made while paused is carried out by
     * onResume. Otherwise the SimulationView is registered for the accelerometer at
     * SENSOR_DELAY_UI rate.
     */
    public void startSimulation() {
        if (mSimulationView != null) {
            mNeedResumeSimulate = true;
            // While paused, detection is only marked to restart in onResume.
            if (!mResumed) { return; }
            mInSimulation = true;
            mSensorManager.registerListener(mSimulationView, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Leaves mNeedResumeSimulate untouched; onShake clears that flag itself when detection must
     * not come back on resume.
     */
    public void stopSimulation() {
        if (mSimulationView != null) {
            mInSimulation = false;
            mSensorManager.unregisterListener(mSimulationView);
        }
    }

    @Override
    public void playSound(int level) {
        if ((mSoundPool != null) && (mInSimulation)) { // 未在摇动检测中时不发声
            if (!FileController.getInstance().getShakeMusic()) {
                mVibrator.vibrate(150);
                return;
            }
            Log.i("yyt", "playSound:" + level);
            mSoundPool.play(mSound, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * 切换滚动条
     * 
     * @param show
     *            显示滚动条还是摇一摇控件
     */
    private void ctrlRollView(boolean show) {
        if (mHandler != null) {
            if (show) {
                ViewUtils.setViewState(mCenterRollView, View.VISIBLE);
                ViewUtils.setViewState(mCenterShakeView, View.GONE);
                mCenterRollView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_trace_in));
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAnim_Move_1 == null) {
                            mAnim_Move_1 = AnimationUtils.loadAnimation(YIYMainActivity.this, R.anim.yiy_center_roll_1);
                            mAnim_Move_2 = AnimationUtils.loadAnimation(YIYMainActivity.this, R.anim.yiy_center_roll_2);
                            mAnim_Move_3 = AnimationUtils.loadAnimation(YIYMainActivity.this, R.anim.yiy_center_roll_3);

                        }
                        findViewById(R.id.iv_center_move_1).startAnimation(mAnim_Move_1);
                        findViewById(R.id.iv_center_move_2).startAnimation(mAnim_Move_2);
                        findViewById(R.id.iv_center_move_3).startAnimation(mAnim_Move_3);
                    }
                }, 300);

            } else {
                ViewUtils.setViewState(mCenterRollView, View.GONE);
                ViewUtils.setViewState(mCenterShakeView, View.VISIBLE);
                findViewById(R.id.iv_center_move_1).clearAnimation();
                findViewById(R.id.iv_center_move_2).clearAnimation();
                findViewById(R.id.iv_center_move_3).clearAnimation();
            }
        }
    }

    @Override
    public void onShake() {
        mCenterHint.setText(getString(R.string.yiy_hint_loading));
        mNeedResumeSimulate = false;
        stopSimulation();
        ctrlRollView(true);
        TaskHelper.cancelTask(this);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCurType == 1) {
                        TaskHelper.getShakeResult(YIYMainActivity.this, mListener, 149);
                    } else if (mCurType == 2) {
                        TaskHelper.getShakeResult(YIYMainActivity.this, mListener, 150);
                    } else if (mCurType == 3) {
                        TaskHelper.getShakeResult(YIYMainActivity.this, mListener, 151);
                    }
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        if (mShareFragment != null) {
            mShareFragment.clearShare();
            mShareFragment = null;
        }
        if (mBtnFragment != null) {
            mBtnFragment = null;
        }
        super.onDestroy();
        mSoundPool.release();
        mSoundPool = null;
        mSimulationView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected boolean onBackClick() {
        if (mShareFragment != null && mShareFragment.isVisible()) { // 分享显示时
            FragmentHelper.showOrHideFragment(mFragManager, mShareFragment, false);

        } else if (mViewCP != null && mViewCP.getVisibility() == View.VISIBLE) {
            mViewCP.setVisibility(View.GONE);
            changeTextHint();
            startSimulation();

        } else if (mViewPic != null && mViewPic.getVisibility() == View.VISIBLE) {
            mViewPic.setVisibility(View.GONE);
            changeTextHint();
            startSimulation();
        } else if (mViewUser != null && mViewUser.getVisibility() == View.VISIBLE) {
            mViewUser.setVisibility(View.GONE);
            changeTextHint();
            startSimulation();
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void processTaskFinish(int what, int requestCode, Object result) {
        ctrlRollView(false);
        if ((what == 0) && (result != null)) {// 成功
            if (requestCode == 149) { // 摇CP成功
                if (mCurType == 1) {
                    ShakeCPInfo cpInfo = (ShakeCPInfo) result;
                    showResultCP(cpInfo); // 显示摇CP的结果

                }
            } else if (requestCode == 150) {
                if (mCurType == 2) {
                    ShakePicInfo picInfo = (ShakePicInfo) result;
                    showResultPic(picInfo);// 显示摇图的结果
                }
            }else if (requestCode == 151) {
                if (mCurType == 3) {
                    UserModel user = (UserModel) result;
                    showResultUser(user);// 显示摇人的结果
                }
            } else if (requestCode == 137) {// 图片保存成功
                mLoadingDialog.dismiss();
                StarApp.getMyApplication().showOkToast(getString(R.string.pic_save_ok));
                // result holds the saved file path; the media scan broadcast makes the new file
                // visible to gallery apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File((String) result)));
                sendBroadcast(intent);
            } else if (requestCode == 59){//关注
                StarApp.getMyApplication().showOkToast(R.string.person_add_focus_ok);
                // A follow succeeded: the shown model, the button and the UserDataController
                // record are all updated, so later reads of the record agree.
                mShakeUser.setFollowing(true);
                updateFollowView(mShakeUser,true);
				UserDataController.getInstance().updateRelationShip(mShakeUser);
            }else if (requestCode == 60){
                StarApp.getMyApplication().showOkToast(R.string.person_undo_focus_ok);
                // Same update as for a follow, with the flag set to false.
                mShakeUser.setFollowing(false);
                updateFollowView(mShakeUser,true);
                UserDataController.getInstance().updateRelationShip(mShakeUser);
            }
        } else { // 失败
            if (requestCode == 137) {// 图片保存失败
                mLoadingDialog.dismiss();
                StarApp.getMyApplication().showWarnToast(getString(R.string.pic_save_failed));
            } else {
                // Failures other than a save show an error toast; for the three shake codes,
                // detection restarts so the user can shake again.
                StarApp.getMyApplication().showErrorToast(result);
                if ((requestCode == 149) 
                        || (requestCode == 150)
                        || requestCode == 151) {
                    startSimulation();
                    changeTextHint();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_title_left:// 返回按钮
                    finish();
                    break;

                case R.id.iv_yiy_cp_btn_retry:// 摇CP的继续摇
                    mViewCP.setVisibility(View.GONE);
                case R.id.iv_yiy_pic_btn_retry:
                    mViewPic.setVisibility(View.GONE);
                case R.id.iv_yiy_user_btn_retry:
                    mViewUser.setVisibility(View.GONE);
                    changeTextHint();
                    startSimulation();
                    break;
                // The see button and the gender icon both open the profile with request code 14,
                // and onActivityResult refreshes the follow button when it returns.
                case R.id.iv_yiy_user_btn_see:
                case R.id.iv_user_gender:
                    if (mShakeUser != null) {
                        Intent intent = new Intent();
                        intent.setClass(this, PersonInfoActivity.class);
                        intent.putExtra("person_id", mShakeUser.getUid());
                        intent.putExtra("person_name", mShakeUser.getNickName());
                        startActivityForResult(intent, 14);
                    }
                    break;
                case R.id.iv_title_right:// 设置按钮
                    Intent intent = new Intent(this, YIYSettingActivity.class);
                    startActivity(intent);
                    break;
                // The loading dialog opens before the panel is captured; the saved result comes
                // back as request 137, where processTaskFinish dismisses the dialog.
                case R.id.iv_yiy_cp_btn_save:// 摇CP的保存按钮
                    if (mCPShare != null) {
                        mLoadingDialog.showDialog();
                        Bitmap newbmp = getBitmapFromView();
                        if (newbmp != null) {
                            FileController.getInstance().saveCPBitmap(newbmp, mListener);
                        }
                    }
                    break;
                case R.id.iv_yiy_cp_btn_share: // 摇CP的分享按钮
                case R.id.iv_yiy_pic_btn_share: // 摇图的分享按钮
                    processShare();
                    break;
                case R.id.iv_yiy_user_btn_follow:
                    // Follow state starts from the shown model, and the UserDataController record
                    // overrides it when one exists. The code then sends follow (true) or unfollow
                    // (false), and processTaskFinish gets the result as code 59 or 60.
                    if (mShakeUser != null) {
                        boolean is = ViewUtils.parseBool(mShakeUser.getFollowing());
                        UserModel userNew = UserDataController.getInstance().getUserInfo(mShakeUser.getUid());
                        if (userNew!=null){
                            is = ViewUtils.parseBool(userNew.getFollowing());
                        }
                        if (!is) {
                            TaskHelper.followUser(this, mListener, ViewUtils.parseLong(mShakeUser.getUid()),
                                    true);
                        } else {
                            TaskHelper.followUser(this, mListener, ViewUtils.parseLong(mShakeUser.getUid()),
                                    false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The fragment is built once with Share_Has_Own set. Mode 1 shares a snapshot of the CP panel,
     * and mode 2 shares the picture's image plus wall text, returning early without picture info.
     * Any other mode passes a null entity to the fragment.
     */
    private void processShare() {
        if (mShareFragment == null) {
            mShareFragment = new OpenShareFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Share_Has_Own", true);
            mShareFragment.setArguments(bundle);
        }
        ShareEntity shareEntity = null;

        if (mCurType == 1) {
            String textStr = getString(R.string.yiy_share_cp_text);
            String titleStr = getString(R.string.share_title);
            shareEntity = new ShareEntity(titleStr, textStr, null, "http://www.musicsite.example/apps/fanapp/2pm");
            Bitmap newbmp = getBitmapFromView();
            if (newbmp != null) {
                mShareFragment.setShareBmp(newbmp);
            }
        } else if (mCurType == 2) {
            if (mShakePicInfo == null) { return; }
            String textStr = getString(R.string.yiy_share_pic_text);
            String titleStr = getString(R.string.share_title);
            shareEntity = new ShareEntity(titleStr, textStr, mShakePicInfo.getImg(),
                    "http://www.musicsite.example/apps/fanapp/2pm");
            shareEntity.setWallContent(getString(R.string.yiy_share_pic_inter));
        }

        mShareFragment.setShareEntity(shareEntity);
        LogUtil.i("processShare");
        FragmentHelper.showOrHideFragment(mFragManager, mShareFragment, true);
        mShareFragment.setmContext(this);
    }

    /*** 获取view bitmap */
    private Bitmap getBitmapFromView() {
        // The drawing cache is enabled just long enough to copy it with createBitmap. Running out
        // of memory returns null, and callers then skip saving or attaching the image.
        Bitmap bitmap = null;
        if (mCPShare == null) { return bitmap; }
        try {
            mCPShare.setDrawingCacheEnabled(true);
            Bitmap bmp = mCPShare.getDrawingCache();
            bitmap = Bitmap.createBitmap(bmp);
            LogUtil.e("getBitmapFromView createBitmap");
            mCPShare.setDrawingCacheEnabled(false);
        } catch (OutOfMemoryError e) {
            bitmap = null;
            LogUtil.e("getBitmapFromView OutOfMemoryError");
        }
        return bitmap;
    }

    /** 摇CP的显示结果 */
    private void showResultCP(ShakeCPInfo info) {
        // A result whose success flag is false shows its description as a warning and restarts
        // detection at once. On success the CP panel is shown, the other two panels are hidden,
        // and the panel's child views and buttons are looked up only the first time.
        if ((mHandler == null) || (info == null)) { return; }
        if (!info.getSuccess()) {
            StarApp.getMyApplication().showWarnToast(info.getDescription());
            changeTextHint();
            startSimulation();
        } else {
            mShakeCPInfo = info;
            mViewCP.setVisibility(View.VISIBLE);
            mViewPic.setVisibility(View.GONE);
            mViewUser.setVisibility(View.GONE);
            if (mCPLeft == null) {
                mCPLeft = (ImageView) mViewCP.findViewById(R.id.iv_yiy_cp_left);
                mCPRight = (ImageView) mViewCP.findViewById(R.id.iv_yiy_cp_right);
                mCPHint = (TextView) mViewCP.findViewById(R.id.tv_yiy_cp_info);
                mCPShare = mViewCP.findViewById(R.id.ll_yiy_cp_share);
                ViewUtils.setClickListener(mViewCP.findViewById(R.id.iv_yiy_cp_btn_save), this);
                ViewUtils.setClickListener(mViewCP.findViewById(R.id.iv_yiy_cp_btn_share), this);
                ViewUtils.setClickListener(mViewCP.findViewById(R.id.iv_yiy_cp_btn_retry), this);
            }
            FileController.getInstance().loadImage(mCPLeft, info.getImg1(), 6);
            FileController.getInstance().loadImage(mCPRight, info.getImg2(), 6);
            String name = info.getName();
            String cpTitle = getString(R.string.yiy_cp_result_1);
            String cpResultLabel = getString(R.string.yiy_cp_result);
            String matchRate = info.getMatchRate();
            String description = info.getDescription();
            // Three lines: the name and a title, then a label followed by the match rate, then the
            // description.
            mCPHint.setText(name + "  " + cpTitle + "\n" + cpResultLabel + matchRate + "\n" + description);
        }
    }

    /** 摇图的显示结果 */
    private void showResultPic(ShakePicInfo info) {
        // A non-zero code shows the error message, and detection restarts only 2000 ms later,
        // unlike the CP failure path, which restarts at once.
        if ((mHandler == null) || (info == null)) { return; }
        if (info.getCode() != 0) {
            StarApp.getMyApplication().showWarnToast(info.getErrMsg());

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeTextHint();
                    startSimulation();
                }
            }, 2000);

        } else {
            mShakePicInfo = info;
            mViewCP.setVisibility(View.GONE);
            mViewPic.setVisibility(View.VISIBLE);
            mViewUser.setVisibility(View.GONE);
            if (mPicView == null) {
                mPicView = (ImageView) mViewPic.findViewById(R.id.iv_yiy_pic);
                mPicHint = (TextView) mViewPic.findViewById(R.id.tv_yiy_pic_info);
                ViewUtils.setClickListener(mViewPic.findViewById(R.id.iv_yiy_pic_btn_share), this);
                ViewUtils.setClickListener(mViewPic.findViewById(R.id.iv_yiy_pic_btn_retry), this);
            }
            FileController.getInstance().loadImage(mPicView, info.getImg(), 6);
            mPicHint.setText(info.getMember());
        }
    }
    private void showResultUser(UserModel info) {
        // A result whose uid parses to 0 is dropped without showing a panel. Otherwise the user
        // panel is shown and its child views are looked up on the first call only.
        if ((mHandler == null) || (info == null) || ViewUtils.parseLong(info.getUid()) == 0) { return; }
       
        mShakeUser = info;
        mViewCP.setVisibility(View.GONE);
        mViewPic.setVisibility(View.GONE);
        mViewUser.setVisibility(View.VISIBLE);
        if (mAvatar == null) {
            mAvatar = (ImageView) mViewUser.findViewById(R.id.iv_person_avatar);
            mGender = (ImageView) mViewUser.findViewById(R.id.iv_user_gender);
            mNameView = (TextView) mViewUser.findViewById(R.id.tv_person_name);
            mIntroView = (TextView) mViewUser.findViewById(R.id.tv_person_intro);
            mFrom = (TextView) mViewUser.findViewById(R.id.tv_person_from);
            mFollowView = (ImageView) mViewUser.findViewById(R.id.iv_yiy_user_btn_follow);
            ViewUtils.setClickListener(mViewUser.findViewById(R.id.iv_yiy_user_btn_see), this);
            ViewUtils.setClickListener(mViewUser.findViewById(R.id.iv_yiy_user_btn_retry), this);
            ViewUtils.setClickListener(mViewUser.findViewById(R.id.iv_user_gender), this);
        }
        FileController.getInstance().loadImage(mAvatar, info.getL_avatar(), 2);
        ViewUtils.setTextView(mNameView, info.getNickName());
        if (mGender != null) {
            int res = PersonAdapter.getGenderRes(info.getGender());
            // A resource of 0 means there is no icon for this gender, so the icon is hidden.
            if (res != 0) {
                mGender.setVisibility(View.VISIBLE);
                mGender.setBackgroundResource(res);
            } else {
                mGender.setVisibility(View.GONE);
            }
        }

        if (!Utils.isEmpty(info.getDescription())) {
            ViewUtils.setTextView(mIntroView, Utils.parseHtml(info.getDescription()));
        
            // 0 is View.VISIBLE.
            ViewUtils.setViewState(mIntroView, 0);
        } else {
            ViewUtils.setViewState(mIntroView, View.GONE);
        }

        // The fan club line appears only with a non-empty name and a positive club id; for
        // non-managers its compound drawables are removed.
        if (!Utils.isEmpty(info.getFanclub()) && ViewUtils.parseInt(info.getFanclubId()) > 0) {
            mFrom.setVisibility(View.VISIBLE);
            mFrom.setText(info.getFanclub());
            if (!ViewUtils.parseBool(info.getIsManager())) {
                mFrom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            mFrom.setVisibility(View.GONE);
        }
        // Passing true uses the freshly shown model's flag rather than the cached record.
        updateFollowView(mShakeUser,true);
    
    }
    /**
     * Needs showResultUser to have run first, because mFollowView is looked up there. With is_init
     * true only the model's flag counts; with false, as after returning from the profile screen, a
     * cached UserDataController record overrides it. The follow image shows when not following,
     * and the unfollow image otherwise.
     */
    private void updateFollowView(UserModel model,boolean is_init){
        
        if(model!=null){
            boolean is = ViewUtils.parseBool(model.getFollowing());
            UserModel userNew = UserDataController.getInstance().getUserInfo(model.getUid());
            if (userNew!=null&&!is_init){
                is = ViewUtils.parseBool(userNew.getFollowing());
            }
                if (!is) {
                    mFollowView.setImageResource(R.drawable.yiy_btn_person_follow_selector);
                } else {
                    mFollowView.setImageResource(R.drawable.yiy_btn_person_unfollow_selector);
                }
              
        }
        
    }

    @Override
    public void setShareResult(int type) {
        if ((type == 0) && (mShareFragment != null)) {
            FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mShareFragment, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("requestCode:" + requestCode + ",resultCode:" + resultCode);
        if ((requestCode == 32973) && (mShareFragment != null)) {
            mShareFragment.setWeiboOauth(requestCode, resultCode, data);
        }else if (requestCode == 14) {
            updateFollowView(mShakeUser, false);
        }
    }

    @Override
    public void showDialog() {
        showHintDialog();
    }

    private void showHintDialog() {
        ShareAlertDialog alertDlg = new ShareAlertDialog(this, new MyDialogListener() {
            @Override
            public boolean onResult(boolean isOK) {
                return true;
            }
        }, 11, getString(R.string.yiy_share_hint_text));
        alertDlg.show();
    }

}
