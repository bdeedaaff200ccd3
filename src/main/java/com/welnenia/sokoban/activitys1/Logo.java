/*
 * Splash screen that shows the logo layout while a worker thread sleeps for sleepTime milliseconds
 * (3000) and then sends MSG_OK. The handler receives it on the UI thread, clears running, opens
 * MenuActivity, interrupts the thread and finishes this screen.
 */
package com.welnenia.sokoban.activitys1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Logo extends Activity {

	Thread t;
	boolean running = true;
	int sleepTime = 3000;
	final int MSG_OK = 1;

	
	public Logo() {
		super();

	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);
        
        

        Runnable run = new Runnable() {
			public void run() {
			// Loops only while running is true; the handler sets it to false, so the thread exits
			// after its first message.
			while(running) {
					try {
						
						Thread.sleep(sleepTime);
						Message msg = new Message();
						msg.what = MSG_OK;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		};
		
		t = new Thread(run);
		t.start();
    	
    }



    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case MSG_OK:
				running = false;
				Intent intent = new Intent(Logo.this, MenuActivity.class);
				startActivity(intent);
				t.interrupt();
				Logo.this.finish();
				break;
			}
			super.handleMessage(msg);
		};
	};
}
