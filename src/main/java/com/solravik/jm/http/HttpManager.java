/*
 * Builds and sends requests to the PMS endpoint. GetActionMap seeds a parameter map with action
 * and ismobile=1, and callers then add their own keys. GetFullUrl turns the map into a GET URL on
 * BASE_URL, while postRequest sends it as a UTF-8 form body. getSign joins the sorted parameters,
 * except sign, into a query string, appends a fixed salt and passes the result to
 * BaseFunction.md5. All requests share one static HttpClient, so each response entity is either
 * read fully or consumed.
 */
package com.solravik.jm.http;

import android.content.Context;

import com.solravik.jm.App;
import com.solravik.jm.util.BaseFunction;
import com.solravik.jm.util.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpManager {
    public static final String BASE_URL = "http://pms.hotelapp.example/manage/mobilepms.jsp";

    public static Context hContext;

    /**
     * Shared by every request, so a response left unread would hold the client's connection and
     * block later calls.
     */
    public static HttpClient httpClient = new DefaultHttpClient();

    private static String TAG = "HttpManager";

    /**
     * 返回基础参数 action 和 ismobile 参数
     */
    public static Map<String, String> GetActionMap(Context context, String action) {
        // Overwrites the static hContext with the caller's context on every call.
        hContext = context;
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        map.put("ismobile", "1");
        return map;
    }

    /**
     * 获取完整URL链接
     */
    public static String GetFullUrl(Map<String, String> map) {
        // Each pair becomes key=encodedValue&, so the URL keeps a trailing '&'. For example,
        // {action:x, ismobile:1} gives BASE_URL?action=x&ismobile=1& in HashMap iteration order.
        // An empty map yields BASE_URL?.
        String url = "?";
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> pair = it.next();
            url += pair.getKey() + "=" + URLEncoder.encode(pair.getValue()) + "&";
        }

        url = BASE_URL + url;
        return url;

    }

    /**
     * Get请求
     */
    public static String getRequest(String url) throws Exception {
        HttpGet request = new HttpGet(url);
        HttpResponse response = httpClient.execute(request);
        // A non-200 status returns null instead of throwing, but network failures still propagate
        // as exceptions.
        if (response.getStatusLine().getStatusCode() == App.RESPONSE_CODE) {
            return EntityUtils.toString(response.getEntity());
        } else {
            EntityUtils.consume(response.getEntity()); // 释放连接，否则之后的请求无法执行
            return null;
        }
    }

    /**
     * post请求
     */
    public static String postRequest(String url, Map<String, String> rawParams)
            throws Exception {
        HttpPost post = new HttpPost(url);
        // 设置参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Values are added raw here, and UrlEncodedFormEntity encodes them as UTF-8 form data.
        for (String key : rawParams.keySet()) {
            params.add(new BasicNameValuePair(key, rawParams.get(key)));
        }
        post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        HttpResponse response = httpClient.execute(post);
        if (response.getStatusLine().getStatusCode() == App.RESPONSE_CODE) {
            return EntityUtils.toString(response.getEntity());
        } else {
            EntityUtils.consume(response.getEntity()); // 释放连接，否则之后的请求无法执行
            return null;
        }
    }

    /**
     * 计算sign签名
     */
    public static String getSign(Map<String, String> map) {
        try {
            // 参数名按照a-z排序后拼接（跳过sign），再加盐取md5
            StringBuffer tmpStr = new StringBuffer();
            // A null or empty map still produces a single '&'. The deleteCharAt below removes it,
            // so only the salt is hashed.
            if (map == null || map.size() <= 0) {
                tmpStr.append("&");
            } else {
                String[] para_array = new String[map.size()];
                tmpStr.append("&");
                int s = 0;

                Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

                while (it.hasNext()) {
                    Map.Entry<String, String> pair = it.next();
                    para_array[s] = pair.getKey();
                    s++;
                }

                // Natural String order compares UTF-16 values, so uppercase names sort before
                // lowercase ones.
                Arrays.sort(para_array);

                for (int i = 0; i < para_array.length; i++) {
                    // Skipping sign lets a map that already holds its signature hash the same. For
                    // example, {b:2, a:1, sign:z} builds "&a=1&b=2&", which becomes "&a=1&b=2"
                    // below.
                    if (!para_array[i].equals("sign")) {
                        tmpStr.append(para_array[i] + "=");
                        tmpStr.append(URLEncoder.encode(map
                                .get(para_array[i]))
                                + "&");
                    }
                }

            }

            // Drops only the trailing '&', so the leading '&' stays part of the hashed string.
            String back = tmpStr.deleteCharAt(tmpStr.length() - 1).toString();

            LogUtil.d(TAG + "_back", back);

            back = BaseFunction.md5(back + "YOUR_SIGN_SALT");

            return back;
        } catch (Exception e) {
            LogUtil.e(TAG + "_getsign", e.toString());
            return "";
        }
    }

}
