/*
 * Holds the kind of trip mark one calendar day carries, as one of the TRACE_ constants.
 */
package com.quaviro.fangarden.calendar;

/**
 * 日历上某一天的行程标记；type 取值与 ResultParser.TRACE_* 相同
 */
public class SchedualItem {

    public static final int TRACE_DEBUT = 1;
    public static final int TRACE_OTHER = 2;
    public static final int TRACE_BIRTH = 3;

    public int type;
}
