/*
 * On process start, the application stores itself and its context in static fields. It hands that
 * context and other configuration to static helper classes in a fixed order, then builds the
 * shared Volley request queue, a byte-sized bitmap cache and the image loader. After that it
 * initialises the EaseUI chat SDK and writes a logo bitmap to the image directory. If a user was
 * saved under USER_COOKIE, it restores the user and re-checks the login with the server in the
 * background. On success it refreshes the saved user and fetches the avatar; on any failure it
 * drops the in-memory user.
 */
package com.valsavik.licrynoob.unizaoseller.global;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.valsavik.licrynoob.unizaoseller.R;
import com.valsavik.licrynoob.unizaoseller.bean.UserBean;
import com.valsavik.licrynoob.unizaoseller.util.ApiUtil;
import com.valsavik.licrynoob.unizaoseller.util.CommonUtil;
import com.valsavik.licrynoob.unizaoseller.util.DisplayUtil;
import com.valsavik.licrynoob.unizaoseller.util.FileUtil;
import com.valsavik.licrynoob.unizaoseller.util.ImageUtil;
import com.valsavik.licrynoob.unizaoseller.util.LogUtil;
import com.valsavik.licrynoob.unizaoseller.util.SPUtil;
import com.valsavik.licrynoob.unizaoseller.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class
MyApplication extends Application
{

    /**
     * Set in onCreate and never cleared in this class, so getInstance returns null only before the
     * framework has created the application.
     */
    private static MyApplication sApp;
    private Context              mContext;
    private static final String  TAG = "MyApplication";

    @Override
    public void
    onCreate()
    {
        super.onCreate();
        
        // Assigned before any init step because most of the steps below hand mContext to a helper.
        sApp      = this;
        mContext = getApplicationContext();

        // Order matters here: the request queue must exist before initImageUtil builds the
        // ImageLoader on it and before initLogin queues its request. SPUtil also gets its context
        // and file name before initLogin reads the saved cookie.
        initLogUtil();
        initToastUtil();
        initSPUtil();
        initSDCardDir();
        initDisplayUtil();
        initCommonUtil();
        initRequestQueue();
        initImageUtil();
        initEase();
        initLogo();
        initLogin();
    }

    public static MyApplication
    getInstance()
    {
        return sApp;
    }

    private void
    initLogUtil()
    {
        LogUtil.LEVEL = 2;
    }

    private void
    initToastUtil()
    {
        ToastUtil.sContext = mContext;
    }

    private void
    initSPUtil()
    {
        SPUtil.sContext = mContext;
        SPUtil.sName = MyConstant.SHARED_PATH;
    }

    private void
    initSDCardDir()
    {
        FileUtil.initSDCardFileDir();
    }

    private void
    initDisplayUtil()
    {
        DisplayUtil.sContext      = mContext;
        // Width comes from DisplayUtil's own helper, while height is read directly from the
        // display metrics; both are cached once here.
        DisplayUtil.sScreenWidth  = DisplayUtil.getScreenWidth();
        DisplayUtil.sScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        DisplayUtil.sTouchSlop    = DisplayUtil.getTouchSlop();
    }

    private void
    initCommonUtil()
    {
        CommonUtil.sContext = mContext;
    }

    private void
    initRequestQueue()
    {
        MyVariable.sRequestQueue = Volley.newRequestQueue(mContext);
    }

    private void
    initImageUtil()
    {
        MyVariable.sMaxMemory = Runtime.getRuntime().maxMemory();

        // The cache size is one eighth of the heap ceiling in bytes, so a 256 MB ceiling gives a
        // 32 MB bitmap cache.
        ImageUtil.sLruCacheSize = (int) (MyVariable.sMaxMemory / 8);
        ImageUtil.sLruCache     = new LruCache<String, Bitmap>(ImageUtil.sLruCacheSize) {
            @Override
            protected int
            sizeOf(String key, Bitmap value)
            {
                // Measures entries in bytes to match the byte-based size above; without this
                // override LruCache counts each bitmap as 1 and would hold millions of bitmaps.
                return value.getByteCount();
            }
        };

        // Passing ImageUtil as the loader's cache requires it to implement ImageLoader.ImageCache,
        // and sRequestQueue must already be set by initRequestQueue.
        MyVariable.sImageLoader = new ImageLoader(MyVariable.sRequestQueue, new ImageUtil());
    }

    private void
    initEase()
    {
        EMOptions options = new EMOptions();
        // Incoming contact invitations are not accepted automatically by the SDK.
        options.setAcceptInvitationAlways(false);

        /**初始化**/
        EaseUI.getInstance().init(this, options);
        /**Debug模式**/
        EMClient.getInstance().setDebugMode(false);
    }

    private void
    initLogo()
    {
        // Runs on every launch on the main thread, since onCreate calls it directly.
        Bitmap bitmap = ImageUtil.drawableToBitmap(ContextCompat.getDrawable(mContext, R.drawable.we_chat_share));
        ImageUtil.saveBitmapToPath(bitmap, MyVariable.sImagePath + File.separator + "logo.jpg");
    }

    private void
    initLogin()
    {
        /**检查用户是否已登陆**/
        String user = (String) SPUtil.get(MyConstant.USER_COOKIE, "");

        // An empty default means no saved user, so sUserBean is left untouched and no request is
        // made.
        if (!TextUtils.isEmpty(user))
        {
            // The user is restored from the cookie at once, before the server confirms it, so code
            // that runs before the response sees the saved values; a null result skips the check.
            MyVariable.sUserBean = (UserBean) CommonUtil.base64ToObject(user);
            /**转换成功**/
            if (MyVariable.sUserBean != null)
            {
                /**异步检查**/
                final String phone    = MyVariable.sUserBean.getPhone();
                // Phone and password are copied into final locals so the anonymous listener and
                // getParams can use them. The plain password is kept because the server returns
                // user_pass, which is stored separately as the encrypted password.
                final String password = MyVariable.sUserBean.getPassword();

                StringRequest loginRequest = new StringRequest(Request.Method.POST, ApiUtil.URL + ApiUtil.LOGIN, new Response.Listener<String>()
                {
                    @Override
                    public void
                    onResponse(String response)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);

                            // A missing or non-numeric code throws JSONException, which lands in
                            // the catch and clears the user.
                            int code = jsonObject.getInt("code");

                            /**有效用户**/
                            if (code == 0)
                            {
                                JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                                // Each field is overwritten from data. Any missing key throws
                                // part-way through, and the catch then sets sUserBean to null
                                // anyway.
                                MyVariable.sUserBean.setId(dataJSONObject.getLong("user_id"));
                                MyVariable.sUserBean.setPhone(dataJSONObject.getString("user_phone"));
                                MyVariable.sUserBean.setPassword(password);
                                MyVariable.sUserBean.setName(dataJSONObject.getString("user_nicename"));
                                MyVariable.sUserBean.setSex(dataJSONObject.getInt("user_sex"));
                                MyVariable.sUserBean.setEncryptedPassword(dataJSONObject.getString("user_pass"));
                                MyVariable.sUserBean.setType(dataJSONObject.getInt("user_type"));
                                MyVariable.sUserBean.setCredit(dataJSONObject.getString("user_credit"));
                                MyVariable.sUserBean.setBeginVip(dataJSONObject.getString("account_bdate"));
                                MyVariable.sUserBean.setEndVip(dataJSONObject.getString("account_edate"));
                                String photo = dataJSONObject.getString("user_img");
                                MyVariable.sUserBean.setPhoto(photo);

                                // The refreshed bean is serialised again under the same key, so
                                // the next launch starts from these values.
                                String base64 = CommonUtil.objectToBase64(MyVariable.sUserBean);
                                SPUtil.put(MyConstant.USER_COOKIE, base64);
                                
                                // An empty user_img skips the download and leaves sUserBitmap as
                                // it was.
                                if (!TextUtils.isEmpty(photo))
                                {
                                    savePhoto(photo);
                                }
                            }
                            /**无效用户**/
                            else
                            {
                                // Any non-zero code drops the in-memory user; the saved cookie
                                // under USER_COOKIE is not removed here.
                                MyVariable.sUserBean = null;
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            MyVariable.sUserBean = null;
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void
                    onErrorResponse(VolleyError error)
                    {
                        // Only the toast text depends on connectivity; either way the in-memory
                        // user is dropped, just as for a rejected login.
                        if (!CommonUtil.isNet())
                        {
                            ToastUtil.showShort("网络未连接");
                        }
                        else
                        {
                            ToastUtil.showShort("网络错误");
                        }

                        MyVariable.sUserBean = null;
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError
                    {
                        Map<String, String> params = new HashMap<>();
                        params.put("user_phone", phone);
                        params.put("user_password", password);

                        // The map returned by encryptParams, not the raw phone and password,
                        // becomes the POST form body.
                        return ApiUtil.encryptParams(params);
                    }
                };

                MyVariable.sRequestQueue.add(loginRequest);
            }
        }
    }

    private void
    savePhoto(String url)
    {
        // Downloads the avatar scaled to at most 80dp square with centre crop, keeps it in
        // sUserBitmap and writes it to sImagePath as the phone number plus .jpg.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>()
        {
            @Override
            public void onResponse(Bitmap response)
            {
                MyVariable.sUserBitmap = response;

                // The file name uses the phone read from sUserBean when the image arrives, not
                // when the request was queued.
                ImageUtil.saveBitmapToPath(response, MyVariable.sImagePath + File.separator + MyVariable.sUserBean.getPhone() + ".jpg");
            }
        }, (int) DisplayUtil.dpToPx(80), (int) DisplayUtil.dpToPx(80), ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener()
        {
            @Override
            public void
            onErrorResponse(VolleyError error)
            {
                // A failed download clears any avatar bitmap and shows the same connectivity-based
                // toast as the login error.
                MyVariable.sUserBitmap = null;

                if (!CommonUtil.isNet())
                {
                    ToastUtil.showShort("网络未连接");
                }
                else
                {
                    ToastUtil.showShort("网络错误");
                }
            }
        });

        MyVariable.sRequestQueue.add(request);
    }
}
