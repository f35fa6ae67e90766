/*
 * Shows one user's profile (avatar, nickname, intro, gender, location, birthday, astro, fanclub)
 * and, when that user is the current one, lets each field be edited. Nickname and intro go to
 * EditDetailActivity and come back through onActivityResult, while the other fields are picked in
 * dialogs and sent through mTaskHelper.updateUserInfo with a numeric field code. Each update
 * result arrives in processTaskFinish, which reloads every view from UserDataController through
 * updateUserInfo(false). The gender and astro dialogs preselect indexes that initGenderAndAstro
 * works out from the displayed text after each reload. A newly picked avatar thumbnail waits in
 * mNewAvatarBmp until an update succeeds, then replaces the displayed bitmap, and the old one is
 * recycled.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.CapturePhotoFragment;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.view.PositionDialog;
import com.quaviro.starapp.acthelper.EditAcountHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditMyInfoActivity extends BaseFragmentActivity implements CapturePhotoFragment.CaptureListner, PositionDialog.MyAlertListener {

    /**
     * Shared by the nickname and intro edits; onActivityResult does not check it and tells them
     * apart by the "edit_type" extra (1 nickname, 3 intro).
     */
    private static final int REQUEST_EDIT = 0x11;

    private AlertDialog mAlertDialog;
    private DatePickerDialog mPickerDialog;

    private ImageView mAvatarView;
    private TextView mNickView;
    private TextView mIntroView;
    private TextView mGenderView;
    private TextView mLocationView;
    private TextView mBirthView;
    private TextView mAstroView;
    private TextView mFanclubView;

    private UserDataController mController;
    /**
     * Index into Gender_Local and Gender_Net; it starts at GENDER_LAST (2), the unknown entry.
     */
    private int mGenderIndex = GENDER_LAST;
    private int mAstroIndex = 0;
    /**
     * Both local arrays are static and filled lazily on first use, so every instance shares them
     * for the life of the process.
     */
    private static String[] Astro_Local; // 本地
    private static String[] Gender_Local; // 本地
    private static final int GENDER_LAST = 2;
    /**
     * Server gender codes in the same order as Gender_Local, so one index maps between a code and
     * its label, e.g. "f" is at 1 and shows the second label.
     */
    private static ArrayList<String> Gender_Net = new ArrayList<String>(); // 网上存储的性别
    private PositionDialog mPosDlg;
    private String mLastBirth;
    private String mAvatarPath;
    private CapturePhotoFragment mPhotoFragment;
    /**
     * Thumbnail of an avatar still being uploaded; it is only shown once an update succeeds.
     */
    private Bitmap mNewAvatarBmp;
    /**
     * Bitmap currently shown in mAvatarView; this activity owns it and recycles it in releaseBmp.
     */
    private Bitmap mAvatarBmp;
    private EditAcountHelper mTaskHelper;
    private long mUserId;

    static {
        Gender_Net.add("m");
        Gender_Net.add("f");
        Gender_Net.add("n");
    }

    @Override
    public void setOfficialTheme() {
    }

    @Override
    protected void onDestroy() {
        mTaskHelper = null;
        releaseBmp();
        super.onDestroy();
    }

    /**
     * Recycles only the displayed bitmap; a pending mNewAvatarBmp is left alone.
     */
    private void releaseBmp() {
        LogUtil.i("releaseBmp");
        if (mAvatarBmp != null && !mAvatarBmp.isRecycled()) {
            mAvatarBmp.recycle();
            mAvatarBmp = null;
        }
    }

    /**
     * Does nothing when no thumbnail is pending, so a later successful update keeps the current
     * avatar.
     */
    private void resetAvatar() {
        LogUtil.i("resetAvatar");
        if (mNewAvatarBmp != null) {
            releaseBmp();
            mAvatarBmp = mNewAvatarBmp;
            mNewAvatarBmp = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_person_name:
                Intent intent = new Intent(EditMyInfoActivity.this, EditDetailActivity.class);
                intent.putExtra("edit_type", 1);
                intent.putExtra("edit_last_content", mNickView.getText().toString());
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_person_location:
                showCities();
                break;
            case R.id.rl_person_gender:
                showGenderDlg();
                break;
            case R.id.rl_person_birth:
                chooseBirthday();
                break;
            case R.id.rl_person_astro:
                showAstroDlg();
                break;
            case R.id.rl_person_from:
                showFanclubDlg();
                break;
            case R.id.tv_person_intro:
                Intent intent1 = new Intent(EditMyInfoActivity.this, EditDetailActivity.class);
                intent1.putExtra("edit_type", 3);
                intent1.putExtra("edit_last_content", mIntroView.getText().toString());
                startActivityForResult(intent1, REQUEST_EDIT);
                break;
            case R.id.iv_person_avatar:
                // 弹出修改头像
                if (UtilsHelper.isNetValid()) {
                    // The picker fragment is created once and reused; its "image_type" argument of
                    // 1 is set only at creation.
                    if (mPhotoFragment == null) {
                        mPhotoFragment = new CapturePhotoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("image_type", 1);
                        mPhotoFragment.setArguments(bundle);
                    }
                    FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or a missing result Intent leaves the views unchanged.
        if (resultCode == RESULT_OK && data != null) {
            int type = data.getIntExtra("edit_type", -1);
            String text = data.getStringExtra("edit_last_content");
            if (type == 3) {
                mIntroView.setText(text);
            } else if (type == 1) {
                mNickView.setText(text);
                // The new nickname is also written to the local account store under the token's
                // uid.
                long uid = UserDataController.getInstance().getYytToken().yytUid;
                FileController.getInstance().putAccount(uid, text); // 更新本地帐号昵称
            }
        }
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        // Request 135 is the fanclub list load started by showFanclubDlg; every other request is
        // handled as a profile update result.
        if (request == 135) {
            mLoadingDialog.dismiss();
            if (result == 0) {
                // A null list after a successful load means no fanclubs exist, so any open dialog
                // is closed and a warning is shown instead of asking for the list again.
                mFanclubs = FileController.getInstance().getFanclubs();
                if (mFanclubs == null) {
                    if (mAlertDialog != null) {
                        mAlertDialog.dismiss();
                        mAlertDialog = null;
                    }
                    StarApp.getMyApplication().showWarnToast(getString(R.string.no_funclub));
                } else {
                    // exist
                    showFanclubDlg();
                }
            } else {
                StarApp.getMyApplication().showErrorToast(entity);
            }
        } else {
            if (result == 0) {
                LogUtil.i("setImageBitmap");
                // Only an avatar update leaves a pending thumbnail; for other fields this is
                // skipped and only the toast shows.
                if (mAvatarView != null && mNewAvatarBmp != null) {
                    resetAvatar();
                    mAvatarView.setImageBitmap(mAvatarBmp);
                }
                StarApp.getMyApplication().showOkToast(getString(R.string.update_ok));
            } else {
                if (entity instanceof ErrorInfo)
                    StarApp.getMyApplication().showErrorToast(entity);
                else
                    StarApp.getMyApplication().showWarnToast(getString(R.string.update_failed));
            }
            // Runs on success and on failure, so views and dialog indexes are rebuilt from the
            // controller's stored user; false skips reloading the avatar image.
            updateUserInfo(false); // 更新所有
        }
    }

    @Override
    public void setCaptureResult(boolean cancel, String path, Bitmap thumb, Rect rect) {
        // Hides the picker before the upload starts.
        if (mPhotoFragment != null && mPhotoFragment.isVisible()) {
            FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, false);
        }
        // An empty path sends nothing.
        if (!Utils.isEmpty(path)) {
            StarApp.getMyApplication().showOkToast(getString(R.string.pic_uploading));
            // "retry" sends the previous mAvatarPath again and keeps the pending thumbnail as it
            // is.
            if (path.equals("retry")) {
                mTaskHelper.updateUserInfo(2, mAvatarPath);
            } else {
                mAvatarPath = path;
                mNewAvatarBmp = thumb;
                mTaskHelper.updateUserInfo(2, mAvatarPath);
            }
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // person_id defaults to 0 when the extra is missing.
            mUserId = intent.getLongExtra("person_id", 0L);
        }
        mController = UserDataController.getInstance();
        mTaskHelper = new EditAcountHelper(this, mListener);
        initInfo(mController.isSelf(mUserId));
    }

    private void initInfo(boolean isSelf) {
        setContentView(R.layout.act_edit_info);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        mAvatarView = (ImageView) findViewById(R.id.iv_person_avatar);
        mNickView = (TextView) findViewById(R.id.tv_person_name);
        mIntroView = (TextView) findViewById(R.id.tv_person_intro);

        mGenderView = (TextView) findViewById(R.id.tv_person_gender);
        mLocationView = (TextView) findViewById(R.id.tv_person_location);
        mBirthView = (TextView) findViewById(R.id.tv_person_birth);
        mAstroView = (TextView) findViewById(R.id.tv_person_astro);
        mFanclubView = (TextView) findViewById(R.id.tv_person_from);

        // Only one's own profile gets click listeners; for anyone else the compound drawables are
        // cleared and no row reacts to taps.
        if (isSelf) {
            ViewUtils.setClickListener(findViewById(R.id.iv_person_avatar), this);
            ViewUtils.setClickListener(findViewById(R.id.rl_person_gender), this);
            ViewUtils.setClickListener(findViewById(R.id.rl_person_location), this);
            ViewUtils.setClickListener(findViewById(R.id.rl_person_name), this);
            ViewUtils.setClickListener(findViewById(R.id.tv_person_intro), this);
            ViewUtils.setClickListener(findViewById(R.id.rl_person_birth), this);
            ViewUtils.setClickListener(findViewById(R.id.rl_person_astro), this);
            ViewUtils.setClickListener(findViewById(R.id.rl_person_from), this);
        } else {
            mNickView.setCompoundDrawables(null, null, null, null);
            mGenderView.setCompoundDrawables(null, null, null, null);
            mLocationView.setCompoundDrawables(null, null, null, null);
            mBirthView.setCompoundDrawables(null, null, null, null);
            mAstroView.setCompoundDrawables(null, null, null, null);
            mIntroView.setCompoundDrawables(null, null, null, null);
            mFanclubView.setCompoundDrawables(null, null, null, null);
        }
        // true makes the first fill also load the avatar image.
        updateUserInfo(true);
    }

    private void updateUserInfo(boolean isFirst) {
        LogUtil.i("updateUserInfo");
        UserModel info = mController.getUserInfo(mUserId);
        if (info != null) {
            ViewUtils.setTextView(mNickView, info.getNickName());
            ViewUtils.setTextView(mAstroView, info.getAstro());
            ViewUtils.setTextView(mBirthView, info.getBirthday());
            mLastBirth = info.getBirthday();
            ViewUtils.setTextView(mGenderView, parseGender(this, info.getGender()));
            ViewUtils.setTextView(mLocationView, info.getLocation());
            ViewUtils.setTextView(mIntroView, Utils.parseHtml(info.getDescription()));
            ViewUtils.setTextView(mFanclubView, info.getFanclub());
            initGenderAndAstro();

            // isFirst limits the avatar image load to the first fill.
            if (info != null && isFirst) { // 避免重复读取网络操作
                FileController.getInstance().loadImage(mAvatarView, info.getL_avatar(), 2);
            }
            if (ViewUtils.parseBool(info.getIsArtist()))
                ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_info_edit_star));
            else
                ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.user_info_title);
        }
    }

    /**
     * Static, so it needs a Context to build Gender_Local on first call. "m" gives index 0 and the
     * first label; null, empty or an unmatched code such as "x" falls back to index 2, the unknown
     * label.
     */
    public static String parseGender(Context context, String src) {
        if (Gender_Local == null) {
            Gender_Local = new String[] {context.getString(R.string.person_gender_m),
                    context.getString(R.string.person_gender_f), context.getString(R.string.person_unknown)};
        }
        int index = GENDER_LAST;
        if (!Utils.isEmpty(src)) {
            index = Gender_Net.indexOf(src);
            if (index == -1) {
                index = GENDER_LAST;
            }
        }
        LogUtil.i("src:" + src + ",index:" + index);
        return Gender_Local[index];
    }

    /**
     * Reverse of parseGender, working on a displayed label; no match gives GENDER_LAST (2).
     */
    private int parseGenderIndex(String src) {
        int index = GENDER_LAST;
        for (int i = 0; i < Gender_Local.length; i++) {
            if (Gender_Local[i].equals(src)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Must run after the text views are filled, since it reads their labels back into indexes.
     * mAstroIndex keeps its earlier value when the astro text is empty or matches no entry.
     */
    private void initGenderAndAstro() {
        if (Astro_Local == null) {
            Astro_Local = getResources().getStringArray(R.array.astro);
        }
        String temp = mGenderView.getText().toString();
        mGenderIndex = parseGenderIndex(temp);

        temp = mAstroView.getText().toString();
        if (!Utils.isEmpty(temp)) {
            for (int i = 0; i < Astro_Local.length; i++) {
                if (Astro_Local[i].equals(temp)) {
                    mAstroIndex = i;
                    break;
                }
            }
        }

    }

    private void showGenderDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The current gender is preselected; tapping it again only closes the dialog.
        builder.setSingleChoiceItems(Gender_Local, mGenderIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (mGenderIndex != pos) {
                    mGenderIndex = pos;
                    // Sends the server code from Gender_Net, not the displayed label.
                    mTaskHelper.updateUserInfo(4, Gender_Net.get(mGenderIndex));
                }
                mAlertDialog.dismiss();
            }

        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void showAstroDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(Astro_Local, mAstroIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (mAstroIndex != pos) {
                    mAstroIndex = pos;
                    // Astro is sent as the displayed label itself.
                    mTaskHelper.updateUserInfo(7, Astro_Local[pos]);
                }
                mAlertDialog.dismiss();
            }

        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void showCities() {
        if (mPosDlg == null) {
            mPosDlg = new PositionDialog(this);
            mPosDlg.setListener(this);
        }
        // Location is read as "province city" split on a space, so "A B" opens the dialog at A and
        // B; a single word or empty text opens it blank.
        String location = mLocationView.getText().toString().trim();
        if (!Utils.isEmpty(location)) {
            String[] temps = location.split(" ");
            if (temps.length > 1) {
                mPosDlg.showDialog(temps[0], temps[1]); // 省份城市
                return;
            }
        }
        mPosDlg.showDialog("", "");
    }

    @Override
    public void onResult(boolean cancel, Object result) {
        if (!cancel) {
            // Sends an update only when the chosen location string differs from the displayed one.
            if (result != null && !mLocationView.getText().toString().equals(result.toString())) {
                mTaskHelper.updateUserInfo(6, result.toString());
            }
        }
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            int curMouth = calendar.get(Calendar.MONTH); // 0-11
            // Rejects future dates by comparing year, then month (0-based on both sides), then
            // day; e.g. the current year and month with a day one past today is refused.
            if (curYear < year
                    || (curYear == year && curMouth < monthOfYear)
                    || (curYear == year && curMouth == monthOfYear && calendar.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
                StarApp.getMyApplication().showWarnToast(R.string.birth_not_valid);
                return;
            }
            // The update is sent only when the date differs from both the displayed text and
            // mLastBirth. mLastBirth is set before the result arrives, so picking the same date
            // again while that update is pending does not send it twice.
            String newBirth = ViewUtils.generBirth(year, monthOfYear, dayOfMonth);
            if (!mBirthView.getText().toString().equals(newBirth)) {
                if (mLastBirth == null || !mLastBirth.equals(newBirth)) {
                    mLastBirth = newBirth;
                    mTaskHelper.updateUserInfo(5, newBirth);
                }
            }
        }
    };

    private void chooseBirthday() {
        Calendar calendar = Calendar.getInstance();
        // 设置默认时间
        String birth = mBirthView.getText().toString();
        // An empty or unparsable birthday leaves today as the picker's default date.
        if (!Utils.isEmpty(birth)) {
            try {
                Date date = Utils.Format_BIRTH.parse(birth);
                calendar.setTime(date);
            } catch (ParseException e) {
                LogUtil.i(e.getMessage());
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH); // 0-11
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        LogUtil.i("year:" + year + ",monthOfYear:" + monthOfYear + ",dayOfMonth:" + dayOfMonth);
        mPickerDialog = new DatePickerDialog(this, onDateSetListener, year, monthOfYear, dayOfMonth);
        mPickerDialog.show();
    }

    private ArrayList<String> mFanclubs;
    /**
     * -1 means the current fanclub was not found in the list.
     */
    private int mFanclubIndex = -1;

    private void showFanclubDlg() {
        mFanclubs = FileController.getInstance().getFanclubs();
        if (mFanclubs != null) {
            String src = mFanclubView.getText().toString();
            if (!Utils.isEmpty(src)) {
                // indexOf gives -1 when the displayed text is not one of the listed fanclubs.
                mFanclubIndex = mFanclubs.indexOf(src);
            }

            // Closes any earlier dialog so only one is open.
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }

            // One more entry than there are fanclubs; the last is the "other" label, e.g. 3
            // fanclubs give 4 items and index 3 is "other".
            String[] listData = new String[mFanclubs.size() + 1];
            for (int i = 0; i < listData.length - 1; i++) {
                listData[i] = mFanclubs.get(i);
            }
            listData[listData.length - 1] = getString(R.string.fanclub_other);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Preselects the first item when the current fanclub is unknown; since mFanclubIndex
            // is then -1, tapping that first item still sends an update.
            builder.setSingleChoiceItems(listData, mFanclubIndex == -1 ? 0 : mFanclubIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            if (mFanclubIndex != pos) {
                                mFanclubIndex = pos;
                                String value = "";
                                // pos equal to the list size is the "other" entry, which is sent
                                // as an empty string.
                                if (pos != mFanclubs.size()) { // 选择的不是其它
                                    value = mFanclubs.get(pos);
                                }
                                mTaskHelper.updateUserInfo(9, value);
                            }
                            mAlertDialog.dismiss();
                        }
                    }
            );
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            // With no cached list it loads one first; processTaskFinish request 135 reopens the
            // dialog when the load finishes.
            TaskHelper.loadFanclubList(this, mListener); // 先读取
            mLoadingDialog.showDialog(getString(R.string.load_fanclub_site));
        }
    }

    @Override
    public void onError(int resId) {
        StarApp.getMyApplication().showWarnToast(resId);
    }

}
