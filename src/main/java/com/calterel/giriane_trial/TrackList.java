/*
 * Holds the shared player state and the data read from assets: track names from tracklist.txt, one
 * per line, and script texts from daihon/daihon_N.txt, both indexed by track number minus one. The
 * constructor reads both and records any failure in an error flag instead of throwing. It then
 * sets status INIT, track 1 and both visibility flags off. Callers move the track number and
 * status through the setters, and play times are formatted here from MediaPlayer positions.
 */
package com.calterel.giriane_trial;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class TrackList {
	
	private Context context;
	private ArrayList<String> trackList;
	private ArrayList<String> scriptList;
	/**
	 * Equals the number of lines read from tracklist.txt; it stays 0 if that read fails.
	 */
	private int max_track_num;
	private boolean err_flg;
	/**
	 * 1-based track number; the getters below subtract 1 to index the lists.
	 */
	private int currentNum;
	private int status;
	private boolean scriptVisible;
	private boolean infoVisible;
	
	/**
	 * Status values: INIT before the first load, STOP when not yet started, PLAY, and PAUSE when
	 * paused.
	 */
	static final public int STATUS_STOP = 0;
	static final public int STATUS_PLAY = 1;
	static final public int STATUS_PAUSE = 2;
	static final public int STATUS_INIT = 3;

	public TrackList(Context _context) {
		context = _context;
		Log.d("ssplayer","TrackList コンストラクタ");
		
		err_flg = false;
        if(!initTracklistData()) err_flg = true;
        // Must come after the track list load, because one script entry is built per track name.
        if(!initScriptlistData()) err_flg = true;
        
        status = STATUS_INIT;	// 初期状態
        
		currentNum = 1;
        
        scriptVisible = false;
        infoVisible = false;
	}
	
	public boolean getErrFlg() {
		return err_flg;
	}
	
	public int getMaxNum() {
		return max_track_num;
	}

	public int getCurrentNum() {
		return currentNum;
	}
	
	public void setCurrentNum(int _currentNum) {
		currentNum = _currentNum;
	}
    
    public int getStatus() {
    	return status;
    }
    
    public void setStatus(int _status) {
    	status = _status;
    }
    
    public boolean getScriptVisible() {
    	return scriptVisible;
    }
    
    public void toggleScriptVisible() {
    	if(scriptVisible==true) {
			scriptVisible = false;
		} else {
			scriptVisible = true;
		}
    }
        
    public boolean getInfoVisible() {
    	return infoVisible;
    }
    
    public void toggleInfoVisible() {
    	if(infoVisible==true) {
    		Log.d("ssplayer","info画面 非表示");
			infoVisible = false;
		} else {
    		Log.d("ssplayer","info画面 表示");
			infoVisible = true;
		}
    }

    
	/**
	 * With true, "%02d" pads the number, so 7 gives "07" for display; with false it gives "7",
	 * used for the asset file name.
	 */
	public String getCurrentNumString(boolean zerofil_flg) {
		if(zerofil_flg == true) {
			return String.format("%1$02d",currentNum);
		} else {
			return String.valueOf(currentNum);
		}
	}
	
	public String getCurrentTrackName() {
		if(trackList == null) {
			return "";
		} else {
			return trackList.get(currentNum-1);
		}
	}
	
	public String getCurrentScriptText() {
		if(scriptList == null) {
			return "";
		} else {
			return scriptList.get(currentNum-1);
		}
	}

	
	/**
	 * Converts seconds to mm:ss, so 125 gives "02:05". Minutes are not capped, so 6000 gives
	 * "100:00".
	 */
	public String transPlayTime(int _time) {
		int minute = _time / 60;
		int second = _time % 60;
		return String.format("%1$02d",minute) + ":" + String.format("%1$02d",second);
	}
	
	public String getTrackTime(MediaPlayer mp) {
     	// Integer division truncates, so 185900 ms counts as 185 s.
     	return this.transPlayTime(mp.getDuration() / 1000);
	}
	
	public String getPlayingTime(MediaPlayer mp) {
		return this.transPlayTime(mp.getCurrentPosition() / 1000);
	}
		
	/**
	 * Reads each line as one track name, and the line count becomes the maximum track number. On
	 * any exception it shows a toast and returns false.
	 */
	private boolean initTracklistData() {
		
		// 初期曲リスト情報読込み
		String assetName="tracklist.txt";
		trackList = new ArrayList<String>();
		
        try{
         InputStream in = context.getResources().getAssets().open(assetName);
         BufferedReader br = new BufferedReader(new InputStreamReader(in));
         String line;
         
         while(true){
          line = br.readLine();
          if(line == null){
           break;
          }
          trackList.add(line);
         }
         br.close();
        }catch(Exception e){
        	Toast.makeText(context, "トラックリストファイルの読込に失敗しました", Toast.LENGTH_LONG).show();
        	return false;
        }
        
        max_track_num = trackList.size();

        return true;
	}
	
	/**
	 * Adds one entry per track so script indices match track indices; a track with no file gets
	 * "". A failed file read stops the load with false.
	 */
	private boolean initScriptlistData() {
		
		Log.d("ssplayer","initScriptlistData");
		// 初期台本情報読込み
		scriptList = new ArrayList<String>();
		
		 //AssetManagerインスタンスの取得
		AssetManager as = context.getResources().getAssets();

		//assets/daihon の台本ファイル一覧を取得
		String scriptFiles[];
		try {
			scriptFiles = as.list("daihon");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		Log.d("ssplayer","daihon count:" + scriptFiles.length);

		//読み込み開始
		for(int i=0; i<trackList.size(); ++i) {
			//台本ファイルの存在確認
			if(Arrays.asList(scriptFiles).contains("daihon_"+(i+1)+".txt")) {
				Log.d("ssplayer","initScriptlistData daihon load");
				try{
			         as = context.getResources().getAssets();
			         // Files are numbered from 1, so index 0 reads daihon_1.txt.
			         InputStream in = as.open("daihon/daihon_"+(i+1)+".txt");
			         BufferedReader br = new BufferedReader(new InputStreamReader(in));
			         String line;
			         StringBuilder strs = new StringBuilder();
			         
			         while(true){
			          line = br.readLine();
			          if(line == null){
			           break;
			          }
			          // readLine strips line endings, so each line gets "\n" again and the text
			          // ends with a newline.
			          strs.append(line + "\n");
			         }
			         br.close();
			         
			         scriptList.add(strs.toString());
	
			        }catch(Exception e){
			        	Toast.makeText(context, "台本ファイルの読込に失敗しました", Toast.LENGTH_SHORT).show();
			        	return false;
			        }
			} else {
				Log.d("ssplayer","initScriptlistData no daihon");
				scriptList.add("");
			}
		}
		
		return true;
	}

}
