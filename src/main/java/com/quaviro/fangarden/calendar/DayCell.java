/*
 * Custom View that paints one day of a month grid and reports clicks through OnItemClick. A caller
 * creates it at a fixed size, fills it with setData and toggles selection with setSelected. onDraw
 * then picks a background from today, schedule item and selection, overlays the item's type icon,
 * and right-aligns the day number for days of the displayed month only. The icon bitmaps are
 * static, decoded once by the first cell and shared by all cells, while some colours, the text
 * size and the debut icons come from static fields of RouteCanlender. A touch-up or the enter or
 * center key fires the click listener.
 */
package com.quaviro.fangarden.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.quaviro.fangarden.common.R;
import com.quaviro.tools.utils.Utils;

import java.util.Calendar;

public class DayCell extends View {
	
    /**
     * Corner radius in dp for the rounded rectangle painted when the day has no schedule item.
     */
    private static final int RECT_RADIO = 2;
	
	/**
	 * Shared by every cell. The first pair is drawn normally, and the pair ending in pp is drawn
	 * when the day is today or selected.
	 */
	private static Bitmap mHitBirthBmp;
	private static Bitmap mHitOtherBmp;
	private static Bitmap mHitBirthBmpp;
	private static Bitmap mHitOtherBmpp;
	
	private static int ANIM_ALPHA_DURATION = 100;
    private OnItemClick itemClick = null;
    
    public interface OnItemClick {
        void OnClick(DayCell cell);
    }
    
    private Context mContext;
	private	Paint				pt 			= new Paint();
	private	RectF 				rect 		= new RectF();

	private	String 				sDate 		= "";
	private	int				 	iDateYear	= 0;        
	private	int				 	iDateMonth	= 0;       
	private	int					iDateDay 	= 0;         
	
    private SchedualItem 	mItem; 
	
	private	boolean 			bSelected		= false;  
	private	boolean				bIsActiveMonth	= false;  
	private	boolean 			bToday			= false;    	
	private	boolean				bTouchedDown	= false;
	
