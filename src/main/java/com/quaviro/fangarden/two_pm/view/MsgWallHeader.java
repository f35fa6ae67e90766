/*
 * Inflates the wall header layout into itself and lets the caller fill in the online-user count.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.utils.ViewUtils;

public class MsgWallHeader extends RelativeLayout {

    public MsgWallHeader(Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.vw_msg_header_wall, this);
    }

    /**
     * Writes onlineUser into the count text and sets its container visible on every call.
     */
    public void updateUserCount(int onlineUser, int totalUser) {
        ViewUtils.setTextView(findViewById(R.id.tv_wall_onlineuser_count), onlineUser);
        ViewUtils.setViewState(findViewById(R.id.ll_wall_onlineuser), View.VISIBLE);
    }

}
