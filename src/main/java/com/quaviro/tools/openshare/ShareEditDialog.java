/*
 * A dialog for editing the text to share, showing share_edit_dialog with EditDialogStyle by
 * default. The initial text is handed to BaseDialog, and the edited text is read back through
 * getShareContent.
 */
package com.quaviro.tools.openshare;

import android.content.Context;

import com.quaviro.fangarden.common.R;

public class ShareEditDialog extends BaseDialog{
		
	/**
	 * @param shareContent  分享的内容字符串
	 */
	public ShareEditDialog(Context context, int theme, MyDialogListener listener, String shareContent, String origPic) {
		super(context, theme, listener, shareContent);
	}

	/**
	 * @param shareContent  分享的内容字符串
	 */
	public ShareEditDialog(Context context, MyDialogListener listener, String shareContent, String origPic) {
		super(context, R.style.EditDialogStyle, listener, shareContent);
	}
	
	@Override
	protected void initLayoutView() {
		setContentView(com.quaviro.fangarden.two_pm.R.layout.share_edit_dialog);
	}

	@Override
	protected void initBtnView() {
		
	}

	public String getShareContent() {
		// The text is trimmed and then exactly one space is appended; for example "  hi " becomes
		// "hi ", and an empty field gives " ".
		String content = mPointContent.getText().toString().trim()+" ";
		return content;
	}
}
