/*
 * Checks BaseFunction's stored settings, device identifiers and small helpers, and LogUtil's debug
 * gating, against Robolectric's application. Each test gets a fresh application, so preferences
 * start empty, which tipsDefaultToZero relies on.
 */
package com.solravik.jm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solravik.jm.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaseFunctionTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storedLoginKeepsNameAndEncryptedPassword()
	{
		BaseFunction.SaveNowUserName(app, "front_desk");
		assertEquals("front_desk", BaseFunction.GetNowUserName(app));

		BaseFunction.SaveNowUserPwdAES(app, "s3cret-密码");
		// The password is read back raw from the preferences under passwordAES to prove it is not
		// kept as plain text.
		String stored = app.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE).getString("passwordAES", "");
		assertFalse(stored.contains("s3cret"));
		assertEquals("s3cret-密码", BaseFunction.GetNowUserPwdAES(app));

		app.getSharedPreferences("QMANGOLIMITED", Context.MODE_PRIVATE).edit().putString("passwordAES", "old-plain").commit();
		// A stored value that cannot be decrypted, such as plain text, is returned unchanged.
		assertEquals("old-plain", BaseFunction.GetNowUserPwdAES(app));
	}

	@Test
	public void tipsDefaultToZero()
	{
		assertEquals("0", BaseFunction.GetTips(app));
		BaseFunction.SaveTips(app, "2");
		assertEquals("2", BaseFunction.GetTips(app));
	}

	@Test
	public void preferenceNameIsStable()
	{
		String name = BaseFunction.preferenceName();
		assertFalse(name.isEmpty());
		assertEquals(name, BaseFunction.preferenceName());
	}

	@Test
	public void imeiIsDeviceIdMd5OnlyWithPhoneStatePermission() throws Exception
	{
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the permission granted, GetIMEI is the MD5 of the device id, while GetDeviceID
		// returns it raw.
		assertEquals(BaseFunction.md5("860000000000001"), BaseFunction.GetIMEI(app));
		assertEquals("860000000000001", BaseFunction.GetDeviceID(app));
		// 无电话功能的设备没有 deviceId
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// A null device id gives an empty string rather than a hash.
		assertEquals("", BaseFunction.GetIMEI(app));

		// 清单未申请 READ_PHONE_STATE 的情形
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		assertEquals("", BaseFunction.GetIMEI(app));
	}

	@Test
	public void versionNameIsManifests()
	{
		assertEquals("1.0", BaseFunction.GetVersionName(app));
	}

	@Test
	public void helpersCheckPhoneHashAndConvertUnits()
	{
		assertTrue(BaseFunction.isPhoneNum("13812345678"));
		// A second digit of 2 is rejected; the ten-digit number fails on length.
		assertFalse(BaseFunction.isPhoneNum("12812345678"));
		assertFalse(BaseFunction.isPhoneNum("1381234567"));

		assertEquals("900150983cd24fb0d6963f7d28e17f72", BaseFunction.md5("abc"));

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		float density = activity.getResources().getDisplayMetrics().density;
		// Conversions must round-trip, e.g. 10 dp to pixels and back gives 10 at this density.
		assertEquals(10, BaseFunction.px2dip(BaseFunction.dip2px(10, density), activity));
		assertEquals(14, BaseFunction.px2sp(BaseFunction.sp2px(14, 1.5f), 1.5f));
	}

	@Test
	public void logPrintsOnlyInDebug()
	{
		// openDebug is a static flag; while it is off, no log entry is written under the tag at
		// any level.
		App.openDebug = false;
		LogUtil.d("JmTest", "hidden");
		LogUtil.e("JmTest", "hidden");
		LogUtil.i("JmTest", "hidden");
		assertTrue(ShadowLog.getLogsForTag("JmTest").isEmpty());

		App.openDebug = true;
		LogUtil.e("JmTest", "shown");
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("JmTest").get(0).type);
	}
}
