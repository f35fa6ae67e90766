// Stand-in for the Tencent Weibo SDK's WeiboAPI together with the service behind it: nothing leaves
// this machine. A post with a picture (a Bitmap or a picture URL) is answered on the main thread
// with a ModelResult built from the request: an empty token is refused as expired; an empty text or
// picture fails; otherwise the new post {"id","text","pic"} comes back.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAPI {

    private final AccountModel mAccount;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    public WeiboAPI(AccountModel account) {
        mAccount = account;
    }

    /**
     * The stub reads only content, pic and callback. The Tencent Weibo SDK sends format, the
     * coordinates, syncflag and compatibleflag to the server with the post.
     */
    public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
            int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
        post(content, pic == null ? "" : "bitmap " + pic.getWidth() + "x" + pic.getHeight(), callback);
    }

    public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
            String picUrl, int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
        post(content, picUrl, callback);
    }

    private void post(String content, String pic, final HttpCallback callback) {
        String token = mAccount == null ? null : mAccount.getAccessToken();
        final ModelResult result;
        if (token == null || token.length() == 0) {
            result = new ModelResult(false, true, "access_token is invalid", null);
        } else if (content == null || content.trim().length() == 0) {
            result = new ModelResult(false, false, "content is empty", null);
        } else if (pic == null || pic.length() == 0) {
            result = new ModelResult(false, false, "pic is empty", null);
        } else {
            result = new ModelResult(true, false, "ok", newPost(content, pic));
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private static JSONObject newPost(String content, String pic) {
        try {
            return new JSONObject().put("id", Long.toString((content + "|" + pic).hashCode() & 0xffffffffL)
                    + System.currentTimeMillis()).put("text", content).put("pic", pic);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
