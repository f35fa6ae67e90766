/*
 * Holds the radio playlist as an ordered list with a cursor, mCurIndex. Items before the cursor
 * have played, the item at it is current, and the rest wait. Songs come in through addRadioItem,
 * either from the caller or from loadFromFile, which reads the JSON that saveToFile writes.
 * nextItem moves the cursor and returns null once it passes the end, the point at which more songs
 * are needed. Every public method synchronizes on the single instance.
 */
package com.quaviro.starapp.controller;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.entity.RadioItem;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 电台歌单：按顺序播放，播到最后再取新的一批。歌单存到本地文件(格式同服务器的 songs)，下次先从文件取。
 */
public class RadioListController {

    private static final String FILE_NAME = "radio_list";

    private static RadioListController mInstance;

    /**
     * Never shrinks: played items stay in the list, so mCurIndex always indexes the whole list.
     */
    private ArrayList<RadioItem> mItems = new ArrayList<RadioItem>();

    /**
     * Ranges from 0 to mItems.size(); a value equal to the size means everything has played.
     */
    private int mCurIndex = 0;

    public static synchronized RadioListController getInstance() {
        if (mInstance == null) {
            mInstance = new RadioListController();
        }
        return mInstance;
    }

    /**
     * 加入一首歌，没有地址或已在待播歌单里的不加(播过的可以再加，电台循环播放)
     */
    public synchronized void addRadioItem(RadioItem item) {
        if (item == null || Utils.isEmpty(item.getAudioUrl()) || indexOf(item.getAudioUrl()) >= 0) {
            return;
        }
        mItems.add(item);
    }

    private int indexOf(String audioUrl) {
        // The search starts at the cursor, so songs already played do not block adding the same
        // address again.
        for (int i = mCurIndex; i < mItems.size(); i++) {
            if (audioUrl.equals(mItems.get(i).getAudioUrl())) {
                return i;
            }
        }
        return -1;
    }

    public synchronized RadioItem getCurItem() {
        return mCurIndex < mItems.size() ? mItems.get(mCurIndex) : null;
    }

    /**
     * 移到下一首，歌单播完返回 null
     */
    public synchronized RadioItem nextItem() {
        // The cap at the list size means repeated calls past the end keep returning null instead
        // of running on.
        if (mCurIndex < mItems.size()) {
            mCurIndex++;
        }
        return getCurItem();
    }

    private File getFile() {
        return new File(StarAppMain.mContext.getFilesDir(), FILE_NAME);
    }

    /**
     * 从本地文件取歌单，取到了返回 true
     */
    public synchronized boolean loadFromFile() {
        File file = getFile();
        if (!file.exists()) {
            return false;
        }
        // The size is taken first, so the result counts only the songs this load added.
        int count = mItems.size();
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int len = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (len < data.length) {
                int n = in.read(data, len, data.length - len);
                if (n < 0) {
                    break;
                }
                len += n;
            }
            in.close();
            JSONArray songs = new JSONObject(new String(data, 0, len, "UTF-8")).optJSONArray("songs");
            for (int i = 0; songs != null && i < songs.length(); i++) {
                // Goes through addRadioItem, so entries with no address or already waiting are
                // skipped. Re-entering this lock from the same thread is allowed.
                addRadioItem(new RadioItem().fromJson(songs.getJSONObject(i)));
            }
        } catch (Exception e) {
            LogUtil.e("loadFromFile error:" + e.getMessage());
        }
        // Example: 3 items before, a file with 4 songs of which 2 are already waiting, gives 5 >
        // 3, so true. Songs added before a parse error still count.
        return mItems.size() > count;
    }

    /**
     * 把还没播的歌存到本地文件
     */
    public synchronized void saveToFile() {
        try {
            JSONArray songs = new JSONArray();
            // Writes only the songs from the cursor on and replaces the whole file, in the same
            // songs[] form loadFromFile reads.
            for (int i = mCurIndex; i < mItems.size(); i++) {
                RadioItem item = mItems.get(i);
                JSONObject obj = new JSONObject();
                obj.put("name", item.getName());
                obj.put("picUrl", item.getPicUrl());
                obj.put("audioUrl", item.getAudioUrl());
                songs.put(obj);
            }
            FileOutputStream out = new FileOutputStream(getFile());
            out.write(new JSONObject().put("songs", songs).toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            LogUtil.e("saveToFile error:" + e.getMessage());
        }
    }
}
