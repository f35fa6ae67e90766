/*
 * Runs searches through AlertSearchHelper using a numeric type. Type 11 goes with the
 * alert_nearly_contact label, 12 with alert_attention, and 10 with the text typed into the search
 * box. Each request goes through gotoReques, which shows the loading view, clears the helper's
 * list and requests the first page; pull gestures request a reload or more rows. processTaskFinish
 * takes the results: it hides the loading view, empties the input, shows either the list or a hint
 * depending on whether the helper's list is empty, and refreshes the adapter.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.AlertSearchAdapter;
import com.quaviro.starapp.acthelper.AlertSearchHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 模糊搜索
 * 
 */
public class AlertSearchActivity extends BaseActivity implements TextView.OnEditorActionListener
{
    private PullToLoadListView mPullView = null;
    private ListView mListView = null;
    private TextView hintTextView = null;
    private EditText inputEditText = null;
    private TextView contentTextView = null;

    private AlertSearchHelper mHelper = null;
    private AlertSearchAdapter mAdapter = null;
    /**
     * Set only by checkInputText. It goes with every request, including types 11 and 12, and is
     * null until text is first submitted.
     */
    private String searchTextContent = null;
    private int type = 0;

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_alert_search);
        initData();
        setOnClick();
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A negative vertical scroll offset is treated as a pull from the top, which
                // reloads with true as the second argument. Any other offset asks the helper for
                // more rows.
                if(mPullView.getScrollY() < 0) {
                    mHelper.loadSearchList(AlertSearchActivity.this, true,searchTextContent,type);
                } else {
                    mHelper.loadMoreSearchList(AlertSearchActivity.this,searchTextContent,type);
                }
            }
        });
        type = 11;
        contentTextView.setText(R.string.alert_nearly_contact);
        gotoReques();
    }

    /**
     * Must run before setOnClick and the refresh listener are set up, because it looks up
     * mPullView, inputEditText and contentTextView, which they use.
     */
    private void initData()
    {
        Utils.initDip2px(this);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),R.drawable.search_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        mPullView = (PullToLoadListView)findViewById(R.id.search_list);
        mListView = mPullView.getRefreshableView();
        hintTextView = (TextView)findViewById(R.id.tv_search_record);
        inputEditText = (EditText)findViewById(R.id.search_content);
        contentTextView =  (TextView)findViewById(R.id.tv_content);
        mHelper = new AlertSearchHelper(mListener);
        mAdapter = new AlertSearchAdapter(this,mHelper);
        mListView.setAdapter(mAdapter);
    }


    private void setOnClick() {
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_contact), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_attention), this);
        inputEditText.setOnEditorActionListener(this);
    }


    @Override
    public void onClick(View v) {
        // The contact and attention buttons switch the type and the label; the request below then
        // runs with the current type and text.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.iv_contact:
                type = 11;
                contentTextView.setText(R.string.alert_nearly_contact);
                break;

            case R.id.iv_attention:
                type = 12;
                contentTextView.setText(R.string.alert_attention);
                break;

            case R.id.iv_title_left:
                this.finish();
                break;
        }
        gotoReques();
    }

    @Override
    protected void processTaskFinish(int whichTask, int taskCode, Object taskResult)
    {
        super.processTaskFinish(whichTask, taskCode, taskResult);

       ctrlLoadingView(false);
        // The input is cleared on every result, success or not. searchTextContent still holds the
        // last submitted text for later pulls.
        inputEditText.setText("");

        // A whichTask of 0 chooses between list and hint from the helper's full list, not from
        // taskResult. Any other value shows taskResult as an error toast.
        if(whichTask == 0) {
            ArrayList list = (ArrayList)taskResult;
            if(mHelper.getAllList().size() <= 0) {
                mListView.setVisibility(View.GONE);
                hintTextView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                hintTextView.setVisibility(View.GONE);
            }
        } else {
            StarApp.getMyApplication().showErrorToast(taskResult);
        }

        if(mPullView != null) {
            mPullView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void ctrlLoadingView(boolean iscreate) {
        // Looks up rl_loading once and keeps it in mLoadingView for later calls.
        if (mLoadingView == null) {
            mLoadingView = findViewById(R.id.rl_loading);
        }

        if (iscreate) {
            ViewUtils.setViewState(mLoadingView, View.VISIBLE);
        } else {
            ViewUtils.setViewState(mLoadingView, View.GONE);
        }
    }

    private final int MAX_NAME = 10;
    /**
     * Trims the input into searchTextContent and reports whether a search may run; empty text
     * shows a warning and returns false. The length is getTextNum rounded up, so a count of 10.5
     * becomes 11. That exceeds MAX_NAME, so searchTextContent becomes getTextNum(text, 10), and
     * the method returns true.
     */
    private boolean checkInputText()
    {
        boolean flag =false;

        searchTextContent =  inputEditText.getText().toString().trim();
        float mCharNum = Utils.getTextNum(searchTextContent);
        int curLength = (int) Math.ceil(mCharNum);

        if (Utils.isEmpty(searchTextContent)) {
            StarApp.getMyApplication().showWarnToast(R.string.please_input_search_msg);
        } else if (MAX_NAME < curLength) {
            searchTextContent = Utils.getTextNum(searchTextContent, MAX_NAME);
            searchTextContent.substring(0, MAX_NAME);
            inputEditText.setSelection(searchTextContent.length());
            flag =true;
        } else {
            flag =true;
        }
        return flag;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        LogUtil.i("onEditorAction:" + actionId + "," + event);

        // IME_NULL covers the enter key and IME_ACTION_SEARCH the keyboard's search action. Only
        // those, with valid text, switch to type 10, show the text as the label and hide the soft
        // keyboard.
        if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && checkInputText()) {
            type = 10;
            contentTextView.setText(searchTextContent);
            StarApp.getMyApplication().ctrlInputSoft(inputEditText, false);
            if(checkInputText()) {
                gotoReques();
            }
        }

        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private void gotoReques() {
        ctrlLoadingView(true);
        // Rows from the previous type or text are cleared from the helper's list before the new
        // request, which passes false where a pull reload passes true.
        mHelper.getAllList().clear();
        mHelper.loadSearchList(this, false, searchTextContent, type);
    }

}
