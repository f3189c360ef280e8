/*
 * Creates the app's directory tree on external storage and records each directory's path in static
 * fields of MyVariable for other code to read. It also names temporary JPEG files. A temp file
 * goes in the public Pictures directory when external storage is mounted, otherwise in the app's
 * cache directory.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.content.Context;
import android.os.Environment;

import com.valsavik.licrynoob.unizaoseller.global.MyConstant;
import com.valsavik.licrynoob.unizaoseller.global.MyVariable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

	/**
	 * 创建目录
	 */
	public static void initSDCardFileDir() {
		// Any exception is only printed, so a failure partway leaves the MyVariable paths after
		// that point with their previous values.
		try {
			// When isSDCard is false, nothing is created and no MyVariable path is changed.
			if (SDCardUtil.isSDCard()) {
				String rootPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();//存储器目录
				// sPath begins with a separator, so plain concatenation with rootPath yields a
				// well-formed absolute path.
				String sPath = File.separator + MyConstant.SDCARD_DIR;//当前应用目录
				String sImgPath = sPath + File.separator + MyConstant.IMAGE_DIR;
				String sMusicPath = sPath + File.separator + MyConstant.MUSIC_DIR;
				String sVideoPath = sPath + File.separator + MyConstant.VIDEO_DIR;
				String sFilePath = sPath + File.separator + MyConstant.FILE_DIR;
				String sCachePath = sPath + File.separator + MyConstant.CACHE_DIR;
				String sDBPath = sPath + File.separator + MyConstant.DB_DIR;

				// 应用主目录；
				File fileSdPath = new File(rootPath + sPath);
				// The path is stored in MyVariable whether or not mkdirs succeeds, because its
				// result is not checked.
				if (!fileSdPath.exists()) {
					fileSdPath.mkdirs();
				}
				MyVariable.sSDCardPath = fileSdPath.getPath();

				// 图片目录；
				File fileImgPath = new File(rootPath + sImgPath);
				// mkdirs creates missing parents, so each subdirectory would still be made if the
				// main directory step had not run.
				if (!fileImgPath.exists()) {
					fileImgPath.mkdirs();
				}
				MyVariable.sImagePath = fileImgPath.getPath();

				// 音乐目录；
				File fileMusicPath = new File(rootPath + sMusicPath);
				if (!fileMusicPath.exists()) {
					fileMusicPath.mkdirs();
				}
				MyVariable.sMusicPath = fileMusicPath.getPath();

				// 视频目录；
				File fileVideoPath = new File(rootPath + sVideoPath);
				if (!fileVideoPath.exists()) {
					fileVideoPath.mkdirs();
				}
				MyVariable.sVideoPath = fileVideoPath.getPath();

				// 文件目录；
				File fileFilePath = new File(rootPath + sFilePath);
				if (!fileFilePath.exists()) {
					fileFilePath.mkdirs();
				}
				MyVariable.sFilePath = fileFilePath.getPath();

				// 缓存文件目录；
				File fileCachePath = new File(rootPath + sCachePath);
				if (!fileCachePath.exists()) {
					fileCachePath.mkdirs();
				}
				MyVariable.sCachePath = fileCachePath.getPath();

				// 数据库目录；
				File fileDBPath = new File(rootPath + sDBPath);
				if (!fileDBPath.exists()) {
					fileDBPath.mkdirs();
				}
				MyVariable.sDBPath = fileDBPath.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建临时文件
	 *
	 * @param context Context对象
	 * @return file 临时文件
	 */
	public static File createTmpFile(Context context) {
		// 判断SD卡是否挂载成功
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 公共图片目录
			File pictureDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// 自定义文件名称
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.CHINA).format(new Date());
			// The timestamp has one-second resolution, so two calls within the same second return
			// the same file name.
			String imageFileName = "multi_image_" + timeStamp;

			// Only a File object is returned; nothing is created on disk here.
			return new File(pictureDir, imageFileName + ".jpg");
		} else {
			// 应用缓存目录
			File cacheDir = context.getCacheDir();
			// 自定义文件名称
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.CHINA).format(new Date());
			String imageFileName = "multi_image_" + timeStamp;
			// Used when external storage is not mounted; same naming scheme, but in the
			// app-private cache directory.
			return new File(cacheDir, imageFileName + ".jpg");
		}
	}
}
