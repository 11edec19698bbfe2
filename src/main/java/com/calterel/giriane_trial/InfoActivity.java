/*
 * Shows the info layout; on back it finishes and replaces the closing transition with the hold and
 * infoanim2 animations.
 */
package com.calterel.giriane_trial;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		Log.d("ssplayer","info画面:onCreate実行");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	}

	@Override
	public void onBackPressed() {
		Log.d("ssplayer","info画面からメイン画面に戻る");
		super.onBackPressed();
		// Runs after super so these animations apply to the finish that back starts.
		overridePendingTransition(R.animator.hold, R.animator.infoanim2);
	}
}
