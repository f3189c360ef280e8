/*
 * Holds fixed string names for a shared storage entry, a user entry and the app's root directory,
 * along with its image, music, video, file, cache and database subdirectory names.
 */
package com.valsavik.licrynoob.unizaoseller.global;

public class
MyConstant
{

    public static final String SHARED_PATH       = "share";
    public static final String USER_COOKIE       = "user";
    public static final String SDCARD_DIR        = "unizao_seller";
    public static final String IMAGE_DIR         = "image";
    public static final String MUSIC_DIR         = "music";
    public static final String VIDEO_DIR         = "video";
    public static final String FILE_DIR          = "file";
    public static final String CACHE_DIR         = "cache";
    public static final String DB_DIR            = "db";

}
