package com.quaviro.tools.imagecache;

/**
 * 应用里后台任务 (BaseHttpTask, UploadFileTask, 图片加载) 的基类.
 * 行为就是 android.os.AsyncTask 的: execute 走默认的串行线程, executeOnExecutor 用给定的线程池,
 * cancel(true) 会中断正在运行的任务.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result>
{
}
