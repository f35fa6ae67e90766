/*
 * Receives WeChat SDK callbacks for this app. onCreate creates the IWXAPI handle and passes the
 * launching intent to handleIntent with this activity as the handler, so the SDK calls back into
 * onReq or onResp. onReq only logs two request types. onResp maps the response error code to a
 * message string and, on success, records a share credit taken from the transaction. It then shows
 * a toast and finishes the activity.
 */
package com.quaviro.fangarden.two_pm.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.openshare.ShareStatisticsUtil;
import com.quaviro.tools.utils.LogUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

    private ShareStatisticsUtil mShareStatistics;

	private IWXAPI api;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// If onResp is delivered during this call, mShareStatistics has not been assigned yet;
		// onResp covers that by creating it on demand.
		api.handleIntent(getIntent(), this);

        mShareStatistics = new ShareStatisticsUtil(this);
    }

	@Override
    public void onReq(BaseReq req)
	{
		switch (req.getType()) {
		case 3: // COMMAND_GETMESSAGE_FROM_WX
			Log.e("test", "COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4: // COMMAND_SHOWMESSAGE_FROM_WX
			Log.e("test","COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			break;
		}

	}

	@Override
    public void onResp(BaseResp resp)
	{
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.weixin_errcode_success;
		    /**
	         * 紀錄微信分享數
	         */
	        String[] mDataArray = resp.transaction.split("_");

	        if (mDataArray.length > 1)
	        {
	            String msgid;
	            try
	            {
	                msgid = mDataArray[1];
	                if (mShareStatistics == null)
	                {
	                    mShareStatistics = new ShareStatisticsUtil(this);
	                }
	                // A non-numeric second piece throws NumberFormatException, which is caught and
	                // logged below; the success toast still shows.
	                mShareStatistics.addShareCredit(Long.parseLong(msgid));
	            }
	            catch (Exception e)
	            {
	                LogUtil.e("Exception:" + e.getMessage());
	            }
	        }
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.weixin_errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.weixin_errcode_deny;
			break;
		default:
			result = R.string.weixin_errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// The activity exists only to receive this callback, so it closes once the toast is
		// queued.
		finish();
	}
}
