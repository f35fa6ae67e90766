// Stand-in for the Renren SDK's RennService together with the Renren API behind it: nothing leaves
// this machine. A share or photo upload is answered on the main thread from the request itself:
// without a signed-in user it fails with "No authentication", an unreadable photo fails, otherwise
// the new share or photo {"id","ownerId",...} comes back. A missing url or file is refused at once.
package com.renn.rennsdk;

import android.os.Handler;
import android.os.Looper;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutShareUrlParam;
import com.renn.rennsdk.param.UploadPhotoParam;

import org.json.JSONException;
import org.json.JSONObject;

public class RennService {

    private final RennClient mClient;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    RennService(RennClient client) {
        mClient = client;
    }

    public void sendAsynRequest(PutShareUrlParam param, RennExecutor.CallBack callBack) throws RennException {
        if (param == null || param.getUrl() == null || param.getUrl().length() == 0) {
            throw new RennException("url is required");
        }
        answer(callBack, null, "url", param.getUrl(), "comment", param.getComment());
    }

    public void sendAsynRequest(UploadPhotoParam param, RennExecutor.CallBack callBack) throws RennException {
        if (param == null || param.getFile() == null) {
            throw new RennException("file is required");
        }
        String failure = param.getFile().canRead() ? null : "file not found: " + param.getFile();
        answer(callBack, failure, "name", param.getFile().getName(), "description", param.getDescription());
    }

    private void answer(final RennExecutor.CallBack callBack, String failure, String k1, String v1, String k2, String v2) {
        final String uid = mClient.getUid();
        final String code = uid == null ? "invalid_authorization" : failure == null ? null : "invalid_request";
        final String message = uid == null ? "No authentication: no user is signed in" : failure;
        JSONObject json = null;
        try {
            json = new JSONObject().put("id", Integer.toHexString((v1 + "|" + v2 + "|" + uid).hashCode())
                    + Long.toHexString(System.currentTimeMillis())).put("ownerId", uid).put(k1, v1).put(k2, v2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final RennResponse response = new RennResponse(json);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (code != null) {
                    callBack.onFailed(code, message);
                } else {
                    callBack.onSuccess(response);
                }
            }
        });
    }
}
