/*
 * Shows one live event's header and the list of its rooms, and opens a watch screen for the room
 * the user picks. initialize reads the LiveItem from the intent, fills the header, attaches
 * RoomAdapter and asks TaskHelper for the room list with the inherited mListener. On a Unicom
 * number it may also ask for the product order status. processTaskFinish handles both replies,
 * using id 158 to tell the status reply from the room list. A failed reply shows the retry view,
 * and clicking it asks for the list again.
 */
package com.quaviro.tools.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.ProductStatusHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.entity.LiveItem;
import com.quaviro.starapp.entity.LiveRoomData;
import com.quaviro.starapp.entity.LiveRoomItem;
import com.quaviro.starapp.entity.ProductStatusEntity;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 直播选房界面
 */
public class LiveRoomActivity extends BaseActivity {
    /**
     * Intent key for the Serializable LiveItem that initialize reads; if the extra is absent, the
     * activity finishes at once.
     */
    public static final String LIVE_ITEM = "live_item";

    private LayoutInflater mInflater;
    private LiveItem mItem;
    private View mHeaderView;
    private LiveItemHolder mItemHolder;
    private ListView mListView;
    private RoomAdapter mAdapter;

    private View mRetryView;
    /**
     * Resolved once from star_color and used to highlight the numbers in both the header and the
     * room rows.
     */
    private int numColor;

    /**
     * Only the title bar's left icon is handled, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        LogUtil.i("initialize");

        setContentView(R.layout.act_live_choose_room);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.live_room_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);

        if (getIntent() != null) {
            mItem = (LiveItem) getIntent().getSerializableExtra(LIVE_ITEM);
        }
        numColor = getResources().getColor(R.color.star_color);
        mRetryView = findViewById(R.id.tv_retry);
        // Retry hides itself and shows the loading view before asking again for the rooms of
        // mItem's live id.
        mRetryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mRetryView.setVisibility(View.GONE);
                ctrlLoadingView(true);
                TaskHelper.getLiveRoomList(LiveRoomActivity.this, mListener, mItem.getLiveId());

            }
        });
        mInflater = LayoutInflater.from(this);
        if (mItem != null) {
            mHeaderView = findViewById(R.id.ll_live_item);
            mItemHolder = new LiveItemHolder();
            mItemHolder.initView(mHeaderView);
            mItemHolder.displayItem(mItem);
            // Clearing the background leaves the status view as plain text for the highlighted
            // join count.
            mItemHolder.mStatuesView.setBackgroundResource(0);
            updateNumView(mItemHolder.mStatuesView, mItem.getJoinNum());
            mListView = (ListView) findViewById(R.id.lv_live_room);
            mAdapter = new RoomAdapter();
            mListView.setAdapter(mAdapter);

            ViewUtils.setViewState(findViewById(R.id.iv_live_home_icon), View.VISIBLE);
            TaskHelper.getLiveRoomList(this, mListener, mItem.getLiveId());
            hintNoFlow();
        } else {
            // With no item there is no live id to load, so the screen closes.
            finish();
        }
    }

    /**
     * Runs only for Unicom numbers. If the static IS_ORDER flag is already true, the not-free hint
     * shows directly. Otherwise the product status is requested, and processTaskFinish decides
     * whether to show it.
     */
    private void hintNoFlow() {
        if (DeviceInfoUtilsV1.isUnicomNetNum()) {
            if (HttpUtils.IS_ORDER) {
                showDialog();
            } else {
                ifOrder();
            }
        }
    }

    private void ifOrder() {
        ProductStatusHelper helper = new ProductStatusHelper(this, mListener);
        helper.loadProductStatus();
    }

    /**
     * Builds the hint with dialog type 9 and the not_free_hint text; the listener returns true
     * whatever the user chooses.
     */
    private void showDialog() {
        ShareAlertDialog alertDlg = new ShareAlertDialog(LiveRoomActivity.this, new BaseDialog.MyDialogListener() {
            @Override
            public boolean onResult(boolean isLink) {
                return true;
            }
        }, 9, getString(com.quaviro.fangarden.common.R.string.not_free_hint));
        alertDlg.show();
    }

