/*
 * Plays numbered mp3 tracks from the assets one at a time, with play/pause, previous and next
 * buttons, a seek bar, a time label and a script panel that can be shown or hidden. A TrackList
 * created in onCreate holds the current track number, the play status and the script visibility.
 * onStart loads the first track through init while the status is still INIT. The button handlers
 * change the number or the status and call init again. The activity is also the Runnable the
 * handler reposts every second to refresh the time label and seek bar, and the listener that moves
 * to the next track when one finishes.
 */
package com.calterel.giriane_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class MainActivity extends Activity 
	implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
	Runnable,MediaPlayer.OnCompletionListener{
	
	/**
	 * Main-thread handler that runs this activity's run() as the refresh loop;
	 * removeCallbacks(this) is called before most posts so that a second loop is not stacked on a
	 * running one.
	 */
	private Handler handler;
	/**
	 * Player for the current track; init replaces it with a new instance on every load and
	 * onDestroy releases it.
	 */
	private MediaPlayer mp;	
	/**
	 * Shared playback state: the 1-based current track number, the status, script visibility,
	 * track names and script texts.
	 */
	private	TrackList trackList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// リスナー登録
        MainButtonView imgBtn= findViewById(R.id.infoBtn);
        imgBtn.setOnClickListener(this);
        imgBtn= findViewById(R.id.textBtn);
        imgBtn.setOnClickListener(this);
        imgBtn= findViewById(R.id.prevBtn);
        imgBtn.setOnClickListener(this);
        imgBtn= findViewById(R.id.playStopBtn);
        imgBtn.setOnClickListener(this);
        imgBtn= findViewById(R.id.nextBtn);
        imgBtn.setOnClickListener(this);
        SeekBar seekbar = findViewById(R.id.seekBar1);
        seekbar.setOnSeekBarChangeListener(this);
        
        // 台本表示領域は初期状態で非表示
        ScrollView scriptScrollView = findViewById(R.id.scrollView1);
  		scriptScrollView.setVisibility(View.INVISIBLE);

		trackList = new TrackList(this);
		// If either list file could not be read, TrackList has already shown a toast and the
		// activity is closed.
		if(trackList.getErrFlg() == true) finish();
		
		handler = new Handler();
	}
	
	/**
	 * Loads the asset named after the unpadded track number into a fresh MediaPlayer, then
	 * refreshes the title, seek bar, total time and script text. Track 3, for example, opens
	 * "3.mp3". Any previous player is stopped and released first. Playback starts at once only
	 * when the status is PLAY, so next and previous keep playing while a stopped or paused player
	 * waits for the play button.
	 */
	private void init(){
		
	try {
        if (mp == null) {
			mp = new MediaPlayer();
		} else {
			mp.stop();
			mp.reset();
			mp.release();
			mp = new MediaPlayer();
		}
		AssetFileDescriptor assetFileDescriptor = getAssets().openFd(trackList.getCurrentNumString(false) + ".mp3");
		mp.setDataSource(assetFileDescriptor.getFileDescriptor(),
    							assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			
		// setDataSource has already taken the offset and length, so the descriptor is closed here.
		assetFileDescriptor.close();            
		// prepare is synchronous, so getDuration below already has the track length.
		mp.prepare();
		
		// The listener is set again on every new player because the old player was released.
		mp.setOnCompletionListener(this);
		// 再生モード＝１ならば、再生開始して表示更新を開始
		if(trackList.getStatus() == TrackList.STATUS_PLAY) {
			Log.d("ssplayer","再生中なのですぐに再生開始");
			mp.start();
			handler.post(this);
		}
	} catch (IOException e) {
		Toast.makeText(this , "mp3ファイルの読込に失敗しました", Toast.LENGTH_LONG).show();
		finish();
		return;
	}
        
	// 曲名
	TextView trackView = findViewById(R.id.trackTitletextView);        
	// The title uses the zero-padded number, so track 3 shows "03:" followed by its name.
	trackView.setText(trackList.getCurrentNumString(true) + ":" + trackList.getCurrentTrackName());
		
	// シークバーの設定
	SeekBar seekbar = findViewById(R.id.seekBar1);
	// The seek bar counts whole seconds: a duration of 185400 ms gives a max of 185.
	seekbar.setMax(mp.getDuration() / 1000);
	seekbar.setProgress(0);
	
	// トータル時間
	TextView timeTextView = findViewById(R.id.timeTextView);
	timeTextView.setText(trackList.getTrackTime(mp));
	Log.d("ssplayer","time:" + trackList.getTrackTime(mp));
	
	// 台本
	TextView scriptTextView = findViewById(R.id.scriptiew);
	scriptTextView.setText(trackList.getCurrentScriptText());
	
	}	//	init

    /**
     * Sends each button tap to its handler by view id.
     */
    public void onClick(View v) {
    	
        switch(v.getId()) {
        case R.id.infoBtn:
			tapInfoBtn();
			break;
        case R.id.prevBtn:
			tapPrevBtn();
			break;
        case R.id.playStopBtn:
			tapPlayStopBtn();
			break;
        case R.id.nextBtn:
			tapNextBtn();
			break;
        case R.id.textBtn:
			tapTextBtn();
			break;
        }
    }
    
    private void tapInfoBtn() {
    	Log.d("ssplayer","tapInfoBtn");
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
		// Opens the info screen with its own enter animation; playback and the refresh loop are
		// left as they are until onPause runs.
		overridePendingTransition(R.animator.infoanim, R.animator.hold);
    }
    
    /**
     * Flips the flag in TrackList, then shows or hides the panel to match it; INVISIBLE keeps the
     * panel's space in the layout.
     */
    private void tapTextBtn() {
		
		// 台本の表示・非表示をトグル表示する
    	trackList.toggleScriptVisible();		
		ScrollView scriptScrollView = findViewById(R.id.scrollView1);
		if(trackList.getScriptVisible() == true) {
			scriptScrollView.setVisibility(View.VISIBLE);
		} else {
			scriptScrollView.setVisibility(View.INVISIBLE);
		}
		
    }
    
    /**
     * Cycles through STOP to PLAY, PLAY to PAUSE and PAUSE to PLAY. The icon shows the action of
     * the next tap, so the stop image appears while playing.
     */
    private void tapPlayStopBtn() {
		
		if(mp == null) {
			Log.d("ssplayer","mp is null");
		} else {
			Log.d("ssplayer","now status " + trackList.getStatus());
			if(trackList.getStatus() == TrackList.STATUS_STOP) {
				trackList.setStatus(TrackList.STATUS_PLAY);
				Log.d("ssplayer","mp play start");
				mp.start();
				// Clears any pending refresh, takes a fresh handler and posts at once, so the
				// label and bar update right away.
				handler.removeCallbacks(this);
				handler = new Handler();
				handler.post(this);
				ImageButton imgBtn= findViewById(R.id.playStopBtn);
				imgBtn.setImageResource(R.drawable.btn_stop);
			} else if (trackList.getStatus() == TrackList.STATUS_PLAY) {
				// Pause goes to STATUS_PAUSE rather than STOP, which tells tapPrevBtn and onStart
				// that a position is being kept.
				trackList.setStatus(TrackList.STATUS_PAUSE);
				Log.d("ssplayer","mp break");
				mp.pause();
				ImageButton imgBtn= findViewById(R.id.playStopBtn);
				imgBtn.setImageResource(R.drawable.btn_play);
			} else if (trackList.getStatus() == TrackList.STATUS_PAUSE) {
				trackList.setStatus(TrackList.STATUS_PLAY);
				mp.start();
				handler.removeCallbacks(this);
				handler = new Handler();
				handler.post(this);
				ImageButton imgBtn= findViewById(R.id.playStopBtn);
				imgBtn.setImageResource(R.drawable.btn_stop);
			}
		}
    }
    
    
    /**
     * When playing past the first second, or when stopped or paused anywhere but 0, rewinds the
     * current track; otherwise steps back one track unless on track 1. Playing at 3200 ms rewinds,
     * while playing at 800 ms goes to the previous track.
     */
    private void tapPrevBtn() {
		
		if(mp != null) {
			Log.d("ssplayer","now status " + trackList.getStatus());
			// 再生中なら1秒より先、非再生なら再生位置が0でなければ先頭に
			if((trackList.getStatus() == TrackList.STATUS_PLAY && mp.getCurrentPosition() > 1000) ||
			   (trackList.getStatus() != TrackList.STATUS_PLAY && mp.getCurrentPosition() != 0 )) {
				// 先頭に戻す
				SeekBar seekbar = findViewById(R.id.seekBar1);
				seekbar.setProgress(0);
				mp.seekTo(0);
			} else {
				// 先頭トラックでなければ前のトラックへ移動
				if(trackList.getCurrentNum() == 1) {
					Log.d("ssplayer","先頭トラックなので何もしない");
				} else {
					trackList.setCurrentNum(trackList.getCurrentNum() - 1);
					// The refresh loop is removed before init; init reposts it only if the status
					// is PLAY.
					handler.removeCallbacks(this);
					init();
				}
			}
		}
    }
    
    /**
     * Advances one track and wraps from the last back to 1, so with 5 tracks, 5 goes to 1. init
     * keeps playing if the status is PLAY.
     */
    private void tapNextBtn() {
    	Log.d("ssplayer","tapNextBtn");
		// トラック番号＋１
		// トラック番号が終端ならトラック1に設定する
		if(trackList.getCurrentNum() == trackList.getMaxNum()) {
			Log.d("ssplayer","終端トラックなのでトラック1を設定する");
			trackList.setCurrentNum(1);
		} else {
			trackList.setCurrentNum(trackList.getCurrentNum() + 1);
		}
		// 音楽再生停止、init
			handler.removeCallbacks(this);
			init();
    }

	 @Override
 	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
 		// シークバー変更
 		Log.d("ssplayer","seekbar changed:" + progress);
 		TextView timeTextView = findViewById(R.id.timeTextView);
 		// progress is in seconds, so 75 shows "01:15". This runs both for user drags and for
 		// run()'s setProgress, so the label follows either.
 		timeTextView.setText(trackList.transPlayTime(progress));
     }

     @Override
     public void onStartTrackingTouch(SeekBar seekBar) {
    	Log.d("ssplayer","seekbar touch");
    	// Stops the refresh so run() does not move the thumb while it is being dragged.
    	handler.removeCallbacks(this);	// ハンドラー削除
     }

     @Override
     public void onStopTrackingTouch(SeekBar seekBar) {
    	Log.d("ssplayer","seekbar stop");
    	if(trackList.getStatus() == TrackList.STATUS_PLAY) {
    		// Restarts the refresh only while playing; seekTo then turns the seconds back into ms.
    		handler.post(this);			// ハンドラー登録
    	}
		if(mp != null) mp.seekTo(seekBar.getProgress()*1000);
     }
     
	@Override
    protected void onStart() {
		super.onStart();
        // The first start loads track 1 and sets STOP, so the play button starts it. Later starts
        // resume the refresh loop that onPause removed, if the status is PLAY.
        if(trackList.getStatus() == TrackList.STATUS_INIT) {
        	init();
        	trackList.setStatus(TrackList.STATUS_STOP);
        } else if(trackList.getStatus() == TrackList.STATUS_PLAY) {
        	handler.post(this);
        }
    }

	@Override
    protected void onPause() {
    	Log.d("ssplayer","onPause");
        super.onPause();
 		// Only the screen refresh stops here; the player keeps playing in the background.
 		if(handler != null) handler.removeCallbacks(this);	// ハンドラー削除
    }

	@Override
    protected void onStop() {
    	Log.d("ssplayer","onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	Log.d("ssplayer","onDestroy");
        super.onDestroy();
        
 		// After this the player is released and mp is null, which tapPlayStopBtn and tapPrevBtn
 		// check for.
 		if(mp != null) {
 			Log.d("ssplayer","mp release");
 			if(mp.isPlaying()) mp.stop();
 			mp.release();
 			mp = null;
 		}
    }

    /**
     * One refresh tick: writes the current position to the label and the seek bar, then reposts
     * itself 1000 ms later. The loop ends only through removeCallbacks.
     */
    @Override
    public void run() {
    	// 再生時間の表示とシークバーの移動
    	TextView timeTextView = findViewById(R.id.timeTextView);
    	timeTextView.setText(trackList.getPlayingTime(mp));
    	
    	SeekBar seekbar = findViewById(R.id.seekBar1);
    	seekbar.setProgress(mp.getCurrentPosition() / 1000);
    	
    	handler.postDelayed(this, 1000);
    }
    
    /**
     * Back closes the screen when nothing is playing. While playing it asks whether to finish or
     * to move the task to the background and keep playing. Returning true consumes the key either
     * way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //ボタンが押された処理を記述
    	if(keyCode==KeyEvent.KEYCODE_BACK) {
    		Log.d("ssplayer","ontap KEYCODE_BACK");
    		// 再生中ならばダイアログ表示
    		
    		if(trackList.getStatus() != TrackList.STATUS_PLAY) {
    			finish();
    			return true;
    		} else {
        		Log.d("ssplayer","ダイアログ表示");
        		AlertDialog.Builder dl = new AlertDialog.Builder(this);
        		dl.setTitle("選択してください");
        		dl.setMessage("音声が再生中です、バックグラウンドで再生し続けますか？");
        		dl.setPositiveButton("終了する",new BackKeyDialogClick());
        		dl.setNegativeButton("再生を続ける",new BackKeyDialogClick());
        		dl.show();
        		return true;
    		}
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The positive button finishes, so onDestroy releases the player. The negative button moves
     * the task to the back, which keeps the activity and its player alive.
     */
    class BackKeyDialogClick implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                finish();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
           	 //アンドロイドのホーム画面に戻る
           		moveTaskToBack(true);

                break;

            default:
            }
        }
    }

    
	/**
	 * Advances on its own unless the finished track is the last one. The status stays PLAY, so the
	 * init called by tapNextBtn starts the next track at once. After the last track nothing
	 * changes.
	 */
	public void onCompletion(MediaPlayer mp) {
		Log.d("ssplayer","mp onCompletion");
		// 最後のトラックでなければ再生開始する。
		
		if(trackList.getCurrentNum() != trackList.getMaxNum()) {	// 終端トラックでない場合のみ次のトラックへ進む
			tapNextBtn();
		}
	}
}
