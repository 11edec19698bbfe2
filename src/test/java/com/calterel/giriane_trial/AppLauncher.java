package com.calterel.giriane_trial;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start on its host here, Robolectric: opens the launcher activity from the manifest,
 * waits out the splash and prints the player screen. Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() {
		// 端末のデコーダーの代わり：どのmp3も3秒の音声とする
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Context context = RuntimeEnvironment.getApplication();
		// Resolved from the manifest, so a missing or wrong launcher entry fails here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Same four seconds the splash test waits; the player is only started once the main looper
		// has run this far.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// Built from the intent the splash actually started, so the player gets exactly what the
		// launch path passes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		System.out.println("曲名: " + text(main, R.id.trackTitletextView));
		System.out.println("時間: " + text(main, R.id.timeTextView));
		System.out.println("台本:\n" + text(main, R.id.scriptiew));
	}

	private static CharSequence text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText();
	}
}
