/*
 * Runs the search screen: it shows saved search history, opens an animated search box for
 * keywords, and offers city, fan-club and Weibo searches. Each path sets searchTextContent and
 * mSearchType, then gotoReques clears the results held by the shared SearchListHelper and starts a
 * load. Results come back through processTaskFinish, which refreshes the adapter. The search box
 * width is animated by a worker thread that posts step messages to mSearchHandler on the main
 * thread. mShareHandler turns Weibo authorization results into toasts.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.SearchAdapter;
import com.quaviro.starapp.acthelper.SearchListHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.OpenShareHelper;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

/**
 * The activity is also its own click, editor-action and list-item listener, so all of its input
 * handling lives in the methods below.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	private PullToLoadListView mPullView = null;
	private ListView mListView = null;
	private SearchAdapter mSearchAdapter = null;
	private SearchListHelper mHelper = null;
	private LinearLayout searchLinearLayout = null;
	private EditText inputEditText = null;
	private Button cancelBtn = null, mSearchBtn = null;
	private TextView searchClassify = null, searchKeywords = null;
	private String searchTextContent = null;
	private boolean showSearchLinearLayout = false;
	/**
	 * mCancelBtnWidth is taken from the iv_weibo icon's measured width, and mSearchBoxWidth is the
	 * collapsed box width. Both stay 0 until the first pre-draw. mSearchType stays 0 until a
	 * search path runs, and rl_change ignores clicks while it is 0.
	 */
	private int mCancelBtnWidth = 0, mSearchBoxWidth = 0, mSearchType = 0;
	private String[] searchText = null;
	private ArrayList<String> mFanclubs = null;
	/**
	 * Holds the current animated box width. It is written by the animation thread and read by
	 * mSearchHandler when it sets the layout params.
	 */
	private int widthTemp = 0;
	private OpenShareHelper mShareHelper;
	/** 输入内容的字数 */
	private float mCharNum = 0;
	/**
	 * Limit on the rounded-up character count that Utils.getTextNum reports for the typed text.
	 */
	private final int MAX_NAME = 10;
	/**
	 * Receives authorization results from OpenShareHelper, which gets this handler in
	 * initShareAPI.
	 */
	private Handler mShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ShareConfig.HANDLER_OAUTH_SUCCESS:
					StarApp.getMyApplication().showOkToast(R.string.share_oauth_success);
					break;
				case ShareConfig.HANDLER_OAUTH_FAILED:
					StarApp.getMyApplication().showWarnToast(R.string.share_oauth_failed);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_search);
		if (!checkValid()) {
			return;
		}
		initData();
		showHistoryRecord();
		if (mLoadingView == null) {
			mLoadingView = findViewById(R.id.rl_loading);
			ctrlLoadingView(false);
		}
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A negative scrollY means the list was pulled down from the top, so the search
				// reloads from scratch; any other pull asks the helper to load the next page.
				if (mPullView.getScrollY() < 0) {
					mHelper.loadSearchList(SearchActivity.this, true, searchTextContent, mSearchType);
				} else {
					mHelper.loadMoreSearchList(SearchActivity.this, searchTextContent, mSearchType);
				}
			}
		});
		// These only register pre-draw listeners, so both widths remain 0 until the layout is
		// first measured.
		getSearchBoxWidth();
		getCancelWidth();
		setOnClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The helper comes from getInstance and is shared, so its listener is set again each time
		// this screen returns to the front.
		mHelper.setITaskListener(mListener);
	}

	private void setOnClick() {
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), SearchActivity.this);
		ViewUtils.setClickListener(searchLinearLayout, SearchActivity.this);
		ViewUtils.setClickListener(cancelBtn, SearchActivity.this);
		ViewUtils.setClickListener(mSearchBtn, SearchActivity.this);
		ViewUtils.setClickListener(findViewById(R.id.rl_change), SearchActivity.this);
		ViewUtils.setClickListener(findViewById(R.id.iv_city), SearchActivity.this);
		ViewUtils.setClickListener(findViewById(R.id.iv_fans), SearchActivity.this);
		ViewUtils.setClickListener(findViewById(R.id.iv_weibo), SearchActivity.this);
		mListView.setOnItemClickListener(SearchActivity.this);
		inputEditText.setOnEditorActionListener(SearchActivity.this);
	}

	private void initData() {
		Utils.initDip2px(this);
		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.search_title);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		mPullView = (PullToLoadListView) findViewById(R.id.search_list);
		mListView = mPullView.getRefreshableView();
		mHelper = SearchListHelper.getInstance();
		mHelper.setITaskListener(mListener);
		searchClassify = (TextView) findViewById(R.id.search_classify);
		searchKeywords = (TextView) findViewById(R.id.search_keywords);
		searchLinearLayout = (LinearLayout) findViewById(R.id.ll_search_box);
		inputEditText = (EditText) findViewById(R.id.search_content);
		cancelBtn = (Button) findViewById(R.id.cancel_button);
		mSearchBtn = (Button) findViewById(R.id.search_go_button);
	}

	/** 显示搜索历史记录 */
	private void showHistoryRecord() {
		searchText = FileController.getInstance().getSearchText();
		if (searchText != null && searchText.length > 0) {
			searchText[searchText.length - 1] = SearchActivity.this.getString(R.string.search_history_text_delete);
			mSearchAdapter = new SearchAdapter(SearchActivity.this, searchText, mHandler);
			mListView.setAdapter(mSearchAdapter);
		} else {
			mListView.setVisibility(View.GONE);
			findViewById(R.id.tv_history_record).setVisibility(View.VISIBLE);
			ctrlLoadingView(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
			// Passes the fan-club list to SearchListActivity. That list is only filled once a
			// fan-club load has finished in processTaskFinish, so it may be null here.
			case R.id.rl_change:
				if (mSearchType == 0) {
					return;
				}
				intent = new Intent(SearchActivity.this, SearchListActivity.class);
				bundle = new Bundle();
				bundle.putStringArrayList("list", mFanclubs);
				bundle.putString("title", searchKeywords.getText().toString());
				bundle.putString("search", searchTextContent);
				bundle.putInt("type", mSearchType);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.iv_title_left:
				clearData();
				finish();
				break;
			case R.id.ll_search_box:
				if (!showSearchLinearLayout) {
					// The expanded width is the screen width minus the iv_weibo width minus 80 dp.
					// For example, a 1080 px screen, a 120 px icon and a conversion of 160 px give
					// 800.
					int width = Utils.getScreenWidth() - mCancelBtnWidth - Utils.dip2px(null, 80);
					widthTemp = mSearchBoxWidth;
					showAnimation(true, width);
					findViewById(R.id.iv_city).setVisibility(View.GONE);
					findViewById(R.id.iv_fans).setVisibility(View.GONE);
					findViewById(R.id.iv_weibo).setVisibility(View.GONE);
					cancelBtn.setVisibility(View.GONE);
					mSearchBtn.setVisibility(View.GONE);
					searchKeywords.setVisibility(View.GONE);
					searchClassify.setText(getString(R.string.search_history_text));
					showHistoryRecord();
				}
				// This flag is only reset by handler message 2, after a collapse animation has
				// finished.
				showSearchLinearLayout = true;
				break;
			case R.id.iv_city:/*同城搜索*/
				searchKeywords.setVisibility(View.VISIBLE);
				findViewById(R.id.rl_change).setClickable(true);
				String city = UserDataController.getInstance().getSelfInfo().getLocation();
				if (!Utils.isEmpty(city)) {
					// Only the first space-separated token is used, so a location of "Beijing
					// Chaoyang" searches for "Beijing".
					searchTextContent = city.split(" ")[0];
				} else {
					searchTextContent = SearchActivity.this.getString(R.string.city_name);
				}
				searchClassify.setText(getString(R.string.search_current_location));
				mSearchType = 20;
				gotoReques();
				break;
			case R.id.search_go_button:
				if (checkInputText()) {
					findViewById(R.id.rl_change).setClickable(false);
					StarApp.getMyApplication().ctrlInputSoft(inputEditText, false);
					findViewById(R.id.tv_history_record).setVisibility(View.GONE);
					FileController.getInstance().putSearchText(searchTextContent);
					searchClassify.setText(R.string.search_key_words);
					mSearchType = 10;
					gotoReques();
				}
				break;
			case R.id.cancel_button:
				// Disables and hides the input, then animates back to the recorded collapsed
				// width. Message 2 brings the three search icons back when that animation ends.
				inputEditText.setEnabled(false);
				inputEditText.setText("");
				inputEditText.setVisibility(View.GONE);
				findViewById(R.id.search_content_hint).setVisibility(View.VISIBLE);
				StarApp.getMyApplication().ctrlInputSoft(inputEditText, false);
				showAnimation(false, mSearchBoxWidth);
				break;
			case R.id.iv_weibo:/*微博搜索*/
				findViewById(R.id.rl_change).setClickable(true);
				if (mShareHelper == null) {
					mShareHelper = new OpenShareHelper();
					mShareHelper.initShareAPI(this, mShareHandler);
				}
				// When authorized, the access token itself becomes the search text and the uid is
				// handed to the helper. The keyword label is hidden right after gotoReques shows
				// it, so the token is never displayed.
				boolean oauth = mShareHelper.isOauth(1);
				if (oauth) {
					MyAccessToken token = ShareConfig.getSina_token();
					String sina_uid = token.getUid();
					String sina_token = token.getToken();
					searchTextContent = sina_token;
					searchClassify.setText(R.string.search_weibo);
					mSearchType = 22;
					mHelper.setSina_uid(sina_uid);
					gotoReques();
					searchKeywords.setVisibility(View.GONE);
				} else {
					showWeiboDialog();
				}
				break;
			case R.id.iv_fans:/*同粉丝团搜索*/
				findViewById(R.id.rl_change).setClickable(true);
				// If the profile's fan-club name is empty or its id parses to 0, the default fan
				// club from resources is used, provided a cached fan-club list exists. A parse
				// failure on the default id is swallowed and leaves id at 0.
				int id = ViewUtils.parseInt(UserDataController.getInstance().getSelfInfo().getFanclubId());
				String fid = UserDataController.getInstance().getSelfInfo().getFanclub();
				if (Utils.isEmpty(fid) || id == 0) {
					if (FileController.getInstance().getFanclubs() != null && FileController.getInstance().getFanclubs().size() > 0) {
						fid = getString(R.string.fans_from_default);
						try {
							id = Integer.parseInt(getString(R.string.fans_from_default_id));
						} catch (Exception e) {
						}
					} else {
						// With no cached list, the list is loaded first. The search then continues
						// in processTaskFinish under request 135.
						TaskHelper.loadFanclubList(this, mListener);
						mLoadingDialog.showDialog(getString(R.string.load_fanclub_site));
						return;
					}
				}
				searchClassify.setText(R.string.search_current_fans);
				searchTextContent = id + "";
				mSearchType = 21;
				gotoReques();
				// Runs after gotoReques, so the label shows the fan-club name instead of the
				// numeric id that gotoReques wrote.
				searchKeywords.setText(fid);
				break;
			default:
				break;
		}
	}

	@Override
	protected void processTaskFinish(int result, int request, Object entity) {
		// The fan-club list load is shown with mLoadingDialog, not the pull view, so that branch
		// dismisses the dialog and skips onRefreshComplete.
		boolean needDismiss = true;
		ctrlLoadingView(false);
		if (result == 0) {
			if (request == 135) {// 同粉丝团
				mLoadingDialog.dismiss();
				needDismiss = false;
				mFanclubs = FileController.getInstance().getFanclubs();
				if (mFanclubs == null) {
					StarApp.getMyApplication().showWarnToast(R.string.no_funclub);
					return;
				}
				searchClassify.setText(R.string.search_current_fans);
				// The default fan club's id is looked up by its name in FileController and sent as
				// text.
				searchTextContent = FileController.getInstance().getFanclubId(getString(R.string.fans_from_default)) + "";
				mSearchType = 21;
				gotoReques();
				searchKeywords.setText(getString(R.string.fans_from_default));
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<UserModel> list = (ArrayList<UserModel>) entity;
				// The entity is only this page. The no-data toast depends on the helper's
				// accumulated list being empty after a non-null result.
				if (list != null && mHelper.getAllList().size() == 0) {
					StarApp.getMyApplication().showWarnToast(R.string.no_data);
				}
				mSearchAdapter.notifyDataSetChanged();
			}
		} else {
			StarApp.getMyApplication().showErrorToast(entity);
			if (request == 135) {// 同粉丝团
				mLoadingDialog.dismiss();
				needDismiss = false;
			}
		}
		if (needDismiss && mPullView != null) {
			mPullView.onRefreshComplete();
		}
	}

	/**
	 * 动画显示搜索框
	 * 
	 * @param flag
	 *            是否显示
	 * @param width
	 *            目标宽度
	 */
	private boolean showAnimation(final boolean flag, final int width) {
		// Each step changes widthTemp by 2 px and sleeps 6 ms, and every step posts message 0. The
		// loop ends with message 1 after expanding or message 2 after collapsing. Expanding from
		// 400 to 800 takes 201 steps (about 1.2 s) and stops at 802, because the loop runs while
		// the width is at most the target.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (flag) {
						while (widthTemp <= width) {
							widthTemp = widthTemp + 2;
							if (!sendSearchMessage(0)) {
								return;
							}
							Thread.sleep(6);
						}
						sendSearchMessage(1);
					} else {
						while (widthTemp > width) {
							widthTemp = widthTemp - 2;
							if (!sendSearchMessage(0)) {
								return;
							}
							Thread.sleep(6);
						}
						sendSearchMessage(2);
					}
				} catch (InterruptedException e) {
					LogUtil.e("InterruptedException");
				}
			}
		});
		thread.start();
		// The return value is always true.
		return true;
	}

	/**
	 * Returns false once onDestroy has nulled mSearchHandler, which ends the animation loop
	 * instead of posting to a destroyed screen.
	 */
	private boolean sendSearchMessage(int what) {
		Handler handler = mSearchHandler;
		if (handler == null) {
			return false;
		}
		handler.sendEmptyMessage(what);
		return true;
	}

	@SuppressLint("HandlerLeak")
	Handler mSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					searchLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(widthTemp, RelativeLayout.LayoutParams.WRAP_CONTENT));
					break;
				case 1:
					LogUtil.i("inputEditText.setVisibility(View.VISIBLE)");
					findViewById(R.id.search_content_hint).setVisibility(View.GONE);
					cancelBtn.setVisibility(View.VISIBLE);
					mSearchBtn.setVisibility(View.VISIBLE);
					inputEditText.setVisibility(View.VISIBLE);
					inputEditText.setEnabled(true);
					// Focus and the soft keyboard are only given once the box has fully expanded.
					inputEditText.requestFocus();
					StarApp.getMyApplication().showInputSoft(SearchActivity.this, inputEditText);
					break;
				case 2:
					LogUtil.i("showSearchLinearLayout = false");
					showSearchLinearLayout = false;
					findViewById(R.id.iv_city).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_fans).setVisibility(View.VISIBLE);
					findViewById(R.id.iv_weibo).setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	@Override
	protected void ctrlLoadingView(boolean show) {
		// Resolved lazily because this can be called before initialize has cached the view.
		if (mLoadingView == null) {
			mLoadingView = findViewById(R.id.rl_loading);
		}
		if (show) {
			ViewUtils.setViewState(mLoadingView, View.VISIBLE);
		} else {
			ViewUtils.setViewState(mLoadingView, View.GONE);
		}
	}

	private void getCancelWidth() {
		ViewTreeObserver vto = findViewById(R.id.iv_weibo).getViewTreeObserver();
		// The pre-draw listener is never removed. The width is only captured while still 0, and
		// returning true lets every frame draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (mCancelBtnWidth == 0) {
					mCancelBtnWidth = findViewById(R.id.iv_weibo).getMeasuredWidth();
				}
				return true;
			}
		});
	}

	private void getSearchBoxWidth() {
		ViewTreeObserver vto = searchLinearLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The collapsed width must be captured before the first expansion. Later, wider
				// measurements are ignored because the value is then nonzero.
				if (mSearchBoxWidth == 0) {
					mSearchBoxWidth = searchLinearLayout.getMeasuredWidth();
				}
				return true;
			}
		});
	}

	private boolean checkInputText() {
		searchTextContent = inputEditText.getText().toString().trim();

		mCharNum = Utils.getTextNum(searchTextContent);
		// The count is rounded up, so a count of 10.5 becomes 11 and exceeds MAX_NAME.
		int curLength = (int) Math.ceil(mCharNum);

		if (Utils.isEmpty(searchTextContent)) {
			StarApp.getMyApplication().showWarnToast(R.string.please_input_search_msg);
			return false;
		} else if (MAX_NAME < curLength) {
			// Over-long input is not rejected: it is cut to MAX_NAME via Utils.getTextNum and the
			// search still proceeds.
			searchTextContent = Utils.getTextNum(searchTextContent, MAX_NAME);
			searchTextContent.substring(0, MAX_NAME);
			inputEditText.setCursorVisible(true);
			inputEditText.setSelection(searchTextContent.length());
			return true;
		}
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL covers the Enter key. Otherwise the steps match the search button, and
		// returning false leaves other actions to the default handling.
		if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (checkInputText()) {
				findViewById(R.id.rl_change).setClickable(false);
				FileController.getInstance().putSearchText(searchTextContent);
				searchClassify.setText(R.string.search_key_words);
				mSearchType = 10;
				StarApp.getMyApplication().ctrlInputSoft(inputEditText, false);
				findViewById(R.id.tv_history_record).setVisibility(View.GONE);
				gotoReques();
				return true;
			}
		}
		return false;
	}

	/** 用户登录授权微博提示对话框 */
	private void showWeiboDialog() {
		ShareAlertDialog alertDlg = new ShareAlertDialog(this, new BaseDialog.MyDialogListener() {
			@Override
			public boolean onResult(boolean bCancel) {
				// Authorization only starts when the dialog is confirmed rather than cancelled.
				// Its outcome reaches mShareHandler.
				if (!bCancel) {
					mShareHelper.authorize(1);
				}
				return true;
			}
		}, 6, getString(R.string.bind_sina_weibo));
		alertDlg.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 14 only redraws the current adapter. The other code is forwarded to the share
		// helper, if one was created, to finish Weibo authorization.
		if (requestCode == 14) {
			mSearchAdapter.notifyDataSetChanged();
		} else if (requestCode == 32973) {
			if (mShareHelper != null) {
				mShareHelper.sinaAuthorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 does the same as the title-left button: it clears the cached results,
		// finishes, and consumes the event.
		if (keyCode == 4) {
			clearData();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 清除搜索结果缓存 */
	private void clearData() {
		if (mHelper != null) {
			mHelper.getAllList().clear();
			mHelper = null;
		}
	}

	/**
	 * Every search path ends here, after setting searchTextContent and mSearchType. It clears old
	 * results, binds a new adapter to the helper and shows the loading view before the first page
	 * request.
	 */
	private void gotoReques() {
		LogUtil.i("gotoReques:" + mSearchType);
		mListView.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_history_record).setVisibility(View.GONE);
		searchKeywords.setVisibility(View.VISIBLE);
		searchKeywords.setText(searchTextContent);
		mHelper.getAllList().clear();
		// Clearing searchText makes onItemClick stop treating rows as history while search results
		// are shown.
		searchText = null;
		mSearchAdapter = new SearchAdapter(SearchActivity.this, mHelper, mHandler);
		mListView.setAdapter(mSearchAdapter);
		mSearchAdapter.notifyDataSetChanged();
		ctrlLoadingView(true);
		mHelper.loadSearchList(SearchActivity.this, false, searchTextContent, mSearchType);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows 0 to length-2 are stored searches. With 4 entries, rows 0 to 2 re-run a search, and
		// the nulling done by gotoReques keeps the clear branch below from also firing.
		if (searchText != null && searchText.length > 0 && position <= searchText.length - 2) {
			findViewById(R.id.rl_change).setClickable(false);
			StarApp.getMyApplication().ctrlInputSoft(inputEditText, false);
			mSearchType = 10;
			searchTextContent = searchText[position];
			searchClassify.setText(R.string.search_history);
			FileController.getInstance().putSearchText(searchTextContent);
			gotoReques();
		}
		// The last row is the delete label placed by showHistoryRecord. It wipes the stored
		// history and redraws the list.
		if (searchText != null && position == searchText.length - 1) {
			FileController.getInstance().clearSearchText();
			showHistoryRecord();
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling both handlers makes sendSearchMessage return false, which stops any running
		// animation thread.
		if (mShareHandler != null) {
			Message msg = mShareHandler.obtainMessage();
			msg.recycle();
			mShareHandler = null;
		}
		if (mSearchHandler != null) {
			Message msg = mSearchHandler.obtainMessage();
			msg.recycle();
			mSearchHandler = null;
		}
		super.onDestroy();
	}
}
