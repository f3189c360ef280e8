/*
 * Holds process-wide mutable state: the logged-in user and its bitmap, a memory figure, the Volley
 * queue and image loader, and storage paths. The objects start as null and the paths as empty
 * strings until other code assigns them.
 */
package com.valsavik.licrynoob.unizaoseller.global;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;

public class
MyVariable
{

    public static UserBean    sUserBean     = null;
    public static Bitmap      sUserBitmap   = null;
    public static long        sMaxMemory    = 0;
    /**
     * Network code such as TenderTeamFragment adds its requests here, so this queue must be set
     * first.
     */
    public static RequestQueue sRequestQueue = null;
    public static ImageLoader sImageLoader  = null;
    public static String      sSDCardPath   = "";
    public static String      sImagePath    = "";
    public static String      sMusicPath    = "";
    public static String      sVideoPath    = "";
    public static String      sFilePath     = "";
    public static String      sCachePath    = "";
    public static String      sDBPath       = "";

}
