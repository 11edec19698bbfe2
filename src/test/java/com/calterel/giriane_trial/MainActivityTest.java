/*
 * Drives the player screen under Robolectric. Each test starts from a freshly set-up MainActivity
 * whose media player reports 185.4 seconds for any file. Tests tap views by id and advance the
 * main looper's clock so timed updates run. The MediaPlayer and TrackList are read by reflection
 * from the private fields mp and trackList, so renaming those fields breaks these tests.
 * Assertions check the title, time label, seek bar, script text and play button image after each
 * step.
 */
package com.calterel.giriane_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Track one's script with its trailing newline; it is compared exactly, both on opening and
	 * after wrapping from the last track.
	 */
	private static final String SCRIPT_1 = "（朝。鳥の声）\nA「おはよう。今日はいい天気だね」\nB「うん、出かけようか」\n";

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void openPlayer() {
		// 端末のデコーダーの代わり：どのmp3も185.4秒の音声とする
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185400, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	@Test
	public void opensOnTrackOne() {
		assertEquals("01:第一話 はじまりの朝", text(R.id.trackTitletextView));
		// 185400 ms is 185 whole seconds: the label shows 03:05 and the seek bar max is 185, so
		// the bar counts seconds.
		assertEquals("03:05", text(R.id.timeTextView));
		assertEquals(185, seekBar().getMax());
		assertEquals(SCRIPT_1, text(R.id.scriptiew));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.scrollView1).getVisibility());
	}

	@Test
	public void infoButtonOpensInfoScreenThatLeavesOnBack() {
		tap(R.id.infoBtn);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(R.animator.infoanim, shadowOf(main).getPendingTransitionEnterAnimationResourceId());

		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		assertTrue(((TextView) info.findViewById(R.id.infotextview)).getText().length() > 0);
		info.onBackPressed();
		assertTrue(info.isFinishing());
		// infoanim2 is the exit animation InfoActivity passes to overridePendingTransition on
		// back.
		assertEquals(R.animator.infoanim2, shadowOf(info).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void playPausesAndResumesFromTheKeptPosition() {
		tap(R.id.playStopBtn);
		assertTrue(player().isPlaying());
		assertEquals(R.drawable.btn_stop, buttonImage(R.id.playStopBtn));
		// 2.5 s of looper time shows 00:02 and progress 2, so the label drops the partial second
		// rather than rounding it.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("00:02", text(R.id.timeTextView));
		assertEquals(2, seekBar().getProgress());

		tap(R.id.playStopBtn);
		assertFalse(player().isPlaying());
		assertEquals(TrackList.STATUS_PAUSE, trackList().getStatus());
		assertEquals(R.drawable.btn_play, buttonImage(R.id.playStopBtn));
		// Five seconds pass while paused; after resuming, the label reads 00:03, so the paused
		// time is not counted.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		tap(R.id.playStopBtn);
		assertTrue(player().isPlaying());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("00:03", text(R.id.timeTextView));
	}

	@Test
	public void nextKeepsThePlayStateAndWrapsFromTheLastTrack() {
		tap(R.id.nextBtn);
		assertEquals("02:第二話 雨の駅", text(R.id.trackTitletextView));
		// The new track also shows 03:05, because the provider gives every file 185400 ms.
		assertEquals("03:05", text(R.id.timeTextView));
		assertFalse(player().isPlaying());

		tap(R.id.playStopBtn);
		tap(R.id.nextBtn);
		assertEquals("03:第三話 さよならの歌", text(R.id.trackTitletextView));
		assertTrue(player().isPlaying());
		tap(R.id.nextBtn);
		assertEquals("01:第一話 はじまりの朝", text(R.id.trackTitletextView));
		assertEquals(SCRIPT_1, text(R.id.scriptiew));
		assertTrue(player().isPlaying());
	}

	@Test
	public void prevRewindsOrStepsBack() {
		tap(R.id.prevBtn);
		assertEquals("01:第一話 はじまりの朝", text(R.id.trackTitletextView));

		tap(R.id.nextBtn);
		tap(R.id.playStopBtn);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		tap(R.id.prevBtn);
		// Runs the queued looper tasks before the position is read. The position is only checked
		// to be below one second, not exactly zero.
		ShadowLooper.idleMainLooper();
		assertEquals("02:第二話 雨の駅", text(R.id.trackTitletextView));
		assertTrue(player().getCurrentPosition() < 1000);

		tap(R.id.prevBtn);
		assertEquals("01:第一話 はじまりの朝", text(R.id.trackTitletextView));
		assertTrue(player().isPlaying());

		// After two seconds of play the player is paused. Prev then stays on track one and puts
		// the position at exactly 0.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		tap(R.id.playStopBtn);
		tap(R.id.prevBtn);
		ShadowLooper.idleMainLooper();
		assertEquals("01:第一話 はじまりの朝", text(R.id.trackTitletextView));
		assertEquals(0, player().getCurrentPosition());
	}

	@Test
	public void seekBarDragShowsTimeAndSeeksOnRelease() {
		tap(R.id.playStopBtn);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
		// Tracking starts before setProgress, so the change counts as a drag. The label shows the
		// dragged 125 s as 02:05 and holds it while two seconds pass.
		listener.onStartTrackingTouch(seekBar());
		seekBar().setProgress(125);
		assertEquals("02:05", text(R.id.timeTextView));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("02:05", text(R.id.timeTextView));

		// Release seeks to 125 s. 1.5 s later the label reads 02:06 and the bar 126, one step per
		// whole second.
		listener.onStopTrackingTouch(seekBar());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("02:06", text(R.id.timeTextView));
		assertEquals(126, seekBar().getProgress());
	}

	@Test
	public void textButtonTogglesTheScriptAndTrackThreeHasNone() {
		tap(R.id.textBtn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.scrollView1).getVisibility());
		tap(R.id.textBtn);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.scrollView1).getVisibility());

		// Two taps from track one reach track three, whose script is empty.
		tap(R.id.nextBtn);
		tap(R.id.nextBtn);
		assertEquals("", text(R.id.scriptiew));
	}

	@Test
	public void trackEndPlaysTheNextAndStopsAfterTheLast() {
		tap(R.id.playStopBtn);
		// 186 s passes the 185.4 s duration, so the track completes and track two starts playing.
		ShadowLooper.idleMainLooper(186, TimeUnit.SECONDS);
		assertEquals("02:第二話 雨の駅", text(R.id.trackTitletextView));
		assertTrue(player().isPlaying());

		tap(R.id.nextBtn);
		// Another full length on track three ends playback: after the last track it stops instead
		// of wrapping as the next button does.
		ShadowLooper.idleMainLooper(186, TimeUnit.SECONDS);
		assertEquals("03:第三話 さよならの歌", text(R.id.trackTitletextView));
		assertFalse(player().isPlaying());
	}

	@Test
	public void backClosesAtOnceWhenNotPlaying() {
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backWhilePlayingAsksToKeepPlayingInTheBackground() {
		tap(R.id.playStopBtn);
		back();
		// While playing, back does not finish the activity but shows a dialog. Its negative button
		// moves the task to the back and leaves the audio playing.
		assertFalse(main.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertTrue(player().isPlaying());
	}

	@Test
	public void backWhilePlayingCanQuitAndReleaseTheAudio() {
		tap(R.id.playStopBtn);
		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		// Only after the rest of the lifecycle runs to destroy is the mp field checked for null.
		controller.pause().stop().destroy();
		assertNull(player());
	}

	/**
	 * Sends a down and an up, so the activity sees a whole back key press whichever half it
	 * handles.
	 */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private SeekBar seekBar() {
		return (SeekBar) main.findViewById(R.id.seekBar1);
	}

	/**
	 * Returns the resource id the button's drawable was made from, for comparison with R.drawable
	 * ids.
	 */
	private int buttonImage(int id) {
		return shadowOf(((ImageButton) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the private field mp by name; it is null once the activity is destroyed.
	 */
	private MediaPlayer player() {
		return ReflectionHelpers.getField(main, "mp");
	}

	private TrackList trackList() {
		return ReflectionHelpers.getField(main, "trackList");
	}
}
