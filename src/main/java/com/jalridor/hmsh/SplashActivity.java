/*
 * Shows the splash layout over a drawable window background. After a short delay it starts
 * ChatNewActivity and finishes itself, so Back does not return to the splash.
 */
package com.jalridor.hmsh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

@SuppressLint("NewApi")
public class SplashActivity extends Activity {
    /**
     * The delay is in milliseconds and is passed to postDelayed.
     */
    private final int SPLASH_DISPLAY_LENGHT = 260;
	private TextView textView1;
    private AlphaAnimation mHideAnimation = null;
    private AlphaAnimation mShowAnimation = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Drawable drawable = getResources().getDrawable(R.drawable.bkcolor);
		
	    this.getWindow().setBackgroundDrawable(drawable);
		setContentView(R.layout.activity_splash);
		View splashActivity = findViewById(R.id.splashActivity);
		// The Handler is created on the UI thread in onCreate, so the runnable runs on that
		// thread's looper.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				/* Start the chat screen once the splash delay has passed. */
				Intent mainIntent = new Intent(SplashActivity.this,ChatNewActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
    
    /**
     * Cancels any earlier fade before starting one from 0 to 1 opacity. fillAfter keeps the view
     * fully opaque after the fade ends.
     */
    private void setShowAnimation(View v, int duration) {
        if (null == v || duration < 0) {
            return;
        }
        
        if (null != mShowAnimation) {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        mShowAnimation.setFillAfter(true);
        v.startAnimation(mShowAnimation);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items to the menu.
		return true;
	}
}
