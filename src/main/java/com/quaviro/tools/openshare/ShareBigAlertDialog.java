/*
 * A dialog built on BaseDialog that shows the large share-alert layout, using InputDialogStyle
 * unless a theme is passed in.
 */
package com.quaviro.tools.openshare;

import android.content.Context;

import com.quaviro.fangarden.common.R;

public class ShareBigAlertDialog extends BaseDialog{

	public ShareBigAlertDialog(Context context, int theme, MyDialogListener listener, String leftBtn) {
		super(context, theme, listener, leftBtn);
	}

	public ShareBigAlertDialog(Context context, MyDialogListener listener, String leftBtn) {
		super(context, R.style.InputDialogStyle, listener, leftBtn);
	}

	@Override
	protected void initLayoutView() {
		// The layout comes from the two_pm module's R, while the default style comes from the
		// common module's R.
		setContentView(com.quaviro.fangarden.two_pm.R.layout.share_alert_big_dialog);
	}

	/**
	 * Left empty, so this subclass wires no buttons itself.
	 */
	@Override
	protected void initBtnView() {

	}

}
