/*
 * Overrides nothing, so every step of sending and handling the request comes from BaseHttpTask.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

/**
 * Description：单纯的post任务，处理结果在外部进行
 */

public class PostCommentTask extends BaseHttpTask {

    public PostCommentTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

}
