/*
 * Bottom bar of radio buttons inside a sliding drawer that opens when the view is created.
 * Checking a button reports a type constant to the host activity through OnYIYBtnListener and
 * closes the drawer; the picture option first asks the host to show a dialog and is refused, with
 * the previous button checked again, when the user has no credit. Taps on the same buttons also
 * close the drawer through onClick. The host activity must implement OnYIYBtnListener.
 */
package com.quaviro.fangarden.two_pm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;

import com.baidu.mobstat.StatService;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

/** 摇一摇底部按钮 */
public class YIYBtnFragment extends Fragment implements View.OnClickListener {

    /**
     * Type codes passed to OnYIYBtnListener.onClickBtn.
     */
    public static final int YIY_CP = 1;
    public static final int YIY_PIC = 2;
    public static final int YIY_PERSON = 3;
    public static final int YIY_ARROW = 4;

    private RadioGroup mBtnGroup;
    private View mParentView;
    private OnYIYBtnListener mListener;
    /**
     * Id of the last accepted checked button, used to restore the selection when the picture
     * option is refused.
     */
    private int mCurResId = 0;
    private SlidingDrawer mSlidingDrawer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("onCreateView");
        mParentView = inflater.inflate(R.layout.fragment_yiy_bottom, container, false);
        // The host activity is cast here, so an activity that does not implement OnYIYBtnListener
        // throws ClassCastException.
        mListener = (OnYIYBtnListener) getActivity();
        return mParentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSlidingDrawer = (SlidingDrawer) mParentView.findViewById(R.id.sliding_view);
        mSlidingDrawer.animateOpen();
        mBtnGroup = (RadioGroup) mParentView.findViewById(R.id.rg_yiy_bottom);
        ViewUtils.setClickListener(mParentView.findViewById(R.id.tv_yiy_pic), this);
        ViewUtils.setClickListener(mParentView.findViewById(R.id.tv_yiy_person), this);
        ViewUtils.setClickListener(mParentView.findViewById(R.id.tv_yiy_cp), this);
        mBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tv_yiy_cp) {
                    if (mListener != null) {
                        mListener.onClickBtn(YIY_CP);
                    }
                } else if (checkedId == R.id.tv_yiy_pic) {
                    // The dialog request comes before the credit check, so it is sent even when
                    // the choice is then refused.
                    mListener.showDialog();
                    UserModel myInfo = UserDataController.getInstance().getSelfInfo();
                    // A missing profile, or credit that parses to zero or less, refuses the
                    // picture option.
                    if (myInfo == null || ViewUtils.parseInt(myInfo.getCredit()) <= 0) {
                        StarApp.getMyApplication().showWarnToast(R.string.yiy_pic_no_credit);
                        // Checking the previous button runs this listener again for that id, which
                        // reports its type, stores it and closes the drawer; the return then skips
                        // the rest of this call.
                        RadioButton button = (RadioButton) mBtnGroup.findViewById(mCurResId);
                        if (button != null) {
                            button.setChecked(true);
                        }
                        return;
                    }
                    if (mListener != null) {
                        mListener.onClickBtn(YIY_PIC);
                    }
                } else if (checkedId == R.id.tv_yiy_person) {
                    if (mListener != null) {
                        mListener.onClickBtn(YIY_PERSON);
                    }
                }
                // Only accepted choices reach here, so mCurResId never holds the refused picture
                // id.
                mCurResId = checkedId;
                mSlidingDrawer.animateClose();
            }
        });
        ((RadioButton) mParentView.findViewById(R.id.tv_yiy_cp)).setChecked(true);
    }

    public interface OnYIYBtnListener {

        void onClickBtn(int type);

        void showDialog();
    }

    @Override
    public void onClick(View v) {
        // Closes the drawer even when the already checked button is tapped again, which raises no
        // check change.
        if (v == null) { return; }
        switch (v.getId()) {
        case R.id.tv_yiy_pic:
        case R.id.tv_yiy_person:
        case R.id.tv_yiy_cp:
            mSlidingDrawer.animateClose();
            break;
        }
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
