/*
 * Gives subclasses a fixed setup order. onCreate calls initLayoutView, binds the content text and
 * both buttons, then calls initBtnView, so a subclass restyles buttons that are already wired to
 * onClick. Both buttons report to the one listener.
 */
package com.quaviro.tools.openshare;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;

/**
 * Two-button dialog: the subclass sets the layout, which holds share_dlg_content and the
 * share_dlg_btn_left / share_dlg_btn_right buttons.
 * The left button answers onResult(true) (cancel / "no"), the right one onResult(false) (confirm);
 * the dialog closes when the listener returns true.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	public interface MyDialogListener {
		/**
		 * @param b true for the left button, false for the right one
		 * @return true to close the dialog
		 */
		boolean onResult(boolean b);
	}

	protected MyDialogListener mListener;
	protected String mContent;
	protected TextView mPointContent;
	protected View mLeftBtn;
	protected View mRightBtn;

	protected BaseDialog(Context context, int theme, MyDialogListener listener, String content) {
		super(context, theme);
		mListener = listener;
		mContent = content;
	}

	/** 设置布局 */
	protected abstract void initLayoutView();

	/** 按钮样式 */
	protected abstract void initBtnView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here rather than in the constructor, so the subclass fields are set by now.
		initLayoutView();
		// The layout set in initLayoutView must contain these three ids, or findViewById returns
		// null and the setText or listener calls fail.
		mPointContent = (TextView) findViewById(R.id.share_dlg_content);
		mPointContent.setText(mContent);
		mLeftBtn = findViewById(R.id.share_dlg_btn_left);
		mRightBtn = findViewById(R.id.share_dlg_btn_right);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// Runs last, so mLeftBtn and mRightBtn are already set when the subclass relabels or hides
		// them.
		initBtnView();
	}

	@Override
	public void onClick(View v) {
		// The listener must not be null; returning false keeps the dialog open.
		if (mListener.onResult(v == mLeftBtn)) {
			dismiss();
		}
	}
}
