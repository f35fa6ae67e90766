/*
 * Static helpers shared by the view classes: image loading through FileController, broadcasts that
 * ask the audio player to play or pause, a styled toast built on the application context, and a
 * rights check.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.fangarden.multimedia.BaseAudioFragment;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;

/**
 * 页面帮助类
 */
public class ViewHelper {

    /**
     * Passes the imgType straight to the FileController singleton, so callers' type numbers keep
     * FileController's meaning.
     */
    public static void loadImage(ImageView imageView, String url, int imgType) {
            FileController.getInstance().loadImage(imageView, url, imgType);
    }

	/**
	 * 通知音频控制器
	 * @param context
	 * @param isPlaying 播放中 则发送暂停消息 !isPlaying 发送开始播放消息
	 */
	public static void sendAudioBroadCast(Context context,boolean isPlaying){
	    // A null context sends nothing. A true isPlaying sends BaseAudioFragment.ACTION_PAUSE and
	    // false sends ACTION_PLAY, to whatever receiver listens for those actions.
	    if(context != null ){
            Intent intent = new Intent();
            if(isPlaying){
                intent.setAction(BaseAudioFragment.ACTION_PAUSE);
            }else{
                intent.setAction(BaseAudioFragment.ACTION_PLAY);
            }
            context.sendBroadcast(intent);
        }
	}

	/**
	 * Uses the application context from StarApp, so it works without an Activity. type true
	 * selects the tip background and false the error background, shown briefly and centred
	 * vertically.
	 */
	public static void showToast(String msg, boolean type) {
		LayoutInflater inflater = (LayoutInflater) StarApp.getMyApplication()
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.vw_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		View ll = layout.findViewById(R.id.ll_toast_layout);
		if (type) {
			ll.setBackgroundResource(R.drawable.alerttipbackground);
		} else {
			ll.setBackgroundResource(R.drawable.alerterrorbackground);
		}
		text.setText(msg);
		Toast toast = new Toast(StarApp.getMyApplication().getContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Always returns true; the result of the isVip call does not affect the answer.
	 */
	public static boolean hasRight() {
		UserDataController.getInstance().isVip();
		return true;
	}
	

}
