/*
 * Keeps process-wide in-memory caches behind a lazily created singleton: monthly trace lists,
 * daily items, star and verification user lists, media package lists with per-package image
 * helpers, and news items. Most load methods check their cache first. If it already holds data,
 * they answer the listener at once with onTaskFinish(0, code, null); otherwise they start a
 * TaskHelper request. Set methods store lists that callers pass in, and paged lists record an
 * offset equal to the cached size, which the update methods send as the start of the next page.
 * Traces are also read from and written to DatabaseManager, and per-package image work goes to
 * PackageItemHelper objects created on demand.
 */
package com.quaviro.starapp.controller;

import android.content.Context;

import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.ImagePackageModel;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.starapp.database.PackageItemHelper;
import com.quaviro.starapp.database.StarNewsModel;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.DailyItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class StarDataController {

    /**
     * Created once by getInstance() and then shared by every caller in the process.
     */
    private static StarDataController                    mInstance;
    private DatabaseManager                              mDB;
    private ArrayList<ImagePackageModel>                 mPackageItems, mPackageVideos, mPackageImages;
    /**
     * One PackageItemHelper per package id, created on first use by the image methods below; the
     * map also serves as the lock for all of them.
     */
    private HashMap<Long, PackageItemHelper>             mPackageMap;
    /**
     * Keyed by user uid; LinkedHashMap keeps the order in which users were first inserted, so
     * snapshots and getSingleStar follow that order.
     */
    private LinkedHashMap<Long, UserModel>               mStarMap, mVerifyMap;
    /**
     * Trace lists keyed by the month string callers pass (loadTracesFromLocal groups by each
     * trace's start date); the map doubles as the lock for trace reads and writes.
     */
    private HashMap<String, ArrayList<TraceModel>>       mTraceMap;

    /**
     * Stays null until loadTracesFromLocal first reads the database, and after that marks that the
     * read has happened, so the database is read at most once.
     */
    private List<TraceModel>                             mDBTraceList;
    private List<DailyItem>                              mDailyItems;
    /**
     * Each offset equals the size of its cached list after the last set call and is sent as the
     * start index of the next page.
     */
    private int                                          mPackageOffset, mPackageVOffset, mPackageIOffset, mNewsOffset;

    private DailyItem                                    mLastInfo;

    private ArrayList<StarNewsModel>                     mNewsItems;

    private StarDataController() {
        mTraceMap = new HashMap<String, ArrayList<TraceModel>>();
        mPackageMap = new HashMap<Long, PackageItemHelper>();
        mStarMap = new LinkedHashMap<Long, UserModel>();
        mVerifyMap = new LinkedHashMap<Long, UserModel>();
        mDB = DatabaseManager.getInstance();
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static StarDataController getInstance() {
        if (mInstance == null) {
            synchronized (StarDataController.class) {
                if (mInstance == null) {
                    mInstance = new StarDataController();
                }
            }
        }
        return mInstance;
    }

    /**
     * Empties the star, verification, video and image caches only; traces, daily items, the
     * general package list, per-package helpers, news and all offsets keep their values.
     */
    public void clear() {
        if (mStarMap != null) {
            mStarMap.clear();
        }

        if (mVerifyMap != null) {
            mVerifyMap.clear();
        }
        if (mPackageVideos != null) {
            mPackageVideos.clear();
        }
        if (mPackageImages != null) {
            mPackageImages.clear();
        }
    }

    /**
     * 轨迹
     * 
     * @param mouth
     */
    public ArrayList<TraceModel> cloneTraceList(String mouth) {
        // Returns a copy, so callers can change the result without touching the cached list; null
        // for an empty key or a month not yet cached.
        LogUtil.i("mouth:" + mouth);
        if (Utils.isEmpty(mouth)) {
            return null;
        }
        synchronized (mTraceMap) {
            if (mTraceMap.containsKey(mouth)) {
                return new ArrayList<TraceModel>(mTraceMap.get(mouth));
            } else {
                return null;
            }

        }
    }

    /**
     * Returns true and reports code 88 immediately when startDate is already cached and isFirst is
     * false; otherwise it starts a network load and returns false, with isFirst forcing that
     * reload.
     */
    public boolean loadTraces(Context context, ITaskListener listener, String startDate, String endDate, boolean isFirst) {
        LogUtil.i("startDate:" + startDate);
        boolean isExist = false;
        if (mTraceMap != null && !isFirst && mTraceMap.containsKey(startDate)) {
            listener.onTaskFinish(0, 88, null);
            isExist = true;
        } else {
            TaskHelper.loadStarTraces(context, listener, startDate, endDate);
        }
        return isExist;
    }

    /**
     * Builds mTraceMap from the database on the first call only, grouping traces by start date;
     * every later call just tests the cache, even if the first read returned nothing.
     */
    public boolean loadTracesFromLocal(String mouth) {
        LogUtil.i("mouth:" + mouth);
        if (mDBTraceList == null) {
            mDBTraceList = mDB.getTracesList();
            if (mDBTraceList.size() > 0) {
                synchronized (mTraceMap) {
                    Iterator<TraceModel> iterator = mDBTraceList.iterator();
                    while (iterator.hasNext()) {
                        TraceModel item = iterator.next();
                        String temp = item.getStartDate();
                        // Groups by appending: two stored traces with start date "X" end up in one
                        // list under key "X" in database order.
                        if (mTraceMap.containsKey(temp)) {
                            mTraceMap.get(temp).add(item);
                        } else {
                            ArrayList<TraceModel> list = new ArrayList<TraceModel>();
                            list.add(item);
                            mTraceMap.put(temp, list);
                        }
                    }
                }
            }
        }
        return mTraceMap.containsKey(mouth);
    }

    /**
     * The list object itself is cached, not a copy, so changes the caller later makes to it show
     * up in the cache; a null list leaves the cache unchanged but is still handed to the database.
     */
    public void insertTraces(String mouth, ArrayList<TraceModel> list) {
        LogUtil.i("mouth:" + mouth);
        synchronized (mTraceMap) {
            if (list != null) {
                if (mTraceMap.containsKey(mouth)) {
                    mTraceMap.remove(mouth);
                }
                mTraceMap.put(mouth, list);
            }
            // The database write runs inside the trace lock, so a concurrent clone or insert waits
            // until it has finished.
            mDB.insertTraces(list);
        }

    }

    /**
     * Copies join and like counts and flags onto every cached trace in that month whose id equals
     * tModel's; the cached objects are changed in place, and unknown months or ids are ignored.
     */
    public void updateTraces(String mouth, TraceModel tModel) {
        LogUtil.i("mouth:" + mouth);
        if (tModel == null) {
            return;
        }
        ArrayList<TraceModel> list = mTraceMap.get(mouth);
        if (list != null) {
            Iterator<TraceModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                TraceModel traceModel = iterator.next();
                if (traceModel.getId().equals(tModel.getId())) {
                    traceModel.setJoinCount(tModel.getJoinCount());
                    traceModel.setLikeCount(tModel.getLikeCount());
                    traceModel.setIsJoin(tModel.getIsJoin());
                    traceModel.setIsLike(tModel.getIsLike());
                }
            }
        }
    }

    /**
     * Linear search that returns the first cached trace with this id in the month; an empty month
     * string or id 0 yields null without searching.
     */
    public TraceModel getTraces(String mouth, long id) {
        LogUtil.i("mouth:" + mouth);
        if (Utils.isEmpty(mouth) || id == 0) {
            return null;
        }
        ArrayList<TraceModel> list = mTraceMap.get(mouth);
        if (list != null) {
            Iterator<TraceModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                TraceModel model = iterator.next();
                if (model.getId() == id) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * 顶部数据处理
     */
    public DailyItem getLastItem() {
        // When no last item has been set, falls back to the first daily list entry; with neither,
        // returns null.
        if (mLastInfo == null && mDailyItems != null && mDailyItems.size() > 0) {
            return mDailyItems.get(0);
        }
        return mLastInfo;
    }

    public void setLastItem(DailyItem mLastInfo) {
        this.mLastInfo = mLastInfo;
    }

    public void setDailyList(List<DailyItem> mDailyItems) {
        this.mDailyItems = mDailyItems;
    }

    public void loadDaily(Context context, ITaskListener listener, boolean isFirst) {
        // Today's date is formatted with the same pattern as a daily item's data code, so a string
        // match means the cached item is already today's.
        String today = Utils.Format_DAILY.format(new Date());

        // Reports code 51 without a request only when the last item belongs to today and isFirst
        // is false; a missing last item, an older one, or isFirst triggers a load.
        if (mLastInfo != null && !isFirst && today.equals(mLastInfo.getDatacode())) {
            listener.onTaskFinish(0, 51, null);
        } else {
            TaskHelper.loadDaily(context, listener);
        }
    }

    public void loadDailyList(Context context, ITaskListener listener) {
        // Any cached daily entry is taken as complete and reported with code 52; reaching the else
        // branch means the list is null or empty, so the offset sent is 0.
        if (mDailyItems != null && mDailyItems.size() > 0) {
            listener.onTaskFinish(0, 52, null);
        } else {
            int offset = 0;
            if (mDailyItems != null) {
                offset = mDailyItems.size();
            }
            TaskHelper.loadDailyList(context, listener, offset);
        }
    }

    /**
     * 明星处理
     */
    public ArrayList<UserModel> getStarItems() {
        // Returns a snapshot in insertion order; adding or removing entries in it leaves the cache
        // unchanged.
        return new ArrayList<UserModel>(mStarMap.values());
    }

    public UserModel getSingleStar() {
        if (mStarMap != null && mStarMap.size() > 0) {
            // First user in insertion order, usually the first one from the last setStarItems
            // call.
            return mStarMap.values().iterator().next();
        }
        return null;
    }

    /**
     * Replaces the whole star cache; null entries and users with a null uid are skipped. With uids
     * [5, 7, 5], the map holds keys 5 then 7, and key 5 maps to the last user with that uid.
     */
    public void setStarItems(ArrayList<UserModel> starItems) {
        if (mStarMap != null) {
            mStarMap.clear();
        }
        if (starItems != null) {
            Iterator<UserModel> iterator = starItems.iterator();
            while (iterator.hasNext()) {
                UserModel starModel = iterator.next();
                if (mStarMap == null) {
                    mStarMap = new LinkedHashMap<Long, UserModel>();
                }
                if (starModel != null && starModel.getUid() != null) {
                    mStarMap.put(starModel.getUid(), starModel);
                }
            }
        }
    }

    /**
     * Replaces the entry for that uid in its existing position, or appends it at the end if the
     * uid is new.
     */
    public void updateStarItem(UserModel item) {
        if (item != null) {
            mStarMap.put(item.getUid(), item);
        }
    }

    public void loadStarList(Context context, ITaskListener listener) {
        // A non-empty cache is always reused and reported as code 95; this method has no flag that
        // forces a reload.
        if (mStarMap != null && mStarMap.size() > 0) {
            listener.onTaskFinish(0, 95, null);
        } else {
            TaskHelper.loadStarList(context, listener);
        }
    }

    /**
     * 认证列表
     */
    public ArrayList<UserModel> getVerifyItems() {
        return new ArrayList<UserModel>(mVerifyMap.values());
    }

    /**
     * Same rebuild rules as setStarItems: cleared first, then keyed by uid in list order, skipping
     * null entries and null uids.
     */
    public void setVerifyItems(ArrayList<UserModel> starItems) {
        if (mVerifyMap != null) {
            mVerifyMap.clear();
        }
        if (starItems != null && starItems.size() > 0) {
            Iterator<UserModel> iterator = starItems.iterator();
            while (iterator.hasNext()) {
                UserModel starModel = iterator.next();
                if (mVerifyMap == null) {
                    mVerifyMap = new LinkedHashMap<Long, UserModel>();
                }
                if (starModel != null && starModel.getUid() != null) {
                    mVerifyMap.put(starModel.getUid(), starModel);
                }
            }
        }
    }

    public void updateVerifyItem(UserModel item) {
        if (item != null) {
            mVerifyMap.put(item.getUid(), item);
        }
    }

    public void loadVerifyList(Context context, ITaskListener listener, boolean isFirst) {
        // Answers with code 30 from cache unless the cache is empty or isFirst asks for a fresh
        // load.
        if (mVerifyMap != null && mVerifyMap.size() > 0 && !isFirst) {
            listener.onTaskFinish(0, 30, null);
        } else {
            TaskHelper.loadVerifyList(context, listener);
        }
    }

    /**
     * 图片处理
     */

    public ArrayList<ImagePackageModel> clonePackageList() {
        return mPackageItems == null ? null : new ArrayList<ImagePackageModel>(mPackageItems);
    }

    /**
     * Returns a copy of the image cache when isImg is true and of the video cache otherwise; null
     * if that cache was never filled.
     */
    public ArrayList<ImagePackageModel> clonePackageList(boolean isImg) {
        if (isImg) {
            return mPackageImages == null ? null : new ArrayList<ImagePackageModel>(mPackageImages);
        } else {
            return mPackageVideos == null ? null : new ArrayList<ImagePackageModel>(mPackageVideos);
        }
    }

    /**
     * Copies the image list of an already-known package helper; returns null when no helper exists
     * for that id yet.
     */
    public ArrayList<ImageSingleModel> cloneImageList(long packageId) {
        return mPackageMap == null ? null : mPackageMap.containsKey(packageId) ? new ArrayList<ImageSingleModel>(
                mPackageMap.get(packageId).getImageList()) : null;
    }

    /**
     * Maps type 0 to the general list, 1 to videos and 2 to images, creating the list on first
     * use; any other type yields null.
     */
    private ArrayList<ImagePackageModel> getPackageList(int type) {
        ArrayList<ImagePackageModel> list = null;
        if (type == 0) {
            if (mPackageItems == null) {
                mPackageItems = new ArrayList<ImagePackageModel>();
            }
            list = mPackageItems;
        } else if (type == 1) {
            if (mPackageVideos == null) {
                mPackageVideos = new ArrayList<ImagePackageModel>();
            }
            list = mPackageVideos;
        } else if (type == 2) {
            if (mPackageImages == null) {
                mPackageImages = new ArrayList<ImagePackageModel>();
            }
            list = mPackageImages;
        }
        return list;
    }

    /**
     * With load_more the batch is appended, otherwise it replaces the cached list; the offset then
     * becomes the new size. For example, 20 cached items plus a 20-item page give an offset of 40.
     */
    public void setPackageItems(List<ImagePackageModel> packageItems, boolean load_more, int type) {
        if (packageItems != null) {
            if (load_more) {
                getPackageList(type).addAll(packageItems);
            } else {
                getPackageList(type).clear();
                getPackageList(type).addAll(packageItems);
            }
            if (type == 0) {
                mPackageOffset = getPackageList(type).size();
            } else if (type == 1) {
                mPackageVOffset = getPackageList(type).size();
                // FileController receives the batch before it is emptied below, with false for
                // videos and true for images.
                FileController.getInstance().setPackageNum(packageItems, false);
            } else if (type == 2) {
                mPackageIOffset = getPackageList(type).size();
                FileController.getInstance().setPackageNum(packageItems, true);
            }
            // The caller's list is emptied after its items are copied, so the caller must not rely
            // on its contents afterwards.
            packageItems.clear();
        }
    }

    public void loadPackageList(Context context, ITaskListener listener) {
        if (mPackageItems != null && mPackageItems.size() > 0) {
            // A cached general package list is reported with the same code 98 that the network
            // request uses.
            listener.onTaskFinish(0, 98, null);
        } else {
            TaskHelper.loadPackageList(context, listener, 98, 0);
        }
    }

    public void updatePackageList(Context context, ITaskListener listener, boolean isRefresh) {
        int urlType;
        int offset = 0;
        // A refresh asks for page 99 from offset 0, and the next page request (100) starts after
        // the items already cached.
        if (isRefresh) {
            urlType = 99;
        } else {
            urlType = 100;
            offset = mPackageOffset;
        }
        TaskHelper.loadPackageList(context, listener, urlType, offset);
    }

    /**
     * Image packages use codes 104 and type 2, video packages 101 and type 1; the type matches
     * getPackageList, so results can go into the right cache.
     */
    public void loadPackageList(Context context, ITaskListener listener, boolean isImage) {

        if (isImage) {
            if (mPackageImages != null && mPackageImages.size() > 0) {
                listener.onTaskFinish(0, 104, null);
                return;
            }
        } else {
            if (mPackageVideos != null && mPackageVideos.size() > 0) {
                listener.onTaskFinish(0, 101, null);
                return;
            }
        }
        int urlType;
        int offset = 0;
        if (isImage) {
            urlType = 104;
            TaskHelper.loadPackageList(context, listener, urlType, offset, 2);
        } else {
            urlType = 101;
            TaskHelper.loadPackageList(context, listener, urlType, offset, 1);
        }
    }

    /**
     * Refresh requests start at 0 (105 images, 102 videos); the next page requests start at that
     * category's own offset (106 with mPackageIOffset, 103 with mPackageVOffset).
     */
    public void updatePackageList(Context context, ITaskListener listener, boolean isRefresh, boolean isImage) {
        int urlType;
        int offset = 0;
        if (isImage) {
            if (isRefresh) {
                urlType = 105;
                TaskHelper.loadPackageList(context, listener, urlType, offset, 2);
            } else {
                urlType = 106;
                offset = mPackageIOffset;
                TaskHelper.loadPackageList(context, listener, urlType, offset, 2);
            }
        } else {
            if (isRefresh) {
                urlType = 102;
                TaskHelper.loadPackageList(context, listener, urlType, offset, 1);
            } else {
                urlType = 103;
                offset = mPackageVOffset;
                TaskHelper.loadPackageList(context, listener, urlType, offset, 1);
            }
        }

    }

    /**
     * Hands the images to the package's helper, creating and registering a helper first when the
     * id is new; a null list changes nothing.
     */
    public void setImageItems(long packageId, List<ImageSingleModel> imageList, boolean load_more) {
        if (imageList != null) {
            synchronized (mPackageMap) {
                if (mPackageMap.containsKey(packageId)) {
                    mPackageMap.get(packageId).setImageItems(imageList, load_more);
                } else {
                    PackageItemHelper helper = new PackageItemHelper(packageId);
                    helper.setImageItems(imageList, load_more);
                    mPackageMap.put(packageId, helper);
                }
            }
        }

    }

    /**
     * Gets or creates the helper under the lock, so two calls for the same new id cannot register
     * two different helpers.
     */
    public void loadImageList(Context context, ITaskListener listener, long packageId) {
        synchronized (mPackageMap) {
            if (mPackageMap.containsKey(packageId)) {
                mPackageMap.get(packageId).loadImageList(context, listener);
            } else {
                PackageItemHelper helper = new PackageItemHelper(packageId);
                mPackageMap.put(packageId, helper);
                helper.loadImageList(context, listener);
            }
        }

    }

    /**
     * The isImg flag is applied only when a new helper is created; an existing helper keeps
     * whatever flag it already has.
     */
    public void loadImageList(Context context, ITaskListener listener, long packageId, boolean isImg) {
        synchronized (mPackageMap) {
            if (mPackageMap.containsKey(packageId)) {
                mPackageMap.get(packageId).loadImageList(context, listener);
            } else {
                PackageItemHelper helper = new PackageItemHelper(packageId);
                helper.setIsImg(isImg);
                mPackageMap.put(packageId, helper);
                helper.loadImageList(context, listener);
            }
        }

    }

    public void updateImageList(Context context, ITaskListener listener, long packageId, boolean isFirst) {

        synchronized (mPackageMap) {
            if (mPackageMap.containsKey(packageId)) {
                mPackageMap.get(packageId).updateImageList(context, listener, isFirst);
            } else {
                PackageItemHelper helper = new PackageItemHelper(packageId);
                mPackageMap.put(packageId, helper);
                helper.updateImageList(context, listener, isFirst);
            }
        }
    }

    /**
     * As with loadImageList, isImg affects only a newly created helper.
     */
    public void updateImageList(Context context, ITaskListener listener, long packageId, boolean isFirst, boolean isImg) {

        synchronized (mPackageMap) {
            if (mPackageMap.containsKey(packageId)) {
                mPackageMap.get(packageId).updateImageList(context, listener, isFirst);
            } else {
                PackageItemHelper helper = new PackageItemHelper(packageId);
                helper.setIsImg(isImg);
                mPackageMap.put(packageId, helper);
                helper.updateImageList(context, listener, isFirst);
            }
        }
    }

    /**
     * Creates a helper if needed and passes mediaId and haLoaded through to it unchanged.
     */
    public void loadImageDetail(Context context, ITaskListener listener, long packageId, long mediaId, boolean haLoaded) {
        synchronized (mPackageMap) {
            if (mPackageMap.containsKey(packageId)) {
                mPackageMap.get(packageId).loadImageDetail(context, listener, mediaId, haLoaded);
            } else {
                PackageItemHelper helper = new PackageItemHelper(packageId);
                mPackageMap.put(packageId, helper);
                helper.loadImageDetail(context, listener, mediaId, haLoaded);
            }
        }

    }

    /**
     * Unlike the other package methods, this one never creates a helper: for an unknown package it
     * returns null and makes no call on the listener.
     */
    public ImageSingleModel switchImage(Context context, ITaskListener listener, long packageId, int index) {

        synchronized (mPackageMap) {
            ImageSingleModel imageSingleModel = null;
            if (mPackageMap.containsKey(packageId)) {

                imageSingleModel = mPackageMap.get(packageId).switchImage(context, listener, index);
            }
            return imageSingleModel;
        }

    }

    /**
     * 消息中心
     */
    public ArrayList<StarNewsModel> cloneNewsList() {
        return mNewsItems == null ? null : new ArrayList<StarNewsModel>(mNewsItems);
    }

    /**
     * A load-more call appends the batch; otherwise the old list is emptied and replaced by a new
     * copy, so any earlier reference to it is left empty. The offset becomes the new size, and the
     * caller's list is emptied last.
     */
    public void setNewsItems(List<StarNewsModel> newsItems, boolean loadMore) {
        if (newsItems != null) {
            if (mNewsItems == null) {
                mNewsItems = new ArrayList<StarNewsModel>();
            }
            if (loadMore) {
                mNewsItems.addAll(newsItems);
            } else {
                mNewsItems.clear();
                mNewsItems = new ArrayList<StarNewsModel>(newsItems);
            }
            mNewsOffset = mNewsItems.size();
            newsItems.clear();
        }
    }

    /**
     * Replaces only the first cached item whose id equals the given item's id, at the same
     * position; if no id matches, the cache is unchanged.
     */
    public void updateNewsItem(StarNewsModel item) {
        if (mNewsItems != null && item != null) {
            synchronized (mNewsItems) {
                for (int i = 0; i < mNewsItems.size(); i++) {
                    StarNewsModel temp = mNewsItems.get(i);
                    if (temp.getId().equals(item.getId())) {
                        LogUtil.i("updateNewsItem:" + item.getId());
                        mNewsItems.set(i, item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the first cached item with this id only if its content is non-empty; an empty
     * content, an unknown id or id 0 or below all give null.
     */
    public StarNewsModel getNewsItem(long id) {
        if (mNewsItems != null && id > 0) {
            synchronized (mNewsItems) {
                Iterator<StarNewsModel> iterator = mNewsItems.iterator();
                while (iterator.hasNext()) {
                    StarNewsModel model = iterator.next();
                    if (model.getId() == id) {
                        return Utils.isEmpty(model.getContent()) ? null : model;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Always makes a request, without checking the cache.
     */
    public void loadNewsDetail(Context context, ITaskListener listener, long id) {
        TaskHelper.loadNewsItem(context, listener, id);
    }

    public void loadNewsList(Context context, ITaskListener listener) {
        // A cached news list is reported with code 115, the same code the first-page request uses.
        if (mNewsItems != null && mNewsItems.size() > 0) {
            listener.onTaskFinish(0, 115, null);
        } else {
            TaskHelper.loadNewsList(context, listener, 115, 0);
        }
    }

    /**
     * A refresh requests code 117 from offset 0, and the next page request (118) starts after the
     * items already cached.
     */
    public void updateNewsList(Context context, ITaskListener listener, boolean isRefresh) {
        int urlType;
        int offset = 0;
        if (isRefresh) {
            urlType = 117;
        } else {
            urlType = 118;
            offset = mNewsOffset;
        }
        TaskHelper.loadNewsList(context, listener, urlType, offset);
    }

    /**
     * Only the database is updated; the cached package lists and helpers keep their current
     * objects.
     */
    public void updatePackageItem(ImagePackageModel model) {
        mDB.updatePackageItem(model);

    }

}
