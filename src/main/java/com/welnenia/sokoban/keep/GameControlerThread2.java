/*
 * Runs a Sokoban-style game on its own thread, redrawing a 10 by 10 cell board on a SurfaceHolder
 * about every FRAME_DELAY ms. Touch and D-pad events are passed in from outside; movableCheck
 * validates each step and starts pushing any box in the way, and the step is recorded in a
 * three-slot undo history. The loop notices when a move has just finished, checks whether every
 * aim cell holds a box, and reports success, time-up and back-button changes to the activity
 * through a Handler. Input callers and the loop thread share gameStatus, keepMoving and the static
 * MovableObj.isMoving flag, and loadMisson must have filled the bitmaps and objects before
 * anything is drawn, which the constructor ensures.
 */
package com.welnenia.sokoban.keep;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welnenia.sokoban.activitys1.GameActivity;
import com.welnenia.sokoban.activitys1.R;
import com.welnenia.sokoban.model.MovableObj;

import java.util.ArrayList;
import java.util.Iterator;

public class GameControlerThread2 extends Thread {

	/**
	 * Values of gameStatus; input moves the spirit only in PLAY, and run() turns TIMEUP and SUCC
	 * into handler messages.
	 */
	public static final int GAME_STATUS_START = 0;
	public static final int GAME_STATUS_PLAY = 1;
	public static final int GAME_STATUS_PAUSE = 2;
	public static final int GAME_STATUS_OVER = 3;
	public static final int GAME_STATUS_SUCC = 4;
	public static final int GAME_STATUS_TIMEUP = 8;
	public static final int GAME_STATUS_EXIT = 9;
	/**
	 * Sleep after each loop pass, so at most about 25 passes per second.
	 */
	public static final long FRAME_DELAY = 40;

	/**
	 * Static, so one value is shared by every instance; it is written both by the loop thread and
	 * by the input and control methods.
	 */
	public static int gameStatus = GAME_STATUS_START;

	/**
	 * Forwards loop events to the activity; a Handler built with no looper argument delivers
	 * messages on the thread that constructed it, here the one building the controller.
	 */
	class GameEventHandler extends Handler {
		public static final int SUCCESS = 0;
		public static final int TIME_UP = 1;
		public static final int LOADING = 2;
		public static final int DISLOAD = 3;
		public static final int DISBACK = 4;
		public static final int ENABACK = 5;

		private GameActivity ga;

