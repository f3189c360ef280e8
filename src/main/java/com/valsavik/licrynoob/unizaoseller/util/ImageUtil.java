/*
 * Static bitmap helpers plus a Volley ImageLoader.ImageCache whose get and put go to the static
 * sLruCache, so every instance shares one cache.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Base64;

import com.android.volley.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具；也是 Volley ImageLoader 的内存缓存
 */
public class ImageUtil implements ImageLoader.ImageCache {

	public static int sLruCacheSize;
	/**
	 * Must be assigned before any instance is used as a cache, because getBitmap and putBitmap
	 * read it directly.
	 */
	public static LruCache<String, Bitmap> sLruCache;

	@Override
	public Bitmap getBitmap(String url) {
		return sLruCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		sLruCache.put(url, bitmap);
	}

	/**
	 * 按目标尺寸采样读取图片文件
	 */
	public static Bitmap decodeSampledBitmapByPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the factor while both sides at the next step stay at or above the request:
		// 4000x3000 asked for 1000x700 goes to 2, then 4, stops before 8 and decodes at 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 图片转为 JPEG 的 Base64 字符串
	 */
	public static String bitmapToBase64String(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is raised to at least 1
		// pixel.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 图片以 JPEG 保存到指定路径
	 */
	public static void saveBitmapToPath(Bitmap bitmap, String path) {
		try (FileOutputStream fos = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			// A failed write is only logged, so callers get no signal.
			e.printStackTrace();
		}
	}
}
