/*
 * Recharge screen that loads a sale item from a deep-link URI or an intent extra, shows its price,
 * and pays for it through Alipay, either in the app or on a web page. Both pay buttons call
 * createOrder, and processTaskFinish handles the replies by request key: 76 is the created order,
 * 77 is the in-app payment string, and 78 is the web order status. mWapFlag records which path was
 * taken; in-app results come back through alixpayHandler, while a web payment is checked in
 * onStart when the user returns from the web page. On success, both paths broadcast
 * CabinetActivity.ORDER_SUCCESS and open CabinetActivity.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.utils.ConfigUtils;
import com.quaviro.starapp.acthelper.AlipayHelper;
import com.quaviro.starapp.entity.PayOrderItem;
import com.quaviro.starapp.entity.PaySaleItem;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.alixpay.ResultChecker;
import com.quaviro.tools.alixpay.YytAlixPayHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：衣帽柜充值
 */
public class CabinetPayActivity extends BaseActivity {
	private static final String TAG = "CabinetPayActivity"; 
	private AlipayHelper mAlipayHelper;
	private PaySaleItem mSaleItem;
	private PayOrderItem mPayOrderItem;
	private TextView mPriceText;
	/**
	 * True while a web payment waits to be checked; onStart clears it before querying, so each
	 * return triggers only one status request.
	 */
	private boolean mWapFlag = false;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_cabinet_recharge);
		ViewUtils.setTextView(findViewById(R.id.tv_title_mid),getString(R.string.title_wap_pay));
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		initView();
		mAlipayHelper = new AlipayHelper(this, mListener);
		mLoadingDialog.showDialog();
		String jsonStr = null;
		Intent mIntent = getIntent();
		// A data URI takes priority over the "sale_info_jsonstr" extra.
		String dataString = mIntent.getDataString();
		if (!Utils.isEmpty(dataString)){
			// Takes the value stored under ConfigUtils.SCHEME_PAY_DATA from the URI and
			// URL-decodes it into JSON text.
			String data = UtilsHelper.getSchemeData(dataString, ConfigUtils.SCHEME_PAY_DATA);
			jsonStr = Uri.decode(data);
		} else {
			jsonStr = mIntent.getStringExtra("sale_info_jsonstr");
		}
		if (!Utils.isEmpty(jsonStr))
			mSaleItem = getPayModel(jsonStr);

		// Without a valid item, the price keeps its layout default and both pay buttons do
		// nothing.
		if (mSaleItem != null)
			mPriceText.setText(mSaleItem.getPrice());
		mLoadingDialog.dismiss();
	}

	private void initView() {
		ViewUtils.setClickListener(findViewById(R.id.cabinet_recharge_app_paybtn),this);
		ViewUtils.setClickListener(findViewById(R.id.cabinet_recharge_web_paybtn),this);
		mPriceText = (TextView) findViewById(R.id.cabinet_recharge_price_text);
	}

	/**
	 * Only keys present in the JSON are copied. Malformed JSON yields null. The "id" string must
	 * parse as a long, otherwise null is returned as well.
	 */
	private PaySaleItem getPayModel(String jsonStr) {
		JSONObject jsonObj;
		PaySaleItem item = null;
		try {
			jsonObj = new JSONObject(jsonStr);
			if (jsonObj != null) {
				item = new PaySaleItem();
				// optString renders a JSON number or string as text, so {"id":12} and {"id":"12"}
				// both become 12L.
				if (jsonObj.has("id"))
					item.setId(Long.parseLong(jsonObj.optString("id")));
				
				if (jsonObj.has("productName"))
					item.setProductName(jsonObj.optString("productName"));
				
				if (jsonObj.has("description"))
					item.setDescription(jsonObj.optString("description"));
				
				if (jsonObj.has("price"))
					item.setPrice(jsonObj.optString("price"));
			}
		} catch (JSONException | NumberFormatException e) {
			item = null;
			LogUtil.e(e.getMessage()+"");
		}
		return item;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.cabinet_recharge_app_paybtn:
			if (mSaleItem == null)
				break;
			mLoadingDialog.showDialog();
			// Cleared so the reply to key 76 goes on to getOrderInfo, which is the in-app path.
			mWapFlag = false;
			mAlipayHelper.createOrder(mSaleItem.getId());
			break;
		case R.id.cabinet_recharge_web_paybtn:
			if (mSaleItem == null)
				break;
			mLoadingDialog.showDialog();
			mAlipayHelper.createOrder(mSaleItem.getId());
			// The reply to key 76 reads this flag to open the web payment page instead of the
			// in-app path.
			mWapFlag = true;
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// On the first start mPayOrderItem is still null, so a query is made only after a web
		// order was created.
		if (mWapFlag && mPayOrderItem != null) {
			mLoadingDialog.showDialog();
			mWapFlag = false;
			mAlipayHelper.getOrderViewStatus(mPayOrderItem.getOrderId()+"");
		}
	}


	private void gotoCabinet() {
		Intent intent = new Intent();
		intent.setClass(this, CabinetActivity.class);
		startActivity(intent);
	}

	private Handler alixpayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.i(TAG, strRet);
				mLoadingDialog.dismiss();
				switch (msg.what) {
				case 1: {
					try {
						// Cuts out the text between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo=..." the start is 0 + 14 and the end is 18,
						// which gives "9000". If either marker is missing, substring throws and
						// the inner catch shows the raw string.
						String result = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += result.length();
						int imemoEnd = strRet.indexOf("};memo=");
						result = strRet.substring(imemoStart, imemoEnd);
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A return of 1 shows the sign-failed toast; any other value goes on to
						// the status check.
						int retVal = resultChecker.checkSign();
						if (retVal == 1) {
							StarApp.getMyApplication()
									.showWarnToast(
											getResources()
													.getString(
															R.string.cabinet_pay_check_sign_failed)
													+ result);
						} else {
							// Only the exact status "9000" counts as success; any other status
							// shows the failed toast with the code attached.
							if (result.equals("9000")) {
								StarApp.getMyApplication()
										.showWarnToast(
												getResources()
														.getString(
																R.string.cabinet_pay_check_success)
														+ result);
								Intent intent = new Intent(CabinetActivity.ORDER_SUCCESS);
								sendBroadcast(intent);
								gotoCabinet();

							} else {
								StarApp.getMyApplication()
										.showWarnToast(
												getResources()
														.getString(
																R.string.cabinet_pay_check_failed)
														+ result);
							}
						}
					} catch (Exception e) {
						StarApp.getMyApplication()
								.showWarnToast(
										getResources()
												.getString(
														R.string.cabinet_pay_check_exception)
												+ strRet);
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				LogUtil.e(""+e);
			}

		}
	};

	@Override
	public void processTaskFinish(int result, int requestKey, Object entity) {
		// Key 76 answers createOrder; mWapFlag decides whether the order continues in the app or
		// on the web page.
		if (requestKey == 76) {
			mLoadingDialog.dismiss();
			if (result == 0 && entity != null) {
				// Kept so onStart can query this order's status after a web payment.
				mPayOrderItem = (PayOrderItem) entity;
				if (!mWapFlag) {
					mAlipayHelper.getOrderInfo(mPayOrderItem);
				}else {
					Intent intent = new Intent(CabinetPayActivity.this, WebViewActivity.class);
					// Url type 3 with the order id as subject_id opens the web payment; when the
					// user comes back, onStart sees mWapFlag still true and asks for the status.
					intent.putExtra("url_type", 3);
					intent.putExtra("subject_id", mPayOrderItem.getOrderId()+"");
					startActivity(intent);
				}
			} else {
				StarApp.getMyApplication().showErrorToast(entity);
			}
		} else if (requestKey == 77) {
			if (result == 0 && entity != null) {
				// Key 77 delivers the payment string that getOrderInfo requested; its result is
				// posted to alixpayHandler.
				String alipayInfo = (String) entity;
				Log.i(TAG, "alipayInfo = " + alipayInfo);
				YytAlixPayHelper alixpay = new YytAlixPayHelper(this);
				alixpay.alixPay(alipayInfo, alixpayHandler);
				mLoadingDialog.dismiss();
			} else {
				StarApp.getMyApplication().showErrorToast(entity);
			}
		}else if (requestKey == 78) {
			mLoadingDialog.dismiss();
			if (result == 0 && entity != null) {
				String viewStatus = (String) entity;
				// Key 78 status: 1 is treated as paid and broadcasts ORDER_SUCCESS, 2 shows the
				// failed warning, 0 the unpaid warning, and any other number shows nothing.
				int payStatus = Integer.parseInt(viewStatus);
				if (payStatus == 1) {
					StarApp.getMyApplication().showOkToast(getResources().getString(R.string.cabinet_pay_orderview_success));
					Intent intent = new Intent(CabinetActivity.ORDER_SUCCESS);
					sendBroadcast(intent);
					gotoCabinet();
				}else if (payStatus == 2) {
					StarApp.getMyApplication().showWarnToast(getResources().getString(R.string.cabinet_pay_orderview_failed));
				}else if (payStatus == 0) {
					StarApp.getMyApplication().showWarnToast(getResources().getString(R.string.cabinet_pay_orderview_un));
				}
			} else {
				StarApp.getMyApplication().showErrorToast(entity);
			}
		}

	}
}
