/*
 * Shows the splash layout full screen for two seconds, then opens device selection and finishes so
 * Back does not return here.
 */
package com.smart.elevator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {

	/**
	 * Kept as a field so onDestroy can remove the start posted on it.
	 */
	private Handler handler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		Runnable r = new Runnable() {
			public void run() {
				Intent i = new Intent(SplashActivity.this, SelectDeviceActivity.class);
				SplashActivity.this.startActivity(i);
				SplashActivity.this.finish();
			}
		};
		// The delay is in milliseconds, so 2000 waits two seconds.
		handler.postDelayed(r, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the delay (Back) cancels the pending start of device selection.
		handler.removeCallbacksAndMessages(null);
	}
}
