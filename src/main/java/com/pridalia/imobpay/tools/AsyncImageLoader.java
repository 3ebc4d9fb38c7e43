/*
 * Loads local image files on the calling thread and caches them by path in a static map of soft
 * references, which the runtime can clear under memory pressure. savePic writes a bitmap as a JPEG
 * and caches that same bitmap, so a later load of the path skips decoding.
 */
package com.pridalia.imobpay.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 本地图片加载和保存, 已加载的图片按路径缓存
 */
public class AsyncImageLoader {

	/**
	 * The map is static, so every caller shares one cache keyed by the exact path string.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	/** 外部存储是否可用 */
	public static boolean avaiableSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 先取缓存, 没有则从文件读取; 读取到的图片同时交给回调. 文件不存在返回 null
	 */
	public static Bitmap loadDrawable(String path, ImageCallback callback) {
		SoftReference<Bitmap> ref = imageCache.get(path);
		Bitmap bitmap = ref == null ? null : ref.get();
		// A cleared reference or a recycled bitmap counts as a miss and triggers a fresh decode.
		if (bitmap == null || bitmap.isRecycled()) {
			// decodeFile returns null for undecodable files. Null results are not cached, so each
			// later call tries the file again.
			bitmap = new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
			if (bitmap != null) {
				imageCache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		// The callback runs on the calling thread before the method returns, and only when a
		// bitmap was found.
		if (bitmap != null && callback != null) {
			callback.imageLoaded(bitmap, path);
		}
		return bitmap;
	}

	/** 保存为 JPEG 文件, 并放入缓存 */
	public static void savePic(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The bitmap is written as JPEG at quality 100, whatever format the path's extension
			// names.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// The bitmap is cached only after the file was written. A write failure is just
			// printed, and the cache is left as it was.
			imageCache.put(path, new SoftReference<Bitmap>(bitmap));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
