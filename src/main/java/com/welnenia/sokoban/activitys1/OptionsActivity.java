/*
 * Options screen with one volume seek bar tied directly to the shared GameConfig. The stored
 * volume from 0.0 to 1.0 is shown as progress times 100 (0.5 becomes 50), and every change is
 * divided by 100 back into audioVolume. onStop saves only the score records; the volume stays in
 * GameConfig and is written when MenuActivity.onStop runs.
 */
package com.welnenia.sokoban.activitys1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.welnenia.sokoban.keep.GameConfig;

public class OptionsActivity extends Activity {
	
	private SeekBar sbv;
	private GameConfig gc = GameConfig.getInstance();
	
	public static String USERDATA = "userdata";
	public static String USERDATA_RECORDS = "records";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.options);
        sbv = (SeekBar) findViewById(R.id.SBVolume);
        sbv.setProgress((int)(gc.audioVolume*100));
        sbv.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// GameActivity reads the volume when it is created and before each applause sound,
				// so a game started after this change uses the new value.
				gc.audioVolume = (float) (progress/100.0);
				
			}
		});
    }
	@Override
	protected void onStop(){
		super.onStop();
		
        SharedPreferences settings = getSharedPreferences(USERDATA, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        String rs = gc.getRecordsString();
        editor.putString(USERDATA_RECORDS, rs);
        editor.commit();
        Log.w("Sava", rs);
	}
}