    /**
     * Formats live_chat_num with the count, then colors the first place where the decimal count
     * appears in the result. For example, if the text is "128 in chat", numString is "128", so
     * characters 0 to 3 are colored. If the template's own text already holds those digits
     * earlier, that earlier match is colored instead.
     */
    private void updateNumView(TextView view, long num) {
        view.setText(String.format(getString(com.quaviro.fangarden.common.R.string.live_chat_num), num));
        String text = view.getText().toString();
        String numString = new StringBuilder().append(num).toString();
        int index = text.indexOf(numString);
        LogUtil.i(new StringBuilder().append(text).append(":").append(index).toString());
        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(numColor), text.indexOf(numString),
                text.indexOf(numString) + numString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(sp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 31 is the request code RoomAdapter uses to start LivingWatchActivity. A non-OK return
        // reloads the room list so counts and full states are current, while RESULT_OK closes this
        // screen too.
        if (requestCode == 31) {
            LogUtil.i("onActivityResult:" + resultCode);
            if (resultCode != RESULT_OK) {
                TaskHelper.getLiveRoomList(this, mListener, mItem.getLiveId());
            } else {
                finish();
            }
        }
    }

    @Override
    protected void processTaskFinish(int result, int id, Object entity) {
        // Loading is hidden for every reply, whether it succeeded or failed.
        ctrlLoadingView(false);
        if (result == 0) {
            // Id 158 marks the product-status reply; any other successful id is treated as the
            // room list.
            if (id == 158) {
                if (result == 0) {
                    ProductStatusEntity item = (ProductStatusEntity) entity;
                    LogUtil.i("订购状态" + item.getProductStatus());
                    // Status "2" is stored as ordered in the static HttpUtils.IS_ORDER, which
                    // later hintNoFlow calls read. Any other status shows the hint and stores
                    // false.
                    if (!"2".equals(item.getProductStatus())) {
                        showDialog();
                        HttpUtils.IS_ORDER = false;
                    } else {
                        HttpUtils.IS_ORDER = true;
                    }

                }
            } else {
                ViewUtils.setViewState(mRetryView, View.GONE);
                LiveRoomData data = (LiveRoomData) entity;
                // Guards against an empty reply and against the adapter never being created.
                if (data != null && mAdapter != null) {
                    mAdapter.setData(data.getRoomItems());
                    mAdapter.notifyDataSetChanged();
                    // Re-applies the header count from mItem; the room list reply does not change
                    // mItem.
                    updateNumView(mItemHolder.mStatuesView, mItem.getJoinNum());
                }
            }
        } else {
            // A failure of either request shows the error toast and the retry view.
            StarApp.getMyApplication().showErrorToast(entity);
            ViewUtils.setViewState(mRetryView, View.VISIBLE);
        }
    }

    /**
     * Binds LiveRoomItem rows, reusing recycled row views through the ViewHolder stored in each
     * view's tag.
     */
    class RoomAdapter extends BaseAdapter {
        private ArrayList<LiveRoomItem> mData;

        /**
         * The previous list object is emptied before the new reference is kept, so anyone else
         * holding that old list sees it cleared. Passing null makes the count 0.
         */
        public void setData(ArrayList<LiveRoomItem> data) {
            if (mData != null) {
                mData.clear();
            }
            mData = data;
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public LiveRoomItem getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return mData != null && mData.size() > position ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vw_live_room_item, null);
                holder = new ViewHolder();
                holder.mTitleView = (TextView) convertView.findViewById(R.id.tv_live_room_title);
                holder.mOnlineView = (TextView) convertView.findViewById(R.id.tv_live_room_online);
                holder.mStateView = (ImageView) convertView.findViewById(R.id.iv_live_room_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label is built once, as the live_online text plus two spaces. The span starts at
            // its length so that only the count is colored: with "Online  " (8 characters) and 42
            // joined, the text is "Online  42" and characters 8 to 10 are colored.
            if (Utils.isEmpty(online_hint)) {
                online_hint = new StringBuilder().append(getString(com.quaviro.fangarden.common.R.string.live_online))
                        .append("  ").toString();
            }
            final LiveRoomItem item = getItem(position);
            ViewUtils.setTextView(holder.mTitleView, item.getTitle());

            SpannableString sp = new SpannableString(new StringBuilder().append(online_hint).append(item.getJoinNum())
                    .toString());
            sp.setSpan(new ForegroundColorSpan(numColor), online_hint.length(), sp.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.mOnlineView.setText(sp);

            // The first row gets the top background, the last the bottom one and the rest the
            // middle one. A single row gets the top background, because position 0 is checked
            // first.
            if (position == 0) {
                convertView.setBackgroundResource(com.quaviro.fangarden.common.R.drawable.live_item_up_bg_selector);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(com.quaviro.fangarden.common.R.drawable.live_item_down_bg_selector);
            } else {
                convertView.setBackgroundResource(com.quaviro.fangarden.common.R.drawable.live_item_mid_bg_selector);
            }

            // Listeners are set again on every bind because row views are recycled. A full room
            // only warns; any other room opens LivingWatchActivity with the live id, room id and
            // live title, using request code 31.
            if (item.isFull()) {
                holder.mStateView.setImageResource(com.quaviro.fangarden.common.R.drawable.live_full_icon);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StarApp.getMyApplication().showWarnToast(com.quaviro.fangarden.common.R.string.live_full);
                    }
                });
            } else {
                holder.mStateView.setImageResource(com.quaviro.fangarden.common.R.drawable.live_icon_go_room);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LiveRoomActivity.this, LivingWatchActivity.class);
                        intent.putExtra("live_item_id", mItem.getLiveId());
                        intent.putExtra("live_item_room_id", item.getRoomId());
                        intent.putExtra("live_item_title", mItem.getTitle());
                        startActivityForResult(intent, 31);
                    }
                });
            }

            return convertView;
        }

        /**
         * Shared by all rows once built, so getString runs only on the first bind.
         */
        private String online_hint;

        class ViewHolder {
            public TextView mTitleView;
            public TextView mOnlineView;
            public ImageView mStateView;
        }

    }
}
