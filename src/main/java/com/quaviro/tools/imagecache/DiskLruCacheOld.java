/*
 * Stores each key's bytes in a file named from the prefix and the MD5 of the key. The files' sizes
 * are tracked in an access-ordered map, whose first entry is always the least recently used. The
 * constructor rebuilds that map and the running total from what is already on disk. put writes a
 * file and then trims, and containsKey and getFilePath count as a use, which moves the entry to
 * the end. The instance methods that touch the map or mSize are synchronized, so the two stay in
 * step.
 */
package com.quaviro.tools.imagecache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;

import com.quaviro.tools.utils.StringUtils;

/**
 * 按字节数限量的文件缓存 (下载的音频等): 每个键一个文件, 总量超出时删最久没用过的.
 */
public class DiskLruCacheOld
{
	private static final String PREFIX = "cache_";

	private final File mDir;
	private final long mMaxBytes;
	private long mSize;
	// 文件名 -> 大小, 按访问顺序
	private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(32, 0.75f, true);

	private DiskLruCacheOld(File dir, long maxBytes)
	{
		mDir = dir;
		mMaxBytes = maxBytes;
		File[] files = dir.listFiles();
		if (files != null)
		{
			// 按修改时间先后载入已有的文件, 最旧的最先被删
			Arrays.sort(files, new Comparator<File>()
			{
				public int compare(File a, File b)
				{
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (File f : files)
			{
				if (f.isFile() && f.getName().startsWith(PREFIX))
				{
					mEntries.put(f.getName(), f.length());
					mSize += f.length();
				}
			}
		}
	}

	/** 目录建不起来, 不可写或剩余空间不足 maxBytes 时返回 null */
	public static DiskLruCacheOld openCache(Context context, File dir, long maxBytes)
	{
		if (dir == null)
			return null;
		if (!dir.exists())
			dir.mkdirs();
		// The free space has to exceed the whole limit. A full card or a read-only directory gives
		// null, and callers then work without this cache.
		if (dir.isDirectory() && dir.canWrite() && dir.getUsableSpace() > maxBytes)
			return new DiskLruCacheOld(dir, maxBytes);
		return null;
	}

	/** 删除目录下的缓存文件; deleteDir 为 true 时连目录一起删 */
	public static void clearCache(File dir, boolean deleteDir)
	{
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isFile() && f.getName().startsWith(PREFIX))
					f.delete();
			}
		}
		if (deleteDir && dir != null)
			dir.delete();
	}

	public synchronized void clearCache(boolean deleteDir)
	{
		clearCache(mDir, deleteDir);
		// The memory state is reset only after the files are removed, so mSize matches the now
		// empty directory.
		mEntries.clear();
		mSize = 0;
	}

	public synchronized void put(String key, byte[] data) throws IOException
	{
		String name = fileName(key);
		// The data goes to a .tmp sibling and is renamed only once it is fully written, so the
		// final name never points at a half-written file. A failed rename removes the temp file
		// and reports an IOException.
		File tmp = new File(mDir, name + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
		File file = new File(mDir, name);
		if (!tmp.renameTo(file))
		{
			tmp.delete();
			throw new IOException("rename failed: " + file);
		}
		// Rewriting a key replaces its recorded length, so mSize moves only by the difference:
		// replacing a 300-byte entry with 500 bytes adds 200.
		Long old = mEntries.put(name, (long) data.length);
		mSize += data.length - (old == null ? 0 : old);
		trim();
	}

	public synchronized boolean containsKey(String key)
	{
		String name = fileName(key);
		if (mEntries.get(name) == null)
			return false;
		if (new File(mDir, name).exists())
			return true;
		// 文件被外部删掉了
		mSize -= mEntries.remove(name);
		// Returns false after subtracting the vanished file's recorded length from mSize.
		return false;
	}

	/** 缓存文件的路径, 没有时返回 null */
	public synchronized String getFilePath(String key)
	{
		return containsKey(key) ? new File(mDir, fileName(key)).getAbsolutePath() : null;
	}

	private void trim()
	{
		Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
		// Deletes from the front of the access order until the total fits. A single entry larger
		// than mMaxBytes is therefore deleted as well, once all older entries are gone.
		while (mSize > mMaxBytes && it.hasNext())
		{
			Map.Entry<String, Long> eldest = it.next();
			new File(mDir, eldest.getKey()).delete();
			mSize -= eldest.getValue();
			it.remove();
		}
	}

	private static String fileName(String key)
	{
		return PREFIX + StringUtils.getMD5(key);
	}
}
