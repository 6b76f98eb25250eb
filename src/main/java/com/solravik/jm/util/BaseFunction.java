/*
 * Static helpers used across the app: a phone-number check, device identifiers, device and version
 * strings, MD5 hex, and px/dp/sp conversions. It also stores the user name, the password and a
 * tips count in one private SharedPreferences file. The password save and read go through AES with
 * the same key, so GetNowUserPwdAES reverses SaveNowUserPwdAES.
 */
package com.solravik.jm.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基础函数类
 */

public class BaseFunction
{

    private static String TAG = "BaseFunction";

    /**
     * 验证是否为手机格式
     */
    public static boolean isPhoneNum(String str)
    {
        // The pattern needs a leading 1, then a 3, 4, 5 or 8, then digits, and the length check
        // pins the total to 11. For example, "13812345678" passes, while "12812345678" and "138"
        // fail. A null str throws.
        Pattern pattern = Pattern.compile("[1]([3]|[4]|[5]|[8])[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches() && str.length() == 11;
    }

    /**
     * 获取手机IMEI（MD5）
     */
    public static String GetIMEI(Context context)
    {
        String imeiString = "";
        // Returns "" when READ_PHONE_STATE is not granted or the id is null. Otherwise it returns
        // the 32-character MD5 hex of the id.
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Activity.TELEPHONY_SERVICE);
        if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
        {
            String deviceId = mTelephonyMgr.getDeviceId();
            imeiString = deviceId == null ? "" : md5(deviceId);
        }
        return imeiString;
    }

    /**
     * 获取手机deviceID
     */
    public static String GetDeviceID(Context context)
    {
        String IDString = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Activity.TELEPHONY_SERVICE);
        if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
        {
            // Returns the raw id without hashing. Unlike GetIMEI, this may be null when the system
            // returns no id.
            IDString = mTelephonyMgr.getDeviceId();
        }
        return IDString;
    }

    /**
     * 获取手机信息
     */
    public static String GetDeviceInfo(Context context)
    {
        String infoString = "";

        String brand = android.os.Build.MODEL;
        String release = android.os.Build.VERSION.RELEASE;

        // If the last dot sits past index 1, the first five characters are kept with index 4
        // dropped, so "4.4.2" becomes "4.42". Otherwise the release is doubled, padded and cut to
        // four characters, so "8.1" becomes "8.18".
        if (release.lastIndexOf(".") > 1)
        {
            release = release.substring(0, 5);
            release = release.substring(0, 3) + release.substring(4, 5);
        }
        else
        {
            release = (release + release + "0000").substring(0, 4);
        }
        infoString = brand + "-" + release;
        return infoString;
    }

    /**
     * 获取应用版本
     */
    public static String GetVersionName(Context context)
    {
        StringBuilder version_name = new StringBuilder();
        String vString = "";
        try
        {
            // Any lookup failure is swallowed, and the method then returns "".
            vString = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.toString();
        }
        catch (Exception e)
        {

        }
        version_name.append(vString);
        return version_name.toString();
    }

    /**
     * 获取系统版本号
     */
    public static String GetRelease()
    {
        return android.os.Build.VERSION.RELEASE + "";
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    /**
     * Writes two lowercase hex digits per byte, high nibble first. Masking before the shift avoids
     * sign extension, so byte -1 gives "ff".
     */
    public static String toHexString(byte[] b)
    {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 计算字符串MD5的十六进制表示
     */
    public static String md5(String plainText)
    {
        String hexValue = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so hashes of non-ASCII text depend on
            // it. If MD5 is unavailable, "" is returned.
            md.update(plainText.getBytes());
            byte[] md5 = md.digest();
            hexValue = toHexString(md5);

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return hexValue;
    }

    /**
     * 生成偏好设置文件名
     */
    public static String preferenceName()
    {
        String pName = "";
        try
        {
            // Returns "" if the encryption throws.
            pName = AES.encrypt("PREF_KEY", "loginParam");
        }
        catch (Exception e)
        {
            Log.e(TAG + "_preferenceName", e.toString());
        }

        return pName;
    }

    /**
     * 存储用户名
     */
    public static void SaveNowUserName(Context context, String userID)
    {
        // All user values share the one "QMANGOLIMITED" file, and commit writes it synchronously.
        SharedPreferences preferences = context.getSharedPreferences("QMANGOLIMITED", Activity.MODE_PRIVATE);
        preferences.edit().putString("username", userID).commit();

    }

    /**
     * 获取用户名
     */
    public static String GetNowUserName(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("QMANGOLIMITED", Activity.MODE_PRIVATE);
        return preferences.getString("username", "");

    }

    /**
     * 存储用户密码（AES加密）
     */
    public static void SaveNowUserPwdAES(Context context, String psd)
    {
        SharedPreferences preferences = context.getSharedPreferences("QMANGOLIMITED", Activity.MODE_PRIVATE);

        try
        {
            psd = AES.encrypt("PLACEHOLDER_KEY1", psd);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        preferences.edit().putString("passwordAES", psd).commit();

    }

    /**
     * 获取用户密码，解密失败时返回存储的原值
     */
    public static String GetNowUserPwdAES(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("QMANGOLIMITED", Activity.MODE_PRIVATE);
        final String psd = preferences.getString("passwordAES", "");

        String pwd = psd;

        // A missing or empty value skips decryption and returns "".
        if (!psd.equals(""))
        {
            try
            {
                pwd = AES.decrypt("PLACEHOLDER_KEY1", psd);
            }
            catch (Exception e)
            {
                Log.e(TAG + "_getpwdaes", e.toString());
            }
        }

        return pwd;
    }


    /**
     * 记录提醒次数
     */
    public static void SaveTips(Context context, String tips)
    {
        SharedPreferences preferences = context.getSharedPreferences("QMANGOLIMITED", Activity.MODE_PRIVATE);
        preferences.edit().putString("tips", tips).commit();
    }

    /**
     * 获取提醒次数
     */
    public static String GetTips(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("QMANGOLIMITED", Activity.MODE_PRIVATE);
        // The count is stored as a string, and an unset value reads as "0".
        return preferences.getString("tips", "0");
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(float pxValue, Activity context)
    {

        // Adding 0.5 before the int cast rounds non-negative results to the nearest integer. For
        // example, 45px at density 2.0 gives 22.5 + 0.5, which is 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        System.out.println(scale);
        return (int)(pxValue / scale + 0.5f);

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dipValue, float scale)
    {
        // For example, 10dp at scale 1.5 gives 15.5, which truncates to 15.
        return (int)(dipValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(float pxValue, float fontScale)
    {
        // Same rounding as px2dip, but with a caller-supplied font scale instead of display
        // density.
        return (int)(pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(float spValue, float fontScale)
    {
        return (int)(spValue * fontScale + 0.5f);
    }
}
