/*
 * Main menu. onCreate loads score records (only if GameConfig holds none yet) and the volume from
 * the "userdata" preferences into the shared GameConfig, connects the three buttons to the game,
 * options and score-list screens, and sizes and places them by orientation. onStop writes the
 * records and the volume back, so changes made on the other screens are saved whenever the menu
 * leaves the foreground.
 */
package com.welnenia.sokoban.activitys1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.welnenia.sokoban.keep.GameConfig;

public class MenuActivity extends Activity {
	
	private Button bStart;
	private Button bOptions;
	private Button bHighScores;
	private GameConfig gc = GameConfig.getInstance();
	
	public static String USERDATA = "userdata";
	public static String USERDATA_RECORDS = "records";
	public static String USERDATA_VOLUME = "volume";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Log.w("MenuActivity", ">launched<");
        setContentView(R.layout.menu);
        bStart = (Button) findViewById(R.id.BStartGame);
        bOptions = (Button) findViewById(R.id.BLoadGame);
        bHighScores = (Button) findViewById(R.id.BCharts);

        // User Data
        SharedPreferences settings = getSharedPreferences(USERDATA, MODE_PRIVATE);
        // 存储分数记录
        if(gc.getRecordsMap() == null)
        	gc.initRecords(settings.getString(USERDATA_RECORDS, ""));
        // 存储音量设置
        gc.audioVolume = Float.parseFloat(settings.getString(USERDATA_VOLUME, "0"));
        
        // Leaves the menu in the back stack, so Back from the game returns here.
        bStart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, GameActivity.class);
				startActivity(intent);
			}
		});
        bOptions.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, OptionsActivity.class);
				startActivity(intent);
			}
		});
        bHighScores.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(MenuActivity.this, ScoresList.class);
				startActivity(intent);
			}
		});
        bStart.setHeight(100);
        
        // Portrait 480x800 example: 180x70 buttons at x=150 stacked at y=430, 500 and 570,
        // touching each other. Landscape 800x480 example: 140x50 buttons in one row at y=380 and
        // x=175, 325 and 475, 10 px apart.
        int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		if(h>w) {
			bStart.setLayoutParams(new AbsoluteLayout.LayoutParams(180, 70, (w-180)/2, h/2+30));
	        bOptions.setLayoutParams(new AbsoluteLayout.LayoutParams(180, 70, (w-180)/2, h/2+100));
	        bHighScores.setLayoutParams(new AbsoluteLayout.LayoutParams(180, 70, (w-180)/2, h/2+170));

		}else {
			bStart.setLayoutParams(new AbsoluteLayout.LayoutParams(140, 50, (w-450)/2, h-100));
	        bOptions.setLayoutParams(new AbsoluteLayout.LayoutParams(140, 50, (w-450)/2+150, h-100));
	        bHighScores.setLayoutParams(new AbsoluteLayout.LayoutParams(140, 50, (w-450)/2+300, h-100));
		}
        
    }
	/**
	 * The volume is saved as text with ""+float, which Float.parseFloat reads back in onCreate;
	 * when no value is stored the default "0" turns the music off.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		
		
        SharedPreferences settings = getSharedPreferences(USERDATA, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        String rs = gc.getRecordsString();
        editor.putString(USERDATA_RECORDS, rs);
        editor.putString(USERDATA_VOLUME, ""+gc.audioVolume);
        editor.commit();
        Log.w("Sava", rs);
		
	}
}
