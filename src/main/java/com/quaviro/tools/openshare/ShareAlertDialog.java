/*
 * Fills BaseDialog's layout and buttons according to a type and an optional title. The two shorter
 * constructors pass type 0 and no title, which leaves both buttons as the layout defines them.
 */
package com.quaviro.tools.openshare;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;

/**
 * Small alert dialog. The type picks the buttons: 1 delete, 5 update (with a title), 9 and 11 are
 * hints with one button; every other type is a plain cancel / ok question.
 */
public class ShareAlertDialog extends BaseDialog {

	private int mType;
	private String mTitle;

	public ShareAlertDialog(Context context, MyDialogListener listener, String content) {
		this(context, listener, 0, null, content);
	}

	public ShareAlertDialog(Context context, MyDialogListener listener, int type, String content) {
		this(context, listener, type, null, content);
	}

	public ShareAlertDialog(Context context, MyDialogListener listener, int type, String title, String content) {
		super(context, R.style.InputDialogStyle, listener, content);
		mType = type;
		mTitle = title;
	}

	@Override
	protected void initLayoutView() {
		// The layout and the title id come from the two_pm resources, while the style and button
		// strings come from common.
		setContentView(com.quaviro.fangarden.two_pm.R.layout.share_alert_dialog);
	}

	@Override
	protected void initBtnView() {
		TextView title = (TextView) findViewById(com.quaviro.fangarden.two_pm.R.id.share_dlg_title);
		// The title view is touched only when a title was given; otherwise it keeps the visibility
		// the layout declares.
		if (mTitle != null) {
			title.setText(mTitle);
			title.setVisibility(View.VISIBLE);
		}
		if (mType == 1) {
			((TextView) mRightBtn).setText(R.string.dlg_delete);
		} else if (mType == 9 || mType == 11) {
			// With the left button hidden, only the right button can be pressed, and it reports
			// onResult(false).
			mLeftBtn.setVisibility(View.GONE);
			((TextView) mRightBtn).setText(R.string.dlg_hint_known);
		}
	}
}
