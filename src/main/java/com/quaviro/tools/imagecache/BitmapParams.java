/*
 * Turns an image type and resize flag into a decode target size and a memory-cache key, so
 * ImageFetcher reuses a bitmap only when it was decoded for the same size.
 */
package com.quaviro.tools.imagecache;

import com.quaviro.tools.utils.Utils;

/**
 * 一次图片加载的要求: 图片类型决定解码的目标尺寸, resize 为 false 时按原图解码.
 * 类型: 2 头像, 3 图集缩略图, 6/8 消息和摇一摇的配图, 其余 (12 大图/背景, 13 详情, 0 查看原图) 按屏宽.
 */
public class BitmapParams
{
	final int type;
	final boolean resize;

	public BitmapParams(int type)
	{
		this(type, true);
	}

	public BitmapParams(int type, boolean resize)
	{
		this.type = type;
		this.resize = resize;
	}

	/** 解码时短边至少要有的像素; 0 表示不缩小 */
	int getReqSize()
	{
		if (!resize)
			return 0;
		int width = Utils.getScreenWidth();
		switch (type)
		{
		case 2:
			return width / 4;
		case 3:
			return width / 3;
		case 6:
		case 8:
			return width / 2;
		default:
			return width;
		}
	}

	/** 内存缓存的键: 同一地址按不同尺寸解码时分开存 */
	String getCacheKey(String url)
	{
		// With a 1080-pixel screen, type 2 gives the key url#270 and type 12 gives url#1080, which
		// are two separate entries; with resize false the key always ends in #0.
		return url + "#" + getReqSize();
	}
}
