/*
 * Fades a view out after a delay, then sets it GONE so it also stops taking layout space.
 */
package com.solravik.jm.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 动画控制工具类
 */
public class AnimationController
{
	/**
	 * 延迟 delayMillis 后在 durationMillis 内淡出，结束时隐藏该 View
	 */
	public void fadeOut(final View view, long durationMillis, long delayMillis)
	{
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
				// Without this the view would show at full opacity again, since the animation does
				// not keep its final state.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}
}