		public GameEventHandler(GameActivity gac) {
			ga = gac;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				ga.showNextLevelButton();
				ga.showRestartButton();
				ga.playSuccessAudio();
				break;
			// Also sent after the last mission is finished, so the activity ends the game the same
			// way.
			case TIME_UP:
				ga.gameOver();
				break;
			case LOADING:
				ga.showLoading("Loading","preparing game");
				break;
			// Sent after restart and next level to drop the loading view and hide the end-of-level
			// buttons.
			case DISLOAD:
				ga.disLoading();
				ga.invisibleButtons();
				break;
			case DISBACK:
				ga.disableBack();
				break;
			case ENABACK:
				ga.enableBack();
				break;
			default:
				break;
			}
		}
	}

	private SurfaceHolder surfaceHolder;
	private Theme theme;
	private Mission miss;
	private Paint linePaint, textPaint, bigTextPaint, aimPaint, aimPaint2, tipPaint;
	private GameConfig gc = GameConfig.getInstance();
	private Bitmap backgroundImage, wallImg, floorImg, shiningWallImg;
	private Bitmap aimUndoneImg;
	private ArrayList<MovableObj> boxs = new ArrayList<MovableObj>();
	/**
	 * Pixel side of one board cell, one tenth of the shorter surface side so all 10 cells fit.
	 */
	private int blockUnit = 32;
	private long startTime;
	private Context context;
	private MovableObj spirit;
	private String debugInfo = "";
	/**
	 * timeLimit is 180 seconds; costTime is whole seconds elapsed; moveDire is the direction
	 * repeated while input is held.
	 */
	private int moveDire, costTime, timeLimit = 3 * 60, stepsCounter = 0;
	public boolean showDebugInfo = false;
	private GameEventHandler geh;
	private Bitmap blackGround;
	private MediaPlayer aim_in;
	/**
	 * keepMoving is true while a direction key or touch is held; running keeps the loop in run()
	 * going.
	 */
	private boolean keepMoving = false, running = true;
	private boolean loading = true;
	/**
	 * Set when a push heads onto an aim cell; while set, walls are drawn with the shining image
	 * until motion stops.
	 */
	private boolean boxIntoAimPos = false;
	// History of the last 3 steps
	private final int HISTORY_SIZE = 3;
	/**
	 * Indexed [slot][0 for the spirit, i + 1 for box i][x or y] in map cells; memoSteps counts how
	 * many slots hold a real step.
	 */
	private int[][][] hisStack;
	private int memoSteps = 0;

	/**
	 * Text positions, replaced by surfaceChanged to fit the board's placement.
	 */
	private int backTip_x = 10;
	private int backTip_y = 410;
	private int time_x = 190;
	private int time_y = 410;
	private int title_x = 6;
	private int title_y = 30;
	
	/**
	 * Pixel offset of the board's top-left corner on the surface.
	 */
	private int marginLeft = 0, marginTop = 50;
	// For shining aim poses
	private int aimAlph = 0;

	/**
	 * Cell size comes from the current frame and is recomputed by surfaceChanged. For example, a
	 * 480x800 frame gives 480 / 10 = 48 px cells. The context must be a GameActivity, since it is
	 * cast for the handler.
	 */
	public GameControlerThread2(SurfaceHolder sh, Context context) {
		surfaceHolder = sh;
		this.context = context;
		Rect r = surfaceHolder.getSurfaceFrame();
		int min_width = r.right > r.bottom ? r.bottom : r.right;
		blockUnit = (min_width) / 10;
		loadMisson(gc.currentMission);

		// The LED asset font is used by textPaint and tipPaint.
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"LED_Font.ttf");

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setARGB(255, 0, 255, 0);

		textPaint = new Paint();
		textPaint.setTextSize(24);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTypeface(typeFace);

		bigTextPaint = new Paint();
		bigTextPaint.setTextSize(30);
		bigTextPaint.setAntiAlias(true);
		bigTextPaint.setARGB(255, 255, 198, 0);

		tipPaint = new Paint();
		tipPaint.setTextSize(24);
		tipPaint.setAntiAlias(true);
		tipPaint.setARGB(255, 138, 138, 138);
		tipPaint.setTypeface(typeFace);

		aimPaint = new Paint();
		aimPaint.setARGB(255, 255, 0, 0);
		aimPaint.setStyle(Paint.Style.STROKE);

		aimPaint2 = new Paint();
		aimPaint2.setTextSize(16);
		aimPaint2.setAntiAlias(true);
		aimPaint2.setARGB(255, 204, 255, 0);

		geh = new GameEventHandler((GameActivity) context);
		gameStatus = GAME_STATUS_PLAY;

		// Played by movableCheck when a box is pushed onto an aim, and released when run() exits.
		aim_in = MediaPlayer.create(context, R.raw.aim_in);
		aim_in.setVolume(gc.audioVolume, gc.audioVolume);
		aim_in.setLooping(false);
	}

	/**
	 * Portrait example, 480x800: blockUnit 48, marginTop (800 - 480) / 2 = 160, title one cell
	 * above the board and tips at 160 + 528 = 688. Landscape 800x480: marginLeft (800 - 480) * 2 /
	 * 3 = 213, with texts four cells to the left at x = 21.
	 */
	public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
		int minLenth = Math.min(w, h);
		blockUnit = minLenth / 10;
		Log.d("min width", "" + minLenth);
		// doDraw uses the objects' x and y directly as pixel offsets, so they must move with the
		// same cell size.
		spirit.setUnitWidth(blockUnit);
		for (MovableObj box : boxs) {
			box.setUnitWidth(blockUnit);
		}

		if (h > w) {
			marginLeft = 0;
			marginTop = (h - 10 * blockUnit) / 2;
			
			title_x = marginLeft + blockUnit;
			title_y = marginTop - blockUnit;
			
			backTip_x = marginLeft + blockUnit;
			backTip_y = marginTop + blockUnit*11;
			time_x = marginLeft + blockUnit*6;
			time_y = marginTop + blockUnit*11;
		} else {
			marginLeft = (w - 10 * blockUnit) * 2 / 3;
			marginTop = 0;
			
			title_x = marginLeft - blockUnit*4;
			title_y = marginTop + blockUnit*2;
			
			backTip_x = marginLeft - blockUnit*4;
			backTip_y = marginTop + blockUnit*4;
			time_x = marginLeft - blockUnit*4;
			time_y = marginTop + blockUnit*6;
		}
	}

	/**
	 * The loop stops after its current pass, and the thread then releases the sound player.
	 */
	public void disLoop() {
		running = false;
	}

	@Override
	public void run() {
		Canvas c;
		boolean runningbefore = false;
		// Marks aims already covered, for example after a restored catch, so they are drawn as
		// done from the first frame.
		checkComplete();
		while (running) {
			// Completion is checked only on the pass after a move ends (isMoving true last pass,
			// false now), so a finished level is scored once, not every frame.
			if (runningbefore && MovableObj.isMoving == false) {
				if (checkComplete()) {
					gameStatus = GAME_STATUS_SUCC;
					geh.sendEmptyMessage(GameEventHandler.SUCCESS);
					// calculateMark uses the costTime from the last drawn frame.
					gc.score += calculateMark();
				}
			}
			runningbefore = MovableObj.isMoving;

			c = null;
			try {
				c = surfaceHolder.lockCanvas();
				// Skipped while loadMisson is swapping bitmaps and objects.
				if (!loading)
					doDraw(c);
				// doDraw sets TIMEUP; switching to OVER here means the message is sent only once.
				if (gameStatus == GAME_STATUS_TIMEUP) {
					gameStatus = GAME_STATUS_OVER;
					geh.sendEmptyMessage(GameEventHandler.TIME_UP);
				} else if (gameStatus == GAME_STATUS_SUCC) {
					// For currentMission below 10 the report is drawn on every pass while the
					// status stays SUCC. From 10 upward, finishing marks all missions done and
					// ends the game.
					if (gc.currentMission < 10) {
						successReport(c);
					} else {
						gc.allMissionsFinished = true;
						gameStatus = GAME_STATUS_OVER;
						geh.sendEmptyMessage(GameEventHandler.TIME_UP);
					}
				}
			} finally {
				// Only a canvas that was actually locked is posted.
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
			// While a key or touch is held, another step in the same direction starts each time
			// the previous cell move ends, counted and kept for undo like the first.
			if (keepMoving && !MovableObj.isMoving && movableCheck(moveDire)) {
				updataHisStack();
				spirit.moving2NextCell(moveDire);
				stepsCounter++;
			}
			try {
				// An interrupt is only logged; the loop continues until running is false.
				Thread.sleep(FRAME_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		aim_in.release();
	}

	/**
	 * Stretches the dim overlay over the whole surface and writes time, steps and score from x =
	 * (width - 200) / 2. For example, a width of 480 gives x = 140; in portrait the rows sit 100
	 * px above, 40 px above and 20 px below the vertical center.
	 */
	private void successReport(Canvas c) {
		Rect srcR = new Rect();
		Rect dstR = new Rect();

		srcR.top = 0;
		srcR.left = 0;
		srcR.right = blackGround.getWidth();
		srcR.bottom = blackGround.getHeight();

		dstR.top = 0;
		dstR.left = 0;
		dstR.right = surfaceHolder.getSurfaceFrame().right;
		dstR.bottom = surfaceHolder.getSurfaceFrame().bottom;
		c.drawBitmap(blackGround, srcR, dstR, null);
		if (dstR.bottom > dstR.right) {
			c.drawText("Total time - " + Tools.formatTime(costTime),
					(dstR.right - 200) / 2, dstR.bottom / 2 - 100, textPaint);
			c.drawText("Steps - " + stepsCounter, (dstR.right - 200) / 2, dstR.bottom / 2 - 40,
					textPaint);
			c.drawText("Score - " + calculateMark(), (dstR.right - 200) / 2, dstR.bottom / 2 + 20,
					textPaint);
		} else {

			c.drawText("Total time - " + Tools.formatTime(costTime),
					(dstR.right - 200) / 2, dstR.bottom / 2 - 50, textPaint);
			c.drawText("Steps - " + stepsCounter, (dstR.right - 200) / 2, dstR.bottom / 2 - 10,
					textPaint);
			c.drawText("Score - " + calculateMark(), (dstR.right - 200) / 2, dstR.bottom / 2 + 30,
					textPaint);
		}
	}

	/**
	 * Synchronized with loadMisson, so a level swap never happens halfway through a frame. Drawing
	 * order is background, tiles, aims, spirit, boxes, then overlay and texts, so boxes cover the
	 * spirit. Every tile and sprite uses the top-left 32x32 of its bitmap, scaled to one cell.
	 */
	private synchronized void doDraw(Canvas c) {

		// Shining walls last only as long as the push that caused them.
		if (boxIntoAimPos == true && MovableObj.isMoving == false) {
			boxIntoAimPos = false;
		}
		Rect srcR = new Rect();
		Rect dstR = new Rect();

		srcR.top = 0;
		srcR.left = 0;
		srcR.right = backgroundImage.getWidth();
		srcR.bottom = backgroundImage.getHeight();

		dstR.top = 0;
		dstR.left = 0;
		dstR.right = surfaceHolder.getSurfaceFrame().right;
		dstR.bottom = surfaceHolder.getSurfaceFrame().bottom;
		c.drawBitmap(backgroundImage, srcR, dstR, null);

		srcR.top = 0;
		srcR.left = 0;
		srcR.bottom = 32;
		srcR.right = 32;

		// i is the column and j the row; staticMap is indexed [row][column]. Cells that are
		// neither 1 nor 2 get no tile, so the background shows through.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				dstR.left = blockUnit * i + marginLeft;
				dstR.top = blockUnit * j + marginTop;
				dstR.right = dstR.left + blockUnit;
				dstR.bottom = dstR.top + blockUnit;
				// 1 = wall, 2 = floor
				if (miss.staticMap[j][i] == 1) {
					if (boxIntoAimPos == false)
						c.drawBitmap(wallImg, srcR, dstR, null);
					else
						c.drawBitmap(shiningWallImg, srcR, dstR, null);
				} else if (miss.staticMap[j][i] == 2) {
					c.drawBitmap(floorImg, srcR, dstR, null);
				}
			}
		}

		int aLength = miss.aimPos.length;

		int[][] aims = miss.aimPos;
		// Alpha steps 51, 102, 153, 204, 255, then wraps to 0, a six-frame cycle of about 240 ms
		// at 40 ms per frame.
		aimAlph += 51;
		if (aimAlph > 255) {
			aimAlph = 0;
		}

		aimPaint.setAlpha(aimAlph);
		for (int i = 0; i < aLength; i++) {
			dstR.left = aims[i][0] * blockUnit + marginLeft;
			dstR.top = aims[i][1] * blockUnit + marginTop;
			dstR.right = dstR.left + blockUnit;
			dstR.bottom = dstR.top + blockUnit;
			// The third slot is set by checkComplete: 0 means no box covers this aim, and covered
			// aims are drawn as a rectangle in aimPaint2.
			if (aims[i][2] == 0) {

				c.drawBitmap(aimUndoneImg, srcR, dstR, null);

			} else {

				int apx = aims[i][0] * blockUnit + marginLeft;
				int apy = aims[i][1] * blockUnit + marginTop;
				c.drawRect(apx, apy, apx + blockUnit, apy + blockUnit,
						aimPaint2);
			}
		}
		dstR.left = spirit.x + marginLeft;
		dstR.top = spirit.y + marginTop;
		dstR.right = dstR.left + blockUnit;
		dstR.bottom = dstR.top + blockUnit;
		c.drawBitmap(spirit.nextFrame(), srcR, dstR, null);
		for (MovableObj box : boxs) {
			dstR.left = box.x + marginLeft;
			dstR.top = box.y + marginTop;
			dstR.right = dstR.left + blockUnit;
			dstR.bottom = dstR.top + blockUnit;
			c.drawBitmap(box.nextFrame(), srcR, dstR, null);
		}
		// The pause overlay and its text use fixed pixel positions, not the board margins.
		if (gameStatus == GAME_STATUS_PAUSE) {
			c.drawBitmap(blackGround, 0, 0, null);
			c.drawText("Pause", 122, 200, bigTextPaint);
		} else if (gameStatus == GAME_STATUS_PLAY) {
			// A startTime of 0 means the clock has not started. The first PLAY frame starts it, so
			// loading is not counted. Fresh loads and restart set it back to 0.
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
				c.drawText("Time " + Tools.formatTime(timeLimit), time_x,
						time_y, tipPaint);
			} else {
				costTime = costSeconds();
				// For example, with timeLimit 180 and costTime 180 the status becomes TIMEUP, and
				// run() then reports it.
				if (timeLimit <= costTime) {
					gameStatus = GAME_STATUS_TIMEUP;
				}
				c.drawText("Time " + Tools.formatTime(timeLimit - costTime),
						time_x, time_y, tipPaint);
				c.drawText("BackSteps " + memoSteps, backTip_x, backTip_y, tipPaint);
				c.drawText("Level " + (gc.currentMission + 1), title_x, title_y, tipPaint);
			}
		}
		if (showDebugInfo) {
			drawTestLine(c);
		}
	}

	private int costSeconds() {
		// Truncates to whole seconds; 2500 ms elapsed gives 2.
		return (int) ((System.currentTimeMillis() - startTime) / 1000);
	}

	private int calculateMark() {
		// Remaining seconds plus 100; for example, 180 - 65 + 100 = 215.
		return (timeLimit - costTime) + 100;
	}

	/**
	 * Called by the constructor and by play. It rebuilds or restores the level, empties the undo
	 * history and returns the game to PLAY.
	 */
	public synchronized void loadMisson(int m) {
		// While loading is true, run() skips doDraw, and a draw already under way holds the lock
		// of this method, so the bitmaps and objects can be swapped.
		loading = true;
		miss = MissionLoader.loadMission(m);
		theme = ThemeLoader.loadTheme(miss.theme);
		Resources res = context.getResources();
		backgroundImage = BitmapFactory.decodeResource(res, R.drawable.background);
		blackGround = BitmapFactory.decodeResource(res, R.drawable.alphablack);
		wallImg = BitmapFactory.decodeResource(res, theme.wallImg);
		floorImg = BitmapFactory.decodeResource(res, theme.floorImg);
		aimUndoneImg = BitmapFactory.decodeResource(res, theme.aimUndoneImg);
		shiningWallImg = BitmapFactory.decodeResource(res, theme.shiningWallImg);
		GameDataCatch gdc = gc.getDataCatch();
		Log.w("Is new ?", (gdc == null) + "");
		// With no saved data catch the level is built fresh. Otherwise the spirit, boxes, start
		// time and steps are restored from the catch.
		if (gdc == null) {
			// Each frames array comes from one row of theme.spiritFrames, four frames for each of
			// four directions.
			spirit = new MovableObj(blockUnit, miss.spiritPos[0],
					miss.spiritPos[1]);
			spirit.setFrames(new Bitmap[] {
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[0][0]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[0][1]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[0][2]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[0][3]) }, new Bitmap[] {
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[1][0]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[1][1]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[1][2]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[1][3]) }, new Bitmap[] {
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[2][0]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[2][1]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[2][2]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[2][3]) }, new Bitmap[] {
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[3][0]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[3][1]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[3][2]),
					BitmapFactory.decodeResource(res,
							theme.spiritFrames[3][3]) });
			// Cleared first so that reloading does not add a second set of boxes.
			boxs.clear();
			int len = miss.boxPos.length;
			for (int i = 0; i < len; i++) {
				MovableObj box = new MovableObj(blockUnit, miss.boxPos[i][0],
						miss.boxPos[i][1]);
				box.setFrames(new Bitmap[] {
						BitmapFactory.decodeResource(res,
								theme.boxFrames[0][0]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[0][1]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[0][2]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[0][3]) }, new Bitmap[] {
						BitmapFactory.decodeResource(res,
								theme.boxFrames[1][0]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[1][1]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[1][2]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[1][3]) }, new Bitmap[] {
						BitmapFactory.decodeResource(res,
								theme.boxFrames[2][0]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[2][1]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[2][2]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[2][3]) }, new Bitmap[] {
						BitmapFactory.decodeResource(res,
								theme.boxFrames[3][0]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[3][1]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[3][2]),
						BitmapFactory.decodeResource(res,
								theme.boxFrames[3][3]) });
				boxs.add(box);
			}
			startTime = 0;
			stepsCounter = 0;
		} else {
			Log.w("catch", "Load catch");
			spirit = gdc.spirit;
			// The catch's list itself becomes the live list, so later moves change the objects
			// held by the catch.
			boxs = gdc.boxs;
			startTime = gdc.startTime;
			stepsCounter = gdc.steps;
		}

		// One row per box plus one for the spirit. Slot 0 gets the start cell, but with memoSteps
		// at 0 it counts as empty.
		hisStack = new int[HISTORY_SIZE][boxs.size() + 1][2];
		hisStack[0][0][0] = spirit.mapX;
		hisStack[0][0][1] = spirit.mapY;
		memoSteps = 0;
		
		keepMoving = false;
		running = true;
		loading = false;
		gameStatus = GAME_STATUS_PLAY;
	}

	/**
	 * Stores references to the live objects and the clock start, not copies; nothing is saved
	 * while the status is TIMEUP.
	 */
	public void saveCatch() {
		if (gameStatus != GAME_STATUS_TIMEUP) {
			Log.w("catch", "saved");
			GameDataCatch gdc = new GameDataCatch();
			gdc.boxs = boxs;
			gdc.spirit = spirit;
			gdc.startTime = startTime;
			gdc.steps = stepsCounter;
			gc.saveDataCatch(gdc);
		}
	}

	private void drawTestLine(Canvas c) {
		Rect r = surfaceHolder.getSurfaceFrame();
		int len = r.right;
		// Eleven lines per axis bound the ten cells; each line is as long as the surface width.
		for (int i = 0; i < 11; i++) {
			c.drawLine(marginLeft + 0, blockUnit * i + marginTop, len + marginLeft, 
					blockUnit * i + marginTop, linePaint);
		}
		for (int i = 0; i < 11; i++) {
			c.drawLine(blockUnit * i + marginLeft, marginTop + 0, blockUnit * i + marginLeft,
					 len + marginTop, linePaint);
		}

		// Shows the cell and map value last written by movableCheck.
		c.drawText(debugInfo, marginLeft+10, marginTop+400, textPaint);
	}

	/**
	 * From PLAY it pauses; any other status switches to PLAY. On resume, startTime is moved
	 * forward by the paused time: with costTime 40, startTime becomes now - 40000, so the clock
	 * continues from 40. One frame is drawn at once from the caller's thread.
	 */
	public void pause() {
		if (gameStatus == GAME_STATUS_PLAY) {
			gameStatus = GAME_STATUS_PAUSE;
			Log.w("On pose", "" + startTime);
		} else {
			gameStatus = GAME_STATUS_PLAY;
			startTime = System.currentTimeMillis() - costTime * 1000;
			Log.w("Off pose", "" + startTime);
		}
		Canvas c = null;
		try {
			c = surfaceHolder.lockCanvas();
			doDraw(c);
		} finally {
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	public void restart() {
		spirit.reset();
		int len = boxs.size();
		for (int i = 0; i < len; i++) {
			boxs.get(i).reset();
		}

		len = miss.aimPos.length;
		for (int i = 0; i < len; i++) {
			miss.aimPos[i][2] = 0;
		}
		memoSteps = 0;
		stepsCounter = 0;
		keepMoving = false;
		running = true;
		gameStatus = GAME_STATUS_PLAY;
		startTime = 0;
		geh.sendEmptyMessage(GameEventHandler.DISLOAD);
	}

	public void nextLevel() {
		gc.currentMission++;
		play(gc.currentMission);
		gameStatus = GAME_STATUS_PLAY;
		geh.sendEmptyMessage(GameEventHandler.DISLOAD);
	}

	public void play(int m) {
		loadMisson(m);
		gameStatus = GAME_STATUS_PLAY;
	}

	/**
	 * A touch in the spirit's row or column steps one cell toward it. Holding the touch keeps
	 * repeating through run() until ACTION_UP; a MOVE event first clears the repeat and is then
	 * handled like a new touch.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			keepMoving = false;
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			keepMoving = false;
		}

		if (gameStatus == GAME_STATUS_PLAY && MovableObj.isMoving == false) {
			float rx = event.getX();
			float ry = event.getY();
			int spX = spirit.mapX;
			int spY = spirit.mapY;
			// Converts a pixel to a cell. For example, with marginLeft = 0 and 48 px cells, x =
			// 100 gives floor(2.08) = 2.
			int mX = (int) Math.floor((double) (event.getX() - marginLeft )
					/ spirit.getUnitWidth());
			// The same unit width is used for both axes, so cells are square.
			int mY = (int) Math.floor((double) (event.getY() - marginTop)
					/ spirit.getUnitWidth());
			Log.d("movement", "spirit:" + spX + "," + spY + "  Mouse:" + mX
					+ "," + mY + "; " + rx + "," + ry);
			boolean moved = false;
			// Only targets in the spirit's row or column count; any other cell returns false.
			if (mX == spX) {
				if (mY > spY && movableCheck(MovableObj.MOVE_DIRE_DOWN)) {
					spirit.moving2NextCell(MovableObj.MOVE_DIRE_DOWN);
					moveDire = MovableObj.MOVE_DIRE_DOWN;
					moved = true;
				} else if (mY < spY && movableCheck(MovableObj.MOVE_DIRE_UP)) {
					spirit.moving2NextCell(MovableObj.MOVE_DIRE_UP);
					moveDire = MovableObj.MOVE_DIRE_UP;
					moved = true;
				}

			} else if (mY == spY) {
				if (mX > spX && movableCheck(MovableObj.MOVE_DIRE_RIGHT)) {
					spirit.moving2NextCell(MovableObj.MOVE_DIRE_RIGHT);
					moveDire = MovableObj.MOVE_DIRE_RIGHT;
					moved = true;
				} else if (mX < spX && movableCheck(MovableObj.MOVE_DIRE_LEFT)) {
					spirit.moving2NextCell(MovableObj.MOVE_DIRE_LEFT);
					moveDire = MovableObj.MOVE_DIRE_LEFT;
					moved = true;
				}
			} else {
				return false;
			}
			// A tap that moved nothing is neither counted nor kept for undo.
			if (!moved)
				return true;
			updataHisStack();
			keepMoving = true;
			stepsCounter++;
			// Once the history holds exactly one step, ENABACK shows the back button.
			if (memoSteps == 1) {
				// at this time, an event must be sent to make the button
				// visible.
				geh.sendEmptyMessage(GameEventHandler.ENABACK);
			}
		}

		return true;
	}

	/**
	 * D-pad center toggles pause in any state. The return value tells whether a move started.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean moved = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			pause();
			return true;
		}
		if (gameStatus == GAME_STATUS_PLAY && MovableObj.isMoving == false) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP
					&& movableCheck(MovableObj.MOVE_DIRE_UP)) {
				spirit.moving2NextCell(MovableObj.MOVE_DIRE_UP);
				moved = true;
				moveDire = MovableObj.MOVE_DIRE_UP;
				updataHisStack();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					&& movableCheck(MovableObj.MOVE_DIRE_DOWN)) {
				spirit.moving2NextCell(MovableObj.MOVE_DIRE_DOWN);
				moved = true;
				moveDire = MovableObj.MOVE_DIRE_DOWN;
				updataHisStack();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					&& movableCheck(MovableObj.MOVE_DIRE_LEFT)) {
				spirit.moving2NextCell(MovableObj.MOVE_DIRE_LEFT);
				moved = true;
				moveDire = MovableObj.MOVE_DIRE_LEFT;
				updataHisStack();
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					&& movableCheck(MovableObj.MOVE_DIRE_RIGHT)) {
				spirit.moving2NextCell(MovableObj.MOVE_DIRE_RIGHT);
				moved = true;
				moveDire = MovableObj.MOVE_DIRE_RIGHT;
				updataHisStack();
			}
			if (moved) {
				keepMoving = true;
				stepsCounter++;
				if (memoSteps == 1) {
					// at this time, an event must be sent to make the button
					// visible.
					geh.sendEmptyMessage(GameEventHandler.ENABACK);
				}
			}
		}
		return moved;
	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Releasing any direction key stops the held-key repetition.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			keepMoving = false;
			return true;
		}
		return false;
	}

	/**
	 * Sets each aim's third slot to 1 when some box sits on it and to 0 otherwise. It returns true
	 * only when every aim is covered, which also holds when there are no aims.
	 */
	private boolean checkComplete() {
		int sum = 0;
		int len = miss.aimPos.length;
		for (int i = 0; i < len; i++) {
			if (posCheck(miss.aimPos[i], len)) {
				sum++;
				miss.aimPos[i][2] = 1; // update the condition
			} else {
				miss.aimPos[i][2] = 0;
			}
		}

		return sum == len;
	}

	/**
	 * Compares the aim with the boxes at indices 0 to aimsLen - 1, so boxs must hold at least
	 * aimsLen entries.
	 */
	private boolean posCheck(int[] aim, int aimsLen) {
		for (int j = 0; j < aimsLen; j++) {
			if (aim[0] == boxs.get(j).mapX && aim[1] == boxs.get(j).mapY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Not a pure check: when a box is in the way and can be pushed, this starts moving it before
	 * returning true, and the caller then moves the spirit.
	 */
	private boolean movableCheck(int dire) {
		int sx = spirit.mapX;
		int sy = spirit.mapY;
		int dx = 0, dy = 0;
		if (sy != 0 && dire == MovableObj.MOVE_DIRE_UP) {
			dy = -1;
		} else if (sy < 9 && dire == MovableObj.MOVE_DIRE_DOWN) {
			dy = 1;
		} else if (sx != 0 && dire == MovableObj.MOVE_DIRE_LEFT) {
			dx = -1;
		} else if (sx < 9 && dire == MovableObj.MOVE_DIRE_RIGHT) {
			dx = 1;
		}

		// Only read by drawTestLine when debug info is shown.
		debugInfo = "sx=" + sx + " sy=" + sy + "physicalMap=" + miss.staticMap[sy][sx];
		if (miss.staticMap[sy + dy][sx + dx] == 1) {
			return false;
		}

		MovableObj box;
		Iterator<MovableObj> itr = boxs.iterator();
		while (itr.hasNext()) {
			box = itr.next();
			// For example, with the spirit at (3,4) moving right and a box at (4,4), the push is
			// refused if (5,4) is a wall or holds another box.
			if (box.mapX == sx + dx && box.mapY == sy + dy) {
				if (miss.staticMap[sy + 2 * dy][sx + 2 * dx] == 1)
					return false;
				if (isBoxThere(sx + 2 * dx, sy + 2 * dy))
					return false;

				box.moving2NextCell(dire);
				// if mario pushes the boxs into aims pose. the sound will be
				// played.
				int newX = box.mapX;
				// The cell one step from the box's mapX and mapY in dire is compared with every
				// aim; any match plays the sound and starts the shining walls.
				int newY = box.mapY;
				switch (dire) {
				case MovableObj.MOVE_DIRE_UP:
					newY = newY - 1;
					break;

				case MovableObj.MOVE_DIRE_DOWN:
					newY = newY + 1;
					break;

				case MovableObj.MOVE_DIRE_LEFT:
					newX = newX - 1;
					break;

				case MovableObj.MOVE_DIRE_RIGHT:
					newX = newX + 1;
					break;

				default:
					break;
				}
				int len = miss.aimPos.length;
				for (int i = 0; i < len; i++) {
					if (miss.aimPos[i][0] == newX && miss.aimPos[i][1] == newY) {
						aim_in.start();
						boxIntoAimPos = true;
					}
				}
				// Only the first box found in the target cell is handled.
				break;
			}
		}

		return true;
	}

	public boolean isBoxThere(int mapX, int mapY) {
		for (MovableObj box : boxs) {
			if (box.mapX == mapX && box.mapY == mapY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Restores the newest slot and drops it; for example, with memoSteps 3, slot 2 is applied and
	 * memoSteps becomes 2. Aim flags are always recomputed afterward, even when there was nothing
	 * to undo.
	 */
	public void backward() {

		Log.w("steps 1", "spirit: " + hisStack[0][0][0] + "/"
				+ hisStack[0][0][1]);
		Log.w("steps 2", "spirit: " + hisStack[1][0][0] + "/"
				+ hisStack[1][0][1]);
		Log.w("steps 3", "spirit: " + hisStack[2][0][0] + "/"
				+ hisStack[2][0][1]);
		if (memoSteps > 0) {
			memoSteps--;
			int hx = hisStack[memoSteps][0][0];
			int hy = hisStack[memoSteps][0][1];
			spirit.setPos(hx, hy);
			int size = boxs.size();
			for (int i = 0; i < size; i++) {
				hx = hisStack[memoSteps][i + 1][0];
				hy = hisStack[memoSteps][i + 1][1];
				boxs.get(i).setPos(hx, hy);
			}
		}
		checkComplete();
	}

	/**
	 * Skipped when the spirit is still on the cell saved in the last slot, so repeated calls do
	 * not store the same step twice. Below three slots it appends. When full, slots 1 and 2 shift
	 * down to 0 and 1, the new state goes into slot 2, and the oldest step is lost.
	 */
	public void updataHisStack() {
		if (memoSteps - 1 >= 0
				&& hisStack[memoSteps - 1][0][0] == spirit.mapX
				&& hisStack[memoSteps - 1][0][1] == spirit.mapY) {
			return;
		}
		if (memoSteps < HISTORY_SIZE) {
			hisStack[memoSteps][0][0] = spirit.mapX;
			hisStack[memoSteps][0][1] = spirit.mapY;
			int size = boxs.size();
			for (int i = 0; i < size; i++) {
				hisStack[memoSteps][i + 1][0] = boxs.get(i).mapX;
				hisStack[memoSteps][i + 1][1] = boxs.get(i).mapY;
			}
			memoSteps++;
		} else {
			Log.w("steps 1", "spirit: " + hisStack[0][0][0] + "/"
					+ hisStack[0][0][1]);
			Log.w("steps 2", "spirit: " + hisStack[1][0][0] + "/"
					+ hisStack[1][0][1]);
			Log.w("steps 3", "spirit: " + hisStack[2][0][0] + "/"
					+ hisStack[2][0][1]);
			int size = boxs.size();
			int HIS_LEN = HISTORY_SIZE - 1;
			for (int i = 0; i < HIS_LEN; i++) {
				hisStack[i][0][0] = hisStack[i + 1][0][0];
				hisStack[i][0][1] = hisStack[i + 1][0][1];
				for (int j = 0; j < size; j++) {
					hisStack[i][j + 1][0] = hisStack[i + 1][j + 1][0];
					hisStack[i][j + 1][1] = hisStack[i + 1][j + 1][1];
				}
			}
			hisStack[HIS_LEN][0][0] = spirit.mapX;
			hisStack[HIS_LEN][0][1] = spirit.mapY;
			for (int i = 0; i < size; i++) {
				hisStack[HIS_LEN][i + 1][0] = boxs.get(i).mapX;
				hisStack[HIS_LEN][i + 1][1] = boxs.get(i).mapY;
			}
		}
	}
}
