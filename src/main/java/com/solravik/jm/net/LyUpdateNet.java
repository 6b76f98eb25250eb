/*
 * Checks a version server for a different build and offers it to the user. The constructor reads
 * the installed versionName. update() then sends a GET with a JmUpdate-Action header, copies the
 * version, url, force and tips response headers into the public fields, and returns true when the
 * server version differs. showUpdateDialog depends on those fields, so it must follow update() and
 * run on the UI thread. Accepting opens the url in a browser, while declining when force is "yes"
 * broadcasts ExitApp and finishes the activity.
 */
package com.solravik.jm.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.solravik.jm.App;
import com.solravik.jm.R;
import com.solravik.jm.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class LyUpdateNet {
    private static final String TAG = "JmUpdateNet";
    private static final String NET_URL = App.VERSION_URL + "JmUpdate";
    private HttpURLConnection hc = null;
    public Activity activity = null;
    /**
     * These defaults remain if the package lookup fails.
     */
    public int versionCode = 0;
    public String versionName = "1.0";
    /**
     * The server_* fields are filled only by a 200 reply to update() and otherwise stay empty.
     */
    public String server_version = "";
    public String server_url = "";
    public String server_force = "";
    public String server_tips = "";

    /**
     * 获得当前程序信息
     */
    public void getCurrentVersion() {
        try {
            // Flag 0 asks for basic package info, which already carries versionCode and
            // versionName.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构造函数
     */
    public LyUpdateNet(Activity activity) {
        this.activity = activity;
        getCurrentVersion();
    }

    /**
     * 发送请求
     */
    public boolean update() {
        boolean reBln = false;
        try {
            URL url = new URL(NET_URL);
            hc = (HttpURLConnection) url.openConnection();
            hc.setRequestMethod(App.GET_METHOD);
            hc.setConnectTimeout(App.CONNECT_TIMEOUT);
            hc.setRequestProperty("Connection", "Keep-Alive");
            hc.setRequestProperty("JmUpdate-Action", "update");
            hc.connect();
            if (hc.getResponseCode() == App.RESPONSE_CODE) {
                server_version = hc.getHeaderField("version");
                server_url = hc.getHeaderField("url");
                server_force = hc.getHeaderField("force");
                // tips arrives URL-encoded and is decoded as UTF-8. If this throws, update()
                // returns false even though the earlier fields are already set.
                server_tips = URLDecoder.decode(hc.getHeaderField("tips"), "UTF-8");
                // The names are compared as strings for inequality, so any differing server
                // version, older or newer, reports an update.
                if (!versionName.equals(server_version)) {
                    reBln = true;
                }
                LogUtil.d(TAG, "s-version:" + server_version + "," + server_url + "," + server_force + "," + server_tips);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            // Runs on success, exception or non-200 status alike, so the connection is always
            // disconnected once opened.
            try {
                if (hc != null) {
                    hc.disconnect();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return reBln;
    }

    /**
     * 显示Dialog
     */
    public void showUpdateDialog() {
        try {
            // Repeats update()'s comparison, so no dialog appears when the versions match.
            if (!versionName.equals(server_version)) {
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.news_version)).setMessage(server_tips)
                        .setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(server_url);
                                intent.setData(content_url);
                                // Targets the stock browser explicitly, and the resolve check
                                // below falls back when that component is absent.
                                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                                    intent.setComponent(null); // 没有自带浏览器时交给系统选择
                                }
                                activity.startActivity(intent);
                            }
                        }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the exact value "yes" forces an exit, and any other value just
                        // dismisses the dialog.
                        if (server_force.equals("yes")) {
                            myExit();
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 退出
     */
    public void myExit() {
        // Sends the custom ExitApp action so any receiver registered for it can react, then
        // finishes this activity.
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        activity.sendBroadcast(intent);
        activity.finish();
    }

}
