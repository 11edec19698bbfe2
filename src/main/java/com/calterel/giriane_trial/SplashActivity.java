/*
 * Shows the splash layout, starts its fade-out animation after 3 seconds and opens MainActivity
 * after 4, then finishes so Back does not return to it.
 */
package com.calterel.giriane_trial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashActivity extends Activity {

	/**
	 * Kept as a field so onDestroy can cancel the pending jump.
	 */
	private Handler jumpHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		Log.d("ssplayer","スプラッシュ画面:onCreate実行");
		super.onCreate(savedInstanceState);
		
		//スプラッシュ画面を表示
		setContentView(R.layout.splash);
		
		Handler fadeHandler = new Handler();
		fadeHandler.postDelayed(new Runnable(){
			public void run(){
				Log.d("ssplayer","スプラッシュ画面フェードアウト開始");
				ImageView splash = findViewById(R.id.splash);
				Animation anim = AnimationUtils.loadAnimation(
						getApplicationContext(),R.animator.splashanim);
				splash.startAnimation(anim);
			}
		},3000);
		
		jumpHandler = new Handler();
		// Runs 1 second after the fade starts.
		jumpHandler.postDelayed(new Runnable(){
			public void run(){
				Log.d("ssplayer","スプラッシュ画面からメイン画面に遷移");
				startActivity(new Intent(SplashActivity.this,MainActivity.class));
				finish();
			}
		},4000);
		Log.d("ssplayer","スプラッシュ画面:onCreate終了");
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// 戻るキーで閉じた後にメイン画面へ遷移しないよう取り消す
		jumpHandler.removeCallbacksAndMessages(null);
	}
}
