/*
 * Checks the update prompt shown at startup against UpdateServer. startWithServer starts the
 * server with a version and force flag, points the proxy at it, then launches the app; tearDown
 * stops it and clears the proxy so later tests connect directly. The manifest version is 1.0, so
 * 2.0 is newer and 1.0 is the same.
 */
package com.solravik.jm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.solravik.jm.Launch;
import com.solravik.jm.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/** 启动时的更新检查，经 JVM 代理设置连到本机的更新服务替身 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest
{
	private static final String APK = "http://a.hotelapp.example/jm-2.0.apk";

	private HttpServer server;

	private Activity startWithServer(String version, String force) throws Exception
	{
		// Port 0 picks a free port; the proxy properties then send the app's http requests for any
		// host to this server.
		server = UpdateServer.start(0, version, APK, force, "修复了入住登记的问题");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Launch.open waits for startup threads and drains the looper, so the check's dialog or
		// toast exists on return.
		return Launch.open();
	}

	@After
	public void tearDown()
	{
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionShowsTipsAndOkOpensUrl() throws Exception
	{
		Activity activity = startWithServer("2.0", "no");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.news_version), shadowOf(dialog).getTitle());
		assertEquals("修复了入住登记的问题", shadowOf(dialog).getMessage());
		// 设备上没有自带浏览器
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// OK opens the server's url header value in a view intent.
		assertEquals(Uri.parse(APK), open.getData());
	}

	@Test
	public void cancelExitsOnlyWhenForced() throws Exception
	{
		Activity activity = startWithServer("2.0", "no");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		// tearDown is called by hand so the second start gets a fresh server and proxy port.
		tearDown();

		activity = startWithServer("2.0", "yes");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// With force=yes, declining finishes the activity and broadcasts ExitApp; with no it only
		// closes the dialog.
		assertTrue(activity.isFinishing());
		assertEquals("ExitApp", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception
	{
		int asked = UpdateServer.requests.get();
		startWithServer("1.0", "yes");
		// Exactly one request reached the server; requests is a static counter shared by all
		// servers, so it is compared with its earlier value.
		assertEquals(asked + 1, UpdateServer.requests.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkShowsToastAndAsksNothing() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app shows the request_failed toast and sends no request, so
		// the counter stays unchanged.
		shadowOf(cm).setActiveNetworkInfo(null);
		int asked = UpdateServer.requests.get();
		Activity activity = startWithServer("2.0", "yes");
		assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(asked, UpdateServer.requests.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
