/*
 * Shows or hides the app's overlay fragments from one place. showOrHideFragment maps each known
 * fragment class to a container id and a tag, chooses transition animations by tag, places the
 * fragment in its container when it is not yet added, then shows, hides or removes it in one
 * transaction. The method is static synchronized, so concurrent callers run one at a time.
 */
package com.quaviro.fangarden.two_pm.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quaviro.fangarden.multimedia.CapturePhotoFragment;
import com.quaviro.fangarden.multimedia.ChatDiscussFragment;
import com.quaviro.fangarden.multimedia.FaceModeFragment;
import com.quaviro.fangarden.multimedia.MusicRadioFragment;
import com.quaviro.fangarden.multimedia.RecordAudioFragment;
import com.quaviro.fangarden.multimedia.UploadAudioFragment;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.tools.openshare.OpenShareFragment;
import com.quaviro.tools.utils.LogUtil;

public class FragmentHelper {

    /** 显示或隐藏fragment，daily隐藏时会remove */
    public synchronized static void showOrHideFragment(FragmentManager fm, final Fragment fragment, boolean isShow) {
        LogUtil.i("showOrHideFragment:" + isShow + "," + fragment);
        // A null manager or fragment makes the call do nothing.
        if (fm == null || fragment == null) { return; }
        try {
            int res;
            String tag;
            // Three audio fragment classes share one container and tag, so showing one replaces
            // whichever of them is there.
            if (fragment instanceof RecordAudioFragment || fragment instanceof UploadAudioFragment || fragment instanceof ChatDiscussFragment) {
                res = R.id.ll_fragment_audio;
                tag = "audio";
            } else if (fragment instanceof MusicRadioFragment) {
                res = R.id.ll_fragment_radio;
                tag = "radio";
            } else if (fragment instanceof CapturePhotoFragment) {
                res = R.id.ll_fragment_photo;
                tag = "photo";
                // Showing the photo fragment is skipped when the SD card check fails; hiding still
                // goes ahead.
                if (isShow && !StarApp.getMyApplication().checkSdCard()) { return; }
            } else if (fragment instanceof DailyShowFragment) {
                res = R.id.ll_fragment_daily;
                tag = "daily";
            } else if (fragment instanceof OpenShareFragment) {
                res = R.id.ll_fragment_share;
                tag = "share";
            } else if (fragment instanceof FaceModeFragment) {
                res = R.id.ll_fragment_facemode;
                tag = "facemode";
            } else if (fragment instanceof YIYBtnFragment) {
                res = R.id.ll_fragment_yiy;
                tag = "yaoyiyao";
            } else {
                // Fragment classes not listed above are ignored.
                LogUtil.i("showOrHideFragment return");
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            // The radio transaction has no custom animation; daily and yaoyiyao slide, the rest
            // fade.
            if (!tag.equals("radio")) {
                if (tag.equals("daily")) {
                    ft.setCustomAnimations(R.anim.daily_up_in, R.anim.daily_up_out, R.anim.daily_up_in, R.anim.daily_up_out);
                } else if (tag.equals("yaoyiyao")) {
                    ft.setCustomAnimations(R.anim.daily_up_in, R.anim.daily_up_out, R.anim.daily_up_in, R.anim.daily_up_out);
                } else {
                    ft.setCustomAnimations(R.anim.fading_in, R.anim.fading_out, R.anim.fading_in, R.anim.fading_out);
                }
            }
            if (!fragment.isAdded()) {
                LogUtil.i("ft.add(res, fragment, tag)");
                // replace removes any fragment already in that container, e.g. showing
                // UploadAudioFragment while RecordAudioFragment sits in ll_fragment_audio drops
                // the recorder.
                ft.replace(res, fragment, tag);
            }
            if (isShow) {
                LogUtil.i("showOrHideFragment show:" + tag);
                ft.show(fragment);
            } else {
                LogUtil.i("showOrHideFragment hide:" + tag);
                if (tag.equals("daily")) {
                    // A removed daily fragment is placed again through replace on its next show,
                    // so its view and load are created anew.
                    ft.remove(fragment);
                } else {
                    ft.hide(fragment);
                }
            }
            LogUtil.i("showOrHideFragment:" + tag + "," + isShow);
            // Allows the commit after the activity saved its state, at the cost of the change
            // possibly being lost on restore.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            // Any exception is logged and reported with an error toast instead of propagating.
            LogUtil.e("" + e);
            StarApp.getMyApplication().showErrorToast("异常11111111");
        }
    }
}
