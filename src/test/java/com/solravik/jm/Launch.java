/*
 * Starts the app the way the home screen would: open() resolves the launch intent from the
 * manifest, drives that activity through setup under Robolectric, waits for threads started
 * meanwhile and drains the main looper. runSplash() then pushes the welcome layer's fade to its
 * end by hand, because no frames are drawn here. launch() uses both to save a screenshot and print
 * what the web view, dialogs and toasts show.
 */
package com.solravik.jm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动入口（Robolectric 作宿主）：mvn -q test -Dtest=Launch
 * 像桌面启动器一样打开应用，让启动过程跑完，打印屏幕内容，并把截图存到 target/launch.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	/** 用清单中的启动 Intent 打开应用，等启动时的线程结束，再处理主线程消息 */
	public static Activity open() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Snapshot of live threads, so only threads started during setup are waited for below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (!before.contains(thread))
				thread.join(30000);
		}
		// Runs main-thread messages those threads posted, so the dialogs or toasts they trigger
		// exist before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Robolectric 不绘制帧：把欢迎层的动画推进到结束 */
	public static void runSplash(Activity activity)
	{
		Animation animation = activity.findViewById(R.id.line_index_wel).getAnimation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		animation.getTransformation(now, new Transformation());
		// The first call fixes the start time at now; the second lands 1 ms past offset plus
		// duration, so the animation ends and its end listener runs.
		animation.getTransformation(now + animation.getStartOffset() + animation.getDuration() + 1, new Transformation());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launch() throws Exception
	{
		Activity activity = open();
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/launch.png"))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getName() + ", screenshot target/launch.png");

		WebView web = activity.findViewById(R.id.wbview_index_main);
		System.out.println("portal: " + shadowOf(web).getLastLoadedUrl() + " headers " + shadowOf(web).getLastAdditionalHttpHeaders());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		if (ShadowToast.getLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		runSplash(activity);
		boolean gone = activity.findViewById(R.id.line_index_wel).getVisibility() == View.GONE;
		System.out.println("welcome layer gone after the splash: " + gone);
	}
}
