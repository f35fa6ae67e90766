/*
 * Wraps a DiskLruCacheOld, opened in a "file" subdirectory of the disk cache location with a 30 MB
 * limit, and stores downloaded byte arrays by key. If the cache failed to open, adds are dropped,
 * lookups report absent and getFilePath returns null.
 */
package com.quaviro.starapp.httputils;

import android.content.Context;

import com.quaviro.tools.imagecache.DiskLruCacheOld;
import com.quaviro.tools.imagecache.ImageCacheUtils;
import com.quaviro.tools.utils.LogUtil;

import java.io.File;

public class DownloadCache {
	
	/**
	 * 1024 * 1024 * 30 = 31,457,280 bytes.
	 */
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 30;
	
	private DiskLruCacheOld mDiskLruCache;
	
	public DownloadCache(Context ctx) {
		initDiskCache(ctx, DEFAULT_DISK_CACHE_SIZE, "file");
	};
	
	/**
     * 初始化文件磁盘缓存
     * @param context
     */
    public void initDiskCache(Context context, int diskCacheSize, String uniqueName) {
    	LogUtil.i("initDiskCache");
		// Runs only once per instance; a second call with a different size or name is ignored.
		if (mDiskLruCache == null) {
			File diskCacheDir = ImageCacheUtils.getDiskCacheDir(context, uniqueName);
			mDiskLruCache = DiskLruCacheOld.openCache(context, diskCacheDir, diskCacheSize);
			// If opening failed, the directory is cleared and the field stays null, so this
			// instance runs without a cache.
			if (null == mDiskLruCache) {
				DiskLruCacheOld.clearCache(diskCacheDir,  true);
			}
		}
	}
    
    /**
     * 添加文件缓存
     * 
     * @param key
     * @param bData
     */
    public void addFileToCache(String key, byte[] bData) {
    	if (key != null && bData != null && mDiskLruCache != null) {
    		LogUtil.i("addFileToCache:" + key);
    		try {
    			mDiskLruCache.put(key, bData);
    		} catch (Exception e) {
    			LogUtil.e("addFileToCache" + " - " + e);
            }
    	}
    }
    
    /**
     * 检查磁盘缓存是否存在当前地址
     */
    public boolean existDiskCache(String url) {
    	if (mDiskLruCache == null) {
    		return false;
    	} else {
    		return mDiskLruCache.containsKey(url);
    	}
    }
    
    /**
     * 在后台线程清空当前缓存
     */
    public void clearCache() {
    	if (mDiskLruCache != null) {
    		// Clearing runs on a new thread, so this returns before the files are gone and a
    		// lookup right afterwards may still find entries.
    		new Thread(new Runnable() {
				
				@Override
				public void run() {
					mDiskLruCache.clearCache(false);
				}
			}).start();
        }
    }
    
    public String getFilePath(String key) {
    	if (mDiskLruCache != null) {
    		return mDiskLruCache.getFilePath(key);
    	}
    	return null;
    }
	
}
