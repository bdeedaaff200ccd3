/*
 * Game-over screen. It shows the score from the shared GameConfig and changes the title when every
 * mission is finished. Submitting adds the typed name and the score to the records and returns to
 * MenuActivity. Pausing clears gdc and resets currentMission to 0 in GameConfig.
 */
package com.welnenia.sokoban.activitys1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnenia.sokoban.keep.GameConfig;

public class OverActivity extends Activity {

	private EditText et;
	private TextView tv;
	private TextView tit;
	private Button sub;
	private GameConfig	gc = GameConfig.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.game_over);
		tv = (TextView) findViewById(R.id.TVScore);
		tv.setText("Your Score is " + gc.score);
		if(gc.allMissionsFinished){
			tit = (TextView) findViewById(R.id.TVTitle);
			tit.setText("Congratulations !");
		}
		et = (EditText) findViewById(R.id.NameInput);
		
		sub = (Button) findViewById(R.id.BSubmit);
		sub.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Log.w("name", ""+et.getText().toString());
				Log.w("score", ""+gc.score);
				// Dashes and colons in the name become spaces, so the stored name contains neither
				// character.
				gc.addRecord(et.getText().toString().replace('-', ' ').replace(':', ' '), ""+gc.score);
				Intent intent = new Intent();
				intent.setClass(OverActivity.this, MenuActivity.class);
				startActivity(intent);
				
				// Finishing stops Back from returning to this screen after the score has been
				// recorded.
				OverActivity.this.finish();
			}
		});
		gc.gdc = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		gc.gdc = null;
		// Runs on every pause, including the one caused by submitting, so currentMission is back
		// at 0 before the menu appears.
		gc.currentMission = 0;
	}

}
