/*
 * A SurfaceView that passes its surface, key and touch input to a GameControlerThread2 controller
 * thread. The view starts that thread when the surface is created and ends it when the surface is
 * destroyed. Key presses reach the controller one at a time, gated by keyLock.
 */
package com.welnenia.sokoban.viewer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welnenia.sokoban.keep.GameConfig;
import com.welnenia.sokoban.keep.GameControlerThread2;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private GameControlerThread2 gct;

	private GameConfig gc = GameConfig.getInstance();
	/**
	 * Set by onKeyDown and cleared by onKeyUp, so a held key's repeated downs reach the controller
	 * only once per press; the repeats return false.
	 */
	private boolean keyLock = false;
	
	// holder
	public SurfaceHolder holder = this.getHolder();

	// context
	public Context context;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Registering the callback routes the surface create, change and destroy events to this
		// view.
		holder.addCallback(this);
		this.context = context;

		// 处理线程
		gct = new GameControlerThread2(holder, context);

		// 拿到焦点
		setFocusable(true);
	}

	/**
	 * setting the mapcontrler
	 * 
	 * @param gct
	 */
	public void setControler(GameControlerThread2 gct) {
		this.gct = gct;
	}

	/**
	 * get mapcontorler ,mainly for save catch
	 */
	public GameControlerThread2 getControler() {
		return gct;
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if(!keyLock){
		keyLock = true;
		return gct.onKeyDown(keyCode, msg);
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Only presses and releases go to the controller; moves and other actions fall through to
		// the default SurfaceView handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_UP) {
			return gct.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		keyLock=false;
		return gct.onKeyUp(keyCode, msg);
	}

	public void setSurfaceSize(int width, int height) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		gct.surfaceChanged(holder, format, width, height);
		
		//test frame
		Rect frame = holder.getSurfaceFrame();
		Log.d("surface", frame.left + ", " + frame.top + ", " + frame.right + ", "
						+ frame.bottom);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A thread runs only once: a surface created again gets a new controller, which takes
		// up the level kept by surfaceDestroyed.
		if (gct.getState() != Thread.State.NEW)
			gct = new GameControlerThread2(holder, context);
		gct.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// gameStatus is static, so the check reads state shared by every controller instance.
		if (GameControlerThread2.gameStatus == GameControlerThread2.GAME_STATUS_PLAY) // 积极 游戏状态，才保存数据
			gct.saveCatch();

		 gct.disLoop();
		 boolean retry = true;
		 // An interrupt is swallowed and join is retried, so this method returns only after the
		 // controller thread has ended.
		 while (retry) {
			 try {
				 gct.join();
				 retry = false;
			 } catch (InterruptedException e) {
			 // we will try it again and again...
			 }
		 }
	}
}