	/**
	 * Time fields are cleared, so the result is midnight. iDateMonth goes straight into
	 * Calendar.MONTH, so setData must pass a zero-based month.
	 */
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		calDate.set(Calendar.YEAR,  iDateYear);
		calDate.set(Calendar.MONTH, iDateMonth);
		calDate.set(Calendar.DATE,  iDateDay);
		return calDate;
	}

	public DayCell(Context context, int iWidth, int iHeight) {
		super(context);
		mContext = context;
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		// Runs once per process because the fields are static. All four bitmaps are decoded
		// together, so checking one of them is enough.
		if (mHitOtherBmp == null) {
			mHitOtherBmp = BitmapFactory.decodeResource(mContext.getResources(),
		            R.drawable.calender_cell_other);
			mHitBirthBmp = BitmapFactory.decodeResource(mContext.getResources(),
	    		R.drawable.schedule_cal_birth_btn);
			mHitOtherBmpp = BitmapFactory.decodeResource(mContext.getResources(),
		            R.drawable.calender_cell_other_p);
			mHitBirthBmpp = BitmapFactory.decodeResource(mContext.getResources(),
		            R.drawable.calender_cell_birth_p);
		}
	}

	public int getDay() {
		return iDateDay;
	}
	
	public boolean isActiveMonth() {
		return bIsActiveMonth;
	}

	public void setData(int	iYear, 		//Year
						int	iMonth,		//Month
						int	iDay, 		//Day
						Boolean bToday, 
						Boolean bHoliday, 
						int	iActiveMonth, 
						SchedualItem	item) {
		
		iDateYear 		= iYear;
		iDateMonth 		= iMonth;
		iDateDay 		= iDay;
		sDate 			= Integer.toString(iDateDay);
		// Cells outside the displayed month still draw their background and icon, but onDraw skips
		// their number.
		bIsActiveMonth 	= iDateMonth == iActiveMonth;
        
        this.bToday 	= bToday;	
        
        this.mItem 		= item;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Insetting by one pixel per side leaves a gap between neighbouring cells; for example, a
		// 60 by 60 cell paints into 1..59.
		rect.set(0, 0, getWidth(), getHeight());
		rect.inset(1, 1);
		  
		boolean bFocused = IsViewFocused();
		drawDayView(canvas, bFocused);
		
		//Day number
		if (bIsActiveMonth) { 
			drawDayNumber(canvas);
		}
	}

	private boolean IsViewFocused() {
		return isFocused() || bTouchedDown;
	}
  
	private void drawDayView(Canvas canvas, boolean bFocused) {
		if (bToday) {
			// Today wins, then a day with an item, which gets the select or plain background. A
			// selected day with no item that is not today gets no highlight background, only white
			// text.
			setBackgroundResource(R.drawable.calender_cell_today);
		} else if (mItem != null){
			if (bSelected) {
				setBackgroundResource(R.drawable.calender_cell_select);
			} else {
				setBackgroundResource(R.drawable.calender_cell_bg);
			}
		} else {
			// With no item, the background is cleared and the rounded rectangle is painted on the
			// canvas instead.
			setBackgroundDrawable(null);
			pt.setColor(RouteCanlender.Calendar_TextBg);
	        canvas.drawRoundRect(rect, Utils.dip2px(null, 
	        		RECT_RADIO), Utils.dip2px(null, 
	        				RECT_RADIO), pt);
		}
		if (mItem != null) {
			int padding = Utils.dip2px(null, 4);
    		if (mItem.type == SchedualItem.TRACE_OTHER) {
    			// Today or selected switches to the second bitmap, the same condition that turns
    			// the number white; the icon sits 4 dp in from the top-left corner.
    			if (!bToday && !bSelected) {
    	            canvas.drawBitmap(mHitOtherBmp, rect.left + padding, rect.top + padding, pt);
    			} else {
    	            canvas.drawBitmap(mHitOtherBmpp, rect.left + padding, rect.top + padding, pt);
    			}
    		} else if (mItem.type == SchedualItem.TRACE_BIRTH) {
    			if (!bToday && !bSelected) {
    	            canvas.drawBitmap(mHitBirthBmp, rect.left + padding, rect.top + padding, pt);
    			} else {
    	            canvas.drawBitmap(mHitBirthBmpp, rect.left + padding, rect.top + padding, pt);
    			}
    		} else if (mItem.type == SchedualItem.TRACE_DEBUT) {
    			if (!bToday && !bSelected) {
    	            canvas.drawBitmap(RouteCanlender.mHitDebutBmp, rect.left + padding, rect.top + padding, pt);
    			} else {
    	            canvas.drawBitmap(RouteCanlender.mHitDebutBmpp, rect.left + padding, rect.top + padding, pt);
    			}
    			
    		}
		}
	}

	private void drawDayNumber(Canvas canvas) {
		//Drawing text
		pt.setTypeface(null);
		pt.setAntiAlias(true);
		pt.setShader(null);
		pt.setFakeBoldText(true);
		pt.setTextSize(RouteCanlender.fTextSize);
		
		//Color
		if (bToday || bSelected) {
			pt.setColor(0xFFFFFFFF);
		} else {
			pt.setColor(RouteCanlender.Calendar_Text);
		}		
		
        pt.setUnderlineText(false);
    		
		//Pos X = right edge of rect - text width - 4
		int iPosX = (int) rect.left + (int)rect.width() - (int)pt.measureText(sDate) - 4;
		// The baseline works out to rect.bottom minus descent minus 4, so the lowest glyph edge
		// sits 4 px above the rect. For example, bottom 59, ascent -20 and descent 5 give 59 + 20
		// - 25 - 4 = 50, with glyphs ending at 55.
		int iPoxY = (int) rect.bottom + (int) -pt.ascent() - getTextHeight() - 4;		
		canvas.drawText(sDate, iPosX, iPoxY, pt);
		pt.setUnderlineText(false);
	}

	private int getTextHeight() {
		return (int) (-pt.ascent() + pt.descent());
	}

	@Override
	public void setSelected(boolean bEnable) {
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
		}
	}
	
	public boolean getSelected() {
		return bSelected;
	}

	private void doItemClick() {
        if (itemClick != null)
            itemClick.OnClick(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bHandled = false;

		//Press
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bHandled	  = true;
			bTouchedDown  = true;
			invalidate();
		}

		//Cancel
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bHandled	  = true;
			bTouchedDown  = false;
			invalidate();
		}	
		
		//Click
		if (event.getAction() == MotionEvent.ACTION_UP) {
			bHandled = true;
			bTouchedDown = false;	
			invalidate();
			doItemClick();
		}
				
		return bHandled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default key handling runs first, and its result is returned unchanged even when the
		// enter or center key fired a click.
		boolean bResult = super.onKeyDown(keyCode, event);
		// Enter key?
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			doItemClick();
		}
		
		return bResult;
	}
	
	/****************************************************************************
	 * @brief: 淡入 alpha 动画
	 ***************************************************************************/
	private void startAlphaAnimIn(View view) {
		AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow();
		view.startAnimation(anim);
	}

	/**
	 * Only one listener is kept; passing null turns clicks off.
	 */
	public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }
}
