/*
 * Wraps android Log so that d, e and i print only while App.openDebug is true, and drops the
 * message otherwise.
 */
package com.solravik.jm.util;

import android.util.Log;

import com.solravik.jm.App;

/**
 * Log打印控制工具类
 */
public class LogUtil
{
	public static void d(String tag, String content)
	{
		if (App.openDebug)
			Log.d(tag, content);
	}
	
	public static void e(String tag, String content)
	{
		if (App.openDebug)
			Log.e(tag, content);
	}
	
	public static void i(String tag, String content)
	{
		if (App.openDebug)
			Log.i(tag, content);
	}
}
