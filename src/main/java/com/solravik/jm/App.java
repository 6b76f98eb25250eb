/*
 * Holds the process-wide application object and the constants shared by the networking classes.
 * onCreate stores the instance so that static code can reach Resources through getResource, then
 * sets the push SDK's debug mode from openDebug and initializes it.
 */
package com.solravik.jm;

import android.app.Application;
import android.content.res.Resources;

import cn.jpush.android.api.JPushInterface;

import com.solravik.jm.util.LogUtil;

public class App extends Application {

    private static App instance;

    private static String TAG = "App";

    @Override
    public void onCreate() {
        instance = this;
        LogUtil.d(TAG, "oncreate");
        JPushInterface.setDebugMode(openDebug);
        JPushInterface.init(this);
    }

    /**
     * Returns null until onCreate has run, because instance is only assigned there.
     */
    public static Resources getResource() {
        Resources res = null;
        if (instance != null)
            res = instance.getResources();
        return res;
    }

    public final static String GET_METHOD = "GET";
    public final static String POST_METHOD = "POST";
    public final static int TOAST = 3000; // 提示消息时间间隔
    public final static String BASE_URL = "http://pms.hotelapp.example/manage/mobilepms.jsp";

    public final static String LY_URL = "http://jm.hotelapp.example/";
    public final static String VERSION_URL = "http://a.hotelapp.example/";

    /**
     * Connect timeout in milliseconds (25000 = 25 s), applied by LyUpdateNet.
     */
    public static final int CONNECT_TIMEOUT = 25000;
    /**
     * Only HTTP 200 counts as success in HttpManager and LyUpdateNet, and any other status is
     * handled as a failed reply.
     */
    public static final int RESPONSE_CODE = 200;

    public static final String AESSEED = "YOUR_AES_SEED";
    public static boolean openDebug = true;
}
