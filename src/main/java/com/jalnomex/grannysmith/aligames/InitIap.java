/*
 * A launch activity that loads the native grannysmith library and starts Main in a new task
 * straight from onCreate. It finishes itself once stopped, so it does not stay in the back stack.
 */
package com.jalnomex.grannysmith.aligames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * 启动Activity,直接跳转到Main
 */
public class InitIap extends Activity {

	private static final String TAG = "InitIap";
	private InitIap activity; 
	private RelativeLayout splash;
	
	static{
		System.loadLibrary("grannysmith");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		intent.setClassName(activity, "com.jalnomex.grannysmith.aligames.Main");
		
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startSplash();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	
	/**
	 * The field is initialised at construction, so it is ready when onCreate sets its target
	 * class.
	 */
	public Intent intent = new Intent();
	private void startSplash(){
		activity.startActivity(intent);
	}
	
	/**
	 * 开始动画
	 */
	private void startAnim(){
		// An alpha of 1 to 1 leaves the view unchanged, so the animation only acts as a two-second
		// delay before Main is started and this activity finishes.
		AlphaAnimation alpha = new AlphaAnimation(1, 1);
		alpha.setDuration(2000);
		alpha.setFillAfter(true);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				activity.startActivity(intent);
				finish();
			}
		});
		splash.startAnimation(alpha);
	}			
}
