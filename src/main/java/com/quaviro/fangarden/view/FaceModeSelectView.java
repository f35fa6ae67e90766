/*
 * Emoji picker panel. It inflates a grid, fills it from two parallel static lists (face names from
 * a string array resource and drawable ids in fixed order), and reports taps to a
 * FaceModeListener. Pressing a face shows a small popup above the cell with its name, and lifting
 * the finger in the grid hides the popup. The static processContentFace turns bracketed names in a
 * Spannable into image spans through getIdFromName. Both paths rely on initData having filled the
 * lists so that index i in each refers to the same face.
 */
package com.quaviro.fangarden.view;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceModeSelectView extends LinearLayout implements AdapterView.OnItemClickListener
{
    private GridView 			mGridView;
    private LayoutInflater 		mInflater;
    private MyAdapter 			mAdapter;
    /**
     * initData adds 30 drawables, so positions 0–29 show faces, position 30 falls to the hidden
     * branch, and position 31 (the last) is the delete button.
     */
    private int 				mCount = 32;
    private Context				mContext;
    private FaceModeListener	mListener;
    
    //放大镜
    private PopupWindow			mHintWindow;
	/**
	 * The popup size in pixels is set from 62.5 x 29.5 dp in initViews and is used to centre the
	 * popup over a touched cell.
	 */
	private int 				mPopWidth = 0;
	private int 				mPopHeight = 0;
	private TextView 			mHintView;
	
	
    public FaceModeSelectView(Context context)
    {
        super(context);
        initViews();
    }
    
    public FaceModeSelectView(Context context, AttributeSet attr)
    {
        super(context, attr);
        initViews();
    }
    
    private void initViews()
    {
        // initData must run before the adapter is attached, because getItem and getView read the
        // static lists.
        mContext = getContext();
        /** Default emotion dropped into the ArrayList */
    	initData(mContext);
    	
        mInflater = LayoutInflater.from(mContext);
        View convertView = mInflater.inflate(R.layout.vw_face_mode_selector, this);
        mGridView = (GridView)convertView.findViewById(R.id.gv_faces);
        mAdapter = new MyAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        // On ACTION_UP this dismisses the hint popup if it is showing. Returning false lets the
        // grid still handle clicks and scrolling from the same touch.
        mGridView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
				case MotionEvent.ACTION_UP:
					LogUtil.i(v + ": ACTION_UP");
					if(mHintView.isShown())
					{
						mHintWindow.dismiss();
					}
					break;
				}
				return false;
			}
		});
        
		View popView = LayoutInflater.from(mContext).inflate(R.layout.vw_face_mode_hint, null);
		mHintView = (TextView)popView.findViewById(R.id.tv_face_hint);
		mPopWidth = Utils.dip2px(getContext(), 62.5f);
		mPopHeight = Utils.dip2px(getContext(), 29.5f);
    	// One popup is created here and reused for every cell; the cell touch listener positions
    	// it on each press.
    	mHintWindow = new PopupWindow(popView, mPopWidth, mPopHeight);
    }
    
    public void setFaceListener(FaceModeListener listener)
    {
    	mListener = listener;
    }
    
    /** 存放表情图片的ArrayList */
	private static final ArrayList<Integer> faceIdList = new ArrayList<Integer>();
	
	/** 存放表情字符串的ArrayList */
	private static final ArrayList<String> faceStrList = new ArrayList<String>();
	/**
	 * The lists are filled only while faceIdList is empty, so repeated calls from each view
	 * instance and from getIdFromName add no duplicates. The drawables must be added in the same
	 * order as the names in the face_string array, since lookups pair them by index.
	 */
	private static void initData(Context context)
	{
		/** Default emotion dropped into the ArrayList */
		if (faceIdList.size() == 0)
		{			
			// 取得默认表情的数组
			String[] key = context.getResources().getStringArray(R.array.face_string);
			faceStrList.addAll(Arrays.asList(key));

			faceIdList.add(R.drawable.face_baiyan);
			faceIdList.add(R.drawable.face_bishi);
			faceIdList.add(R.drawable.face_bizui);
			faceIdList.add(R.drawable.face_daku);
			faceIdList.add(R.drawable.face_fadai);
			faceIdList.add(R.drawable.face_fanu);
			faceIdList.add(R.drawable.face_fendou);
			faceIdList.add(R.drawable.face_guzhang);
			faceIdList.add(R.drawable.face_haixiu);
			faceIdList.add(R.drawable.face_hanxiao);
			faceIdList.add(R.drawable.face_sahan);
			faceIdList.add(R.drawable.face_huaixiao);
			faceIdList.add(R.drawable.face_jingkong);
			faceIdList.add(R.drawable.face_jiong);
			faceIdList.add(R.drawable.face_kelian);
			faceIdList.add(R.drawable.face_koubi);
			faceIdList.add(R.drawable.face_ku);
			faceIdList.add(R.drawable.face_kuaikule);
			faceIdList.add(R.drawable.face_kun);
			faceIdList.add(R.drawable.face_liuhan);
			faceIdList.add(R.drawable.face_liulei);
			faceIdList.add(R.drawable.face_qinqin);
			faceIdList.add(R.drawable.face_shuai);
			faceIdList.add(R.drawable.face_se);
			faceIdList.add(R.drawable.face_qiexiao);
			faceIdList.add(R.drawable.face_weixiao);
			faceIdList.add(R.drawable.face_yiwen);
			faceIdList.add(R.drawable.face_yun);
			faceIdList.add(R.drawable.face_zaijian);
			faceIdList.add(R.drawable.face_zhuakuang);
		}
	}
	
	public static int getIdFromName(Context context, String name)
	{
		initData(context);
		int index = faceStrList.indexOf(name);
		// An unknown name returns 0, which callers treat as no face. A name at index 3 of the
		// string array maps to the fourth drawable added.
		return index == -1 ? 0 : faceIdList.get(index);
	}
    
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		// The size checks stop positions that have no face, such as the hidden slot and the delete
		// cell, from reaching selectFace.
		if(mListener!=null && faceIdList.size()>position && faceStrList.size()>position)
		{
			mListener.selectFace(faceIdList.get(position), faceStrList.get(position));
		}
    }
    
    /**
     * 加载表情图片
     * 
     * @param context
     * @param spannable
     *            要解析的文本
     * @param startParam
     *            起始下标
     * @param count
     *            解析的长度
     */
    public static void processContentFace(Context context, Spannable spannable, int startParam, int count)
    {
    	// Only the range startParam to startParam+count is scanned. Match offsets are relative to
    	// that subsequence, so startParam is added back when the span is set.
    	Spannable span = (Spannable)spannable.subSequence(startParam, startParam+count);
        // The non-greedy match takes non-whitespace between brackets. In "[[smile]" the match is
        // the whole run with group "[smile", so the code below moves start past the last '['
        // (start 0 becomes 1, key "smile") and the span covers only "[smile]".
        Pattern pattern = Pattern.compile("\\[(\\S+?)\\]");
        Matcher matcher = pattern.matcher(span);
        while (matcher.find())
        {
            int start = matcher.start();
            int end = matcher.end();
            String key = matcher.group(1);
            int lastStartIndex = key.lastIndexOf("[");
            if (lastStartIndex > -1)
            {
                LogUtil.i("start index:" + lastStartIndex);
                start = start+lastStartIndex+1;
                key = key.substring(lastStartIndex+1, key.length());
            }
            int lastEndIndex = key.lastIndexOf("]");
            if(lastEndIndex>-1)
            {
                LogUtil.i("end index:" + lastEndIndex);
                // For a key containing ']', the key is cut at it and end moves back by the removed
                // characters. For example, match "[a]b]" (0 to 5) with key "a]b" gives end
                // 5-(3-1)=3, so the span covers "[a]".
                end = end - (key.length() - lastEndIndex);
                key = key.substring(0, lastEndIndex);
            }
            Integer resId = getIdFromName(context, key);
            // Only ids above zero get an image, so unknown names stay as plain text.
            if (resId != null && resId > 0)
            {
				ImageSpan imageSpan = new ImageSpan(context, resId);
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge from joining the image
				// span.
				spannable.setSpan(imageSpan, start+startParam, end+startParam,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
		
    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // The count is fixed at mCount whatever the list sizes, which is why getItem and
            // getView check positions against faceIdList.
            return mCount;
        }
        
        @Override
        public Integer getItem(int position)
        {
            return (position<faceIdList.size()) ? faceIdList.get(position) : 0;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.vw_face_mode_item, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.iv_face);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The last position is tested first, so it always shows the delete icon and calls
            // deleteFace on click.
            if(position==getCount()-1)
            {
            	holder.mImageView.setImageResource(R.drawable.face_item_delete);
            	convertView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(mListener!=null)
						{
							mListener.deleteFace();
						}
					}
				});
            }
            else if(position < faceIdList.size())
            {
            	holder.mImageView.setImageResource(getItem(position));
            	convertView.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch(event.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							/** 显示提示窗当前触摸表情 **/
							LogUtil.i(v + ": ACTION_DOWN");
							int [] location = new int[2];
							v.getLocationOnScreen(location);
							// dalta centres the popup horizontally over the cell: a 100 px popup
							// over a 60 px cell gives 20, shifting it 20 px left. The y value puts
							// the popup's bottom edge at the cell's top.
							int dalta = (mPopWidth-v.getWidth())/2;
							LogUtil.i("location:" + location[0] + "," + location[1]);
							mHintWindow.showAtLocation(FaceModeSelectView.this, Gravity.TOP|Gravity.LEFT, location[0]-dalta,  location[1]-mPopHeight);
							mHintView.setText(faceStrList.get(position));
							break;
						}
						// Returning false lets the grid's item click still fire for this touch.
						return false;
					}
				});
            }
            else
            {
            	holder.mImageView.setVisibility(View.GONE);
            }
            
            return convertView;
        }
    }
    
    class ViewHolder
    {
        public ImageView mImageView;
    }
    
    /**
     * selectFace receives the drawable id and name string of the tapped face; deleteFace comes
     * from the last cell.
     */
    public interface FaceModeListener
    {
    	public void selectFace(int faceId, String faceName);
    	public void deleteFace();
    }
}
