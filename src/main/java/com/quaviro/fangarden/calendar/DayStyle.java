/*
 * Static lookup of localized weekday and month names from string-array resources, plus a mapping
 * from a grid column index to a Calendar day-of-week value. initDayNames must run before the name
 * getters, which otherwise return empty strings.
 */
package com.quaviro.fangarden.calendar;

import android.content.Context;

import com.quaviro.fangarden.common.R;

import java.util.Calendar;

public class DayStyle {

    private static String[] vecStrWeekDayNames = null;
    private static String[] vecStrMouthNames = null;
    
   
	public static void initDayNames(Context context) {
		vecStrWeekDayNames = context.getResources().getStringArray(R.array.calender_week);
		vecStrMouthNames = context.getResources().getStringArray(R.array.calender_mouth);;
	}
	    
	/****************************************************************************
	 * @brief: return [Mon..Sun] string
	 ***************************************************************************/
    public static String getWeekDayName(int iDay) {
        if (iDay < 1 || iDay > 7)
            return "";

        if (vecStrWeekDayNames == null)
            return "";

        // iDay uses Calendar's 1..7 numbering and is stored one position lower in the array.
        return vecStrWeekDayNames[iDay - 1];
    }
    
    /****************************************************************************
	 * @brief: return [Jan..Dec] string
	 ***************************************************************************/
    public static String getMouthName(int iMouth) {
        if (iMouth < 0 || iMouth > 11)
            return "";

        if (vecStrMouthNames == null)
            return "";

        // The month uses Calendar.MONTH's zero-based 0..11 and indexes the array directly.
        return vecStrMouthNames[iMouth];
    }
    
    /****************************************************************************
     * @brief: Return the numerical day of week [1..7] according to the given
     *         index of a day cell in the array
     ***************************************************************************/
    public static int getWeekDay(int index, int iFirstDayOfWeek) {
        int iWeekDay = -1;
        
        // For a Monday-first grid, index 0 gives 2 (MONDAY) through index 5 giving 7 (SATURDAY),
        // and index 6 gives 8, which wraps to 1 (SUNDAY).
        if (iFirstDayOfWeek == Calendar.MONDAY) {
            iWeekDay = index + 2;
            if (iWeekDay > 7)
                iWeekDay = 1;
        }
        
        // A Sunday-first grid maps index 0..6 directly to 1..7; any other first day leaves -1.
        if (iFirstDayOfWeek == Calendar.SUNDAY) {
            iWeekDay = index + 1;
        }
        
        return iWeekDay;       
    }
}
