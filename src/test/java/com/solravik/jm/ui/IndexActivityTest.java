/*
 * Drives IndexActivity as the home screen would open it and checks how its portal WebView behaves:
 * loading, link routing, the JavaScript bridge, back key and exit dialog, uploads and downloads.
 * Each test starts from Launch.open(), so startup has already run and the main looper is drained.
 * The WebView's Robolectric shadow records every load and the clients the activity installed, and
 * the tests call those clients directly as the page would.
 */
package com.solravik.jm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.api.JPushInterface;

import com.solravik.jm.Launch;
import com.solravik.jm.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest
{
	/**
	 * The portal address the app is expected to load; assertions compare the shadow's last loaded
	 * URL with it.
	 */
	private static final String PORTAL = "http://portal.example/";

	private IndexActivity activity;
	private WebView web;
	private ShadowWebView shadowWeb;

	@Before
	public void setUp() throws Exception
	{
		activity = (IndexActivity) Launch.open();
		web = activity.findViewById(R.id.wbview_index_main);
		shadowWeb = shadowOf(web);
	}

	@Test
	public void launcherOpensIndexWithWelcomeOverPortal()
	{
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
		// A non-empty id shows startup called JPushInterface.init, since the id is empty before
		// that.
		assertFalse(JPushInterface.getRegistrationID(activity).isEmpty());
		View welcome = activity.findViewById(R.id.line_index_wel);
		assertSame(welcome, activity.findViewById(R.id.img_index_solravik).getParent());
		assertSame(activity.findViewById(R.id.line_index_webview), web.getParent());
		assertEquals(View.VISIBLE, welcome.getVisibility());
	}

	@Test
	public void splashFadesWelcomeOutAfterDelay()
	{
		View welcome = activity.findViewById(R.id.line_index_wel);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.line_index_webview).getVisibility());
		Animation fade = welcome.getAnimation();
		Transformation step = new Transformation();
		// Starting at time 0, 2800 ms is 600 ms into a 1200 ms fade after a 2200 ms delay, so
		// alpha is halfway at 0.5.
		fade.getTransformation(0, step);
		fade.getTransformation(2200 + 600, step);
		assertEquals(0.5f, step.getAlpha(), 0.01f);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		// 1 ms past delay plus duration ends the animation, and its end listener hides the layer.
		fade.getTransformation(2200 + 1200 + 1, step);
		assertEquals(View.GONE, welcome.getVisibility());
	}

	@Test
	public void portalLoadsWithPushIdAndKeepsLinksInView()
	{
		assertEquals(PORTAL, shadowWeb.getLastLoadedUrl());
		assertEquals(JPushInterface.getRegistrationID(activity), shadowWeb.getLastAdditionalHttpHeaders().get("Push_reg_id"));

		WebViewClient client = shadowWeb.getWebViewClient();
		// True means the client handled the URL itself; portal links are reloaded into the same
		// web view.
		assertTrue(client.shouldOverrideUrlLoading(web, PORTAL + "rooms"));
		assertEquals(PORTAL + "rooms", shadowWeb.getLastLoadedUrl());
		// 门户以外的链接不在带接口的 webview 中加载
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/"));
		assertEquals(PORTAL + "rooms", shadowWeb.getLastLoadedUrl());
		// The outside link goes out instead as a started activity whose data is that URL.
		assertEquals(Uri.parse("http://other.example/"), shadowOf(activity).getNextStartedActivity().getData());

		final boolean[] cancelled = {false};
		// Only cancel is overridden and recorded; the test needs the client to cancel the load on
		// a certificate error.
		client.onReceivedSslError(web, new SslErrorHandler()
		{
			@Override
			public void cancel()
			{
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
	}

	@Test
	public void bridgeRunsSaveDeviceIdInPageOnMainThread() throws Exception
	{
		final Object bridge = shadowWeb.getJavascriptInterface("android");
		final Method save = bridge.getClass().getMethod("saveDeviceID");
		// Methods without @JavascriptInterface are not reachable from page script, so the
		// annotation is what exposes saveDeviceID.
		assertNotNull("hidden from the page", save.getAnnotation(JavascriptInterface.class));
		save.setAccessible(true);
		// Page calls arrive off the main thread, so the call is made from a separate thread to
		// mirror that.
		Thread pageThread = new Thread(() -> {
			try
			{
				save.invoke(bridge);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		pageThread.start();
		pageThread.join();
		// Right after the call nothing new has loaded: the bridge only posts the work to the main
		// thread.
		assertEquals(PORTAL, shadowWeb.getLastLoadedUrl());

		shadowOf(Looper.getMainLooper()).idle();
		String id = JPushInterface.getRegistrationID(activity);
		// Draining the looper runs the posted load, which calls the page's saveDeviceID with the
		// push id and '2'.
		assertEquals("javascript:saveDeviceID('" + id + "', '2')", shadowWeb.getLastLoadedUrl());
	}

	@Test
	public void backGoesBackElseExitDialogSureFinishes()
	{
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Keys other than back are not consumed and open no dialog.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowWeb.setCanGoBack(true);
		// With history, back steps the web view back once and is consumed without a dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowWeb.setCanGoBack(false);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.info), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.exit_msg), shadowOf(dialog).getMessage());
		// The positive button is labelled cancel here and only closes the dialog; exiting is on
		// the negative one.
		clickAndIdle(dialog, DialogInterface.BUTTON_POSITIVE, R.string.cancel);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		clickAndIdle(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE, R.string.sure);
		assertTrue(activity.isFinishing());
		assertEquals("ExitApp", shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	private void clickAndIdle(AlertDialog dialog, int which, int label)
	{
		// The label is checked first, so swapped button roles fail here before the click.
		assertEquals(activity.getString(label), dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fileChooserHandsPickedCameraOrNoUriToPageOnce() throws Exception
	{
		// 目标 SDK 低于 30 时系统让媒体库扫描拍照文件；Robolectric 没有媒体库，这里代为登记
		final Uri scanned = Uri.parse("content://media/external/images/media/1");
		// Only call() answers: it returns the scanned URI under EXTRA_STREAM for any method, and
		// the camera intent must carry that URI as its output.
		ContentProvider media = new ContentProvider()
		{
			public Bundle call(String method, String arg, Bundle extras)
			{
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, scanned);
				return out;
			}

			public boolean onCreate()
			{
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
			{
				return null;
			}

			public String getType(Uri uri)
			{
				return null;
			}

			public Uri insert(Uri uri, ContentValues values)
			{
				return null;
			}

			public int delete(Uri uri, String selection, String[] args)
			{
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args)
			{
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(activity, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		WebChromeClient chrome = shadowWeb.getWebChromeClient();
		final List<Uri> received = new ArrayList<>();
		ValueCallback<Uri> page = received::add;
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The three argument lists match the openFileChooser overloads older WebViews called:
		// callback only, plus accept type, plus capture.
		Object[][] forms = {{page}, {page, "image/*"}, {page, "image/*", "camera"}};
		for (Object[] form : forms)
		{
			// These overloads are not WebChromeClient API, so they are found by name and argument
			// count through reflection.
			for (Method method : chrome.getClass().getMethods())
			{
				if (method.getName().equals("openFileChooser") && method.getParameterCount() == form.length)
				{
					method.setAccessible(true);
					method.invoke(chrome, form);
				}
			}
			Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
			Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
			Intent camera = (Intent) initial[0];
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			assertEquals(Intent.ACTION_PICK, ((Intent) initial[1]).getAction());
			assertEquals(scanned, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

			received.clear();
			// Each form checks a different result: a picked URI comes back as is, OK without data
			// gives the camera's file URI, and a cancel gives null.
			if (form.length == 1)
			{
				activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
				assertEquals(picked, received.get(0));
			}
			else if (form.length == 2)
			{
				activity.onActivityResult(1, Activity.RESULT_OK, null);
				assertEquals("file", received.get(0).getScheme());
				assertTrue(received.get(0).getPath().matches(".*/Pictures/TestApp/IMG_\\d+\\.jpg"));
			}
			else
			{
				activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
				assertNull(received.get(0));
			}
			// A second result must not call the page again, so each callback receives at most one
			// value.
			activity.onActivityResult(1, Activity.RESULT_OK, null);
			assertEquals(1, received.size());
		}

		// Android 5.0 起页面经 onShowFileChooser 选择文件
		received.clear();
		// The newer entry point returns true to claim the request; its callback takes an array, of
		// which the first URI is recorded.
		assertTrue(chrome.onShowFileChooser(web, uris -> received.add(uris[0]), null));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, received.get(0));
	}

	@Test
	public void downloadOpensUrlInViewer()
	{
		String url = PORTAL + "report.xls";
		// The download URL is handed to another app as a view intent carrying the URL as data.
		shadowWeb.getDownloadListener().onDownloadStart(url, "ua", "attachment", "application/vnd.ms-excel", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(url), view.getData());
	}

	@Test
	public void plainSetupLoadsPortalWithAppUserAgent() throws Exception
	{
		web.loadUrl("about:blank");
		// The web view already shows about:blank, so the portal load seen after the idle must come
		// from this call.
		activity.initWbViewT();
		WebSettings settings = web.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		assertTrue(settings.getUserAgentString().endsWith("; JDJM / com.solravik.android;"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PORTAL, shadowWeb.getLastLoadedUrl());
	}
}
