/*
 * Caches one package's image and video items, keyed by id in insertion order, and routes list and
 * detail loading through TaskHelper. setImageItems fills the cache and records its size as the
 * paging offset for updateImageList. Detail fetches register this helper alongside the caller's
 * listener, so onTaskFinish can store the fetched item, mark it complete and save it through
 * DatabaseManager.
 */
package com.quaviro.starapp.database;

import android.content.Context;

import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class PackageItemHelper implements ITaskListener{
    public static final String TYPE_IMAGE = "Image";
    public static final String TYPE_VIDEO = "Video";
    
    private long mPid;
    private int mOffset;
    
    private boolean mIsImg = true;
    private LinkedHashMap<Long, ImageSingleModel> mImagesMap;
    
    public PackageItemHelper(long pid){
        mImagesMap = new LinkedHashMap<Long, ImageSingleModel>();
        mPid = pid;
    }
    
    public void setIsImg(boolean isImg){
        mIsImg = isImg;
    }
    
    public void setImageItems(List<ImageSingleModel> images, boolean isUpdate){
        if(images != null){
            // Without isUpdate the cache is replaced, otherwise existing ids are overwritten in
            // place and new ones appended. The caller's list is emptied, and mOffset becomes the
            // distinct-id count: 20 items then 20 more gives 40, or 35 if five ids repeat.
            if(!isUpdate){
                mImagesMap.clear();
            }
            for(ImageSingleModel item : images){
                mImagesMap.put(item.getId(), item);
            }
            images.clear();
            mOffset = mImagesMap.size();
        }
    }
    
    public Collection<ImageSingleModel> getImageList(){
        return mImagesMap.values();
    }
    
    public ImageSingleModel getImageItem(long imageId){
        if(mImagesMap.containsKey(imageId)){
            return mImagesMap.get(imageId);
        }
        return null;
    }
    
    private boolean checkDataOk(ImageSingleModel item){
        // Complete means an Image with an original image or a Video with a video URL, each checked
        // by Utils.isEmpty.
        boolean isImg = item.getType().equals(TYPE_IMAGE) && !Utils.isEmpty(item.getOriginalImage());
        boolean isVideo = item.getType().equals(TYPE_VIDEO) && !Utils.isEmpty(item.getVideoUrl());
        return isImg || isVideo;
    }
    
    public void loadImageDetail(Context context, ITaskListener listener, long imageId, boolean isForce){
        
        // A cached complete item goes straight to the caller's listener with result 0 and request
        // code 110, without passing through this helper's onTaskFinish.
        if(!isForce && mImagesMap.containsKey(imageId) && checkDataOk(mImagesMap.get(imageId))){
            listener.onTaskFinish(0, 110, mImagesMap.get(imageId));
        }else{
            ITaskListener[] listeners = {this, listener};
            TaskHelper.loadImageDetail(imageId, context, listeners);
        }
    }
    
    public ImageSingleModel switchImage(Context context, ITaskListener listener, int index){
        
        if(mImagesMap.size() <= index || index < 0){
            return null;
        }
        // Copies the values to index by insertion position; an incomplete item is returned at
        // once, and the loaded detail later replaces it in the map.
        List<ImageSingleModel> temp = new ArrayList<ImageSingleModel>(mImagesMap.values());
        ImageSingleModel imageModel = temp.get(index);
        if(!checkDataOk(imageModel)){
            ITaskListener[] listeners = {this, listener};
            TaskHelper.loadImageDetail(imageModel.getId(), context, listeners);
        }
        return imageModel;
    }
    
    public void loadImageList(Context context, ITaskListener listener){

        // A non-empty cache reports code 107 with a null result, so the listener must read items
        // through getImageList.
        if(mImagesMap != null && mImagesMap.size() > 0){
            listener.onTaskFinish(0, 107, null);
        }else{
            TaskHelper.loadImageList(context, listener, 107, mPid, 0, mIsImg);
        }
    }
    
    public void updateImageList(Context context, ITaskListener listener, boolean isUp){
        // Paging down requests from mOffset with code 109, and isUp reloads from 0 with code 108.
        // This helper is not registered here, so the cache changes only when the caller passes
        // results to setImageItems.
        if(!isUp){
            TaskHelper.loadImageList(context, listener, 109, mPid, mOffset, mIsImg);
        }else{
            TaskHelper.loadImageList(context, listener, 108, mPid, 0, mIsImg);
        }
    }

    @Override
    public void onTaskFinish(int resultCode, int requestCode, Object result) {
        if(resultCode == 0){
            if(requestCode == 110){
                updateImageItem((ImageSingleModel)result);
            }
        }
    }
    
    private void updateImageItem(ImageSingleModel item){
        if(item == null){
            return ;
        }
        ImageSingleModel oldItem = mImagesMap.get(item.getId());
        if(oldItem != null && item.getPid() == null){
            item.setPid(oldItem.getPid());
        }
        item.setIsComplete(true);
        mImagesMap.put(item.getId(), item);
        DatabaseManager.getInstance().updateImageItem(item);
    }
    
}
