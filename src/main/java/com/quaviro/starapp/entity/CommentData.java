/*
 * Groups one batch of CommentItem entries with a count, a timeCode and a liveFinish flag.
 */
package com.quaviro.starapp.entity;

import java.util.ArrayList;

public class CommentData {

    public String timeCode;
    public ArrayList<CommentItem> items;
    public int count;
    public boolean liveFinish;
}
