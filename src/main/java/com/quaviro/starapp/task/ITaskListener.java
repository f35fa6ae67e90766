/*
 * Defines the callback a finished task reports through, with four fixed result codes from 0 to 3.
 */
package com.quaviro.starapp.task;

/**
 * 接口Task继承的接口
 */
public interface ITaskListener {
	public static final int RESULT_OK = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_CANCEL = 2;
	public static final int RESULT_NONE = 3;
	
	public void onTaskFinish(int code,int resultCode,Object result);
}
