// Stand-in for the WeChat SDK (old layout) WXAPIFactory and the WeChat app behind IWXAPI. The
// stand-in is the installed WeChat: sendReq takes a share (ERR_OK when the message has content,
// else ERR_COMM) and answers the way WeChat does, by starting the app's <package>.wxapi.WXEntryActivity
// with the answer in the Intent; handleIntent there hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {

            public boolean registerApp(String id) {
                return id != null && id.length() > 0;
            }

            // Always true in this stub, while WeChat's SDK reports whether WeChat is actually
            // installed on the device.
            public boolean isWXAppInstalled() {
                return true;
            }

            // Always true in this stub, while WeChat's SDK checks the installed WeChat's supported
            // API level.
            public boolean isWXAppSupportAPI() {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                WXMediaMessage msg = ((SendMessageToWX.Req) req).message;
                // The scene is never read here, so chat and timeline shares get the same answer.
                boolean ok = msg != null && msg.mediaObject != null && msg.mediaObject.checkArgs();
                String pkg = context.getPackageName();
                Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM)
                        .putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
