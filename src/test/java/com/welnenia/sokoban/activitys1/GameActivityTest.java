/*
 * Drives GameActivity under Robolectric through key presses, cell taps, menu clicks and lifecycle
 * steps, then reads the result back through the controller's saved level, its box lookup and the
 * static game status. Before each test, resetStatics clears the shared GameConfig singleton fields
 * and the static flags. Each test opens one or more game screens through open or openInProgress,
 * and destroyGames tears down any that are still alive afterwards. The game thread moves pieces on
 * its own, so every input is followed by settle, which waits for the move to end and then idles
 * the main looper so that posted UI work runs before the assertions.
 */
package com.welnenia.sokoban.activitys1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.paypal.android.MEP.PayPalActivity;
import com.welnenia.sokoban.keep.GameConfig;
import com.welnenia.sokoban.keep.GameControlerThread2;
import com.welnenia.sokoban.keep.GameDataCatch;
import com.welnenia.sokoban.model.MovableObj;
import com.welnenia.sokoban.viewer.GameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays GameActivity as a player would. Level 0: the player starts at (3,3), boxes at (4,3) and
 * (6,3), aims at (5,3) and (6,4); the surface stand-in gives 48 px cells, 160 px below the top.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Ids handed to clickMenuItem; they have to match the ids GameActivity gives its options menu
	 * items, or the click selects nothing.
	 */
	private static final int MENU_PAUSE = 1, MENU_RESTART = 2, MENU_BACK = 3, MENU_DEBUG_INFO = 9;
	/**
	 * The singleton outlives each test, so any field a test writes here carries into the next test
	 * unless resetStatics sets it back.
	 */
	private final GameConfig gc = GameConfig.getInstance();
	/**
	 * Each controller that open builds is kept here so destroyGames can shut it down; a test may
	 * destroy one itself, which is why destroyGames checks isDestroyed first.
	 */
	private final List<ActivityController<GameActivity>> opened = new ArrayList<>();
	private GameActivity game;
	private GameView view;

	@Before
	public void resetStatics() {
		// Gives every MediaPlayer data source a 1000 ms duration and no preparation delay, so
		// ShadowMediaPlayer can prepare and play the game's music and success sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		gc.score = 0;
		gc.currentMission = 0;
		gc.allMissionsFinished = false;
		gc.audioVolume = 0f;
		// Without this, a level kept by an earlier test (as in
		// destroyedSurfaceKeepsLevelForNextGameScreen) could be restored by the next open instead
		// of a fresh level.
		gc.gdc = null;
		// Status and moving flag are static, so they survive between tests; a stale isMoving of
		// true would keep settle looping forever.
		GameControlerThread2.gameStatus = GameControlerThread2.GAME_STATUS_START;
		MovableObj.isMoving = false;
	}

	@After
	public void destroyGames() {
		for (ActivityController<GameActivity> controller : opened) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	private void open() {
		// setup runs create, start, resume and visible, which attaches the view to its window, so
		// the surface callbacks have run before open returns.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		opened.add(controller);
		game = controller.get();
		// Re-read on every open, so after a second open the helpers act on the newest screen.
		view = game.findViewById(R.id.GameView);
	}

	/**
	 * Builds a piece at map cell (x, y) with a 48 px cell and the same 32 x 32 bitmap for all four
	 * frame sets, which is enough for the game to draw it.
	 */
	private static MovableObj placed(int x, int y) {
		Bitmap[] frames = new Bitmap[4];
		Arrays.fill(frames, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
		MovableObj obj = new MovableObj(48, x, y);
		obj.setFrames(frames, frames, frames, frames);
		return obj;
	}

	/** Opens the game on a level in progress, as the game restores one that it kept. */
	private void openInProgress(int mission, long startTime, MovableObj spirit, MovableObj... boxes) {
		// The mission index picks the map that the kept pieces are laid on, so it must match the
		// positions passed in.
		gc.currentMission = mission;
		GameDataCatch level = new GameDataCatch();
		level.spirit = spirit;
		level.boxs.addAll(Arrays.asList(boxes));
		// Sets where the level clock starts. pauseHoldsClockAndDebugInfoToggles passes timeUp -
		// 180000 with timeUp 4000 ms ahead, so 176 s have already passed when the screen opens.
		level.startTime = startTime;
		gc.saveDataCatch(level);
		open();
	}

	/** Lets the game thread finish the current move and draw, then runs what it posted. */
	private static void settle() throws InterruptedException {
		do {
			// Polls every 40 ms until the current move has ended.
			Thread.sleep(40);
		} while (MovableObj.isMoving);
		// Waits 160 ms more so the thread can draw and post its UI work; idle then runs that work
		// (button visibility, started screens) on the main thread.
		Thread.sleep(160);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void key(int action, int keyCode) {
		// Sent through the activity's dispatch, as a real key would be, so the activity's own key
		// handling gets it.
		game.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	private void press(int keyCode) throws InterruptedException {
		key(KeyEvent.ACTION_DOWN, keyCode);
		key(KeyEvent.ACTION_UP, keyCode);
		settle();
	}

	private void hold(int keyCode) throws InterruptedException {
		key(KeyEvent.ACTION_DOWN, keyCode);
		// Held for 2000 ms so repeated movement walks several cells: in
		// playMovesPushesAndStopsAtWallsAndBoxes, holding up from (4,3) stops at (4,1), and
		// holding down from (5,2) reaches (5,7).
		Thread.sleep(2000);
		key(KeyEvent.ACTION_UP, keyCode);
		settle();
	}

	private void tapCell(int x, int y) throws InterruptedException {
		// Centre of the cell: (9,3) gives 9 * 48 + 24 = 456 across and 160 + 3 * 48 + 24 = 328
		// down.
		float px = x * 48 + 24, py = 160 + y * 48 + 24;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, px, py, 0));
		settle();
	}

	private void menu(int itemId) {
		// Fires the item's selection by id without opening the menu.
		shadowOf(game).clickMenuItem(itemId);
	}

	/** The level as the game saves it. */
	private GameDataCatch saved() {
		// saveCatch writes the live level into GameConfig first, so the getter returns the current
		// state, not what was stored at open.
		view.getControler().saveCatch();
		return gc.getDataCatch();
	}

	private void assertPlayer(int x, int y) {
		GameDataCatch state = saved();
		assertEquals("player x", x, state.spirit.mapX);
		assertEquals("player y", y, state.spirit.mapY);
	}

	private void assertBoxes(int[]... cells) {
		for (int[] cell : cells) {
			assertTrue("box at " + Arrays.toString(cell), view.getControler().isBoxThere(cell[0], cell[1]));
		}
	}

	private Intent onlyStarted(Class<? extends Activity> screen) {
		// Takes the first started screen and then asserts that no second one follows, which
		// catches a screen opened twice.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(game).getNextStartedActivity());
		return started;
	}

	@Test
	public void playMovesPushesAndStopsAtWallsAndBoxes() throws InterruptedException {
		open();
		// Right from (3,3) pushes the box at (4,3) onto (5,3).
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertPlayer(4, 3);
		assertBoxes(new int[] { 5, 3 }, new int[] { 6, 3 });
		// Each of these leaves the state unchanged: a second right is blocked because the box at
		// (5,3) has another box at (6,3) behind it, and neither tap moves the player, so steps
		// stays at 1.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		tapCell(4, 3);
		tapCell(9, 3);
		assertPlayer(4, 3);
		assertBoxes(new int[] { 5, 3 }, new int[] { 6, 3 });
		assertEquals("steps", 1, saved().steps);
		hold(KeyEvent.KEYCODE_DPAD_UP);
		assertPlayer(4, 1);
		// A tap moves only one cell toward the tapped cell: (8,1) takes the player from (4,1) to
		// (5,1), and (5,9) takes it from (5,1) to (5,2).
		tapCell(8, 1);
		assertPlayer(5, 1);
		tapCell(5, 9);
		assertPlayer(5, 2);
		// Holding down from (5,2) pushes the box from (5,3) down to (5,8), with the player ending
		// at (5,7).
		hold(KeyEvent.KEYCODE_DPAD_DOWN);
		assertPlayer(5, 7);
		assertBoxes(new int[] { 5, 8 });
		assertEquals(GameControlerThread2.GAME_STATUS_PLAY, GameControlerThread2.gameStatus);
	}

	@Test
	public void levelCompleteScoresAndNextLevelLoads() throws InterruptedException {
		// A nonzero volume makes the game play sound on this path.
		gc.audioVolume = 0.5f;
		open();
		// Right pushes the box onto the aim at (5,3); up, right, right walk to (6,2); down pushes
		// the box at (6,3) onto the aim at (6,4), which covers both aims.
		for (int keyCode : new int[] { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
				KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN }) {
			press(keyCode);
		}
		assertEquals(GameControlerThread2.GAME_STATUS_SUCC, GameControlerThread2.gameStatus);
		assertTrue("score " + gc.score, gc.score > 260 && gc.score <= 280);
		View next = game.findViewById(R.id.BNext);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.BRestart).getVisibility());

		// Next must load mission 1 and hide both end-of-level buttons again.
		next.performClick();
		settle();
		assertEquals(1, gc.currentMission);
		assertEquals(GameControlerThread2.GAME_STATUS_PLAY, GameControlerThread2.gameStatus);
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.BRestart).getVisibility());
		assertPlayer(4, 5);
	}

	@Test
	public void restartButtonAndMenuItemResetLevelStepsAndClock() throws InterruptedException {
		open();
		// Both restart paths run in one test, and each pass pushes a box first so the restart has
		// something to undo.
		for (Runnable restart : new Runnable[] { () -> game.findViewById(R.id.BRestart).performClick(),
				() -> menu(MENU_RESTART) }) {
			press(KeyEvent.KEYCODE_DPAD_RIGHT);
			// Taken before the restart so it bounds the new startTime from below.
			long beforeRestart = System.currentTimeMillis();
			restart.run();
			settle();
			GameDataCatch state = saved();
			assertEquals(3, state.spirit.mapX);
			assertEquals(0, state.steps);
			assertTrue(state.startTime >= beforeRestart);
			assertBoxes(new int[] { 4, 3 }, new int[] { 6, 3 });
		}
	}

	@Test
	public void backMenuItemUndoesUpToThreeSteps() throws InterruptedException {
		open();
		// Up goes to (3,2), down returns to (3,3), right pushes the box to (5,3), and up goes to
		// (4,2).
		for (int keyCode : new int[] { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP }) {
			press(keyCode);
		}
		assertPlayer(4, 2);
		// Each Back undoes one move in reverse order: up, then the push (the box returns to
		// (4,3)), then down.
		menu(MENU_BACK);
		assertPlayer(4, 3);
		assertBoxes(new int[] { 5, 3 });
		menu(MENU_BACK);
		assertPlayer(3, 3);
		assertBoxes(new int[] { 4, 3 });
		menu(MENU_BACK);
		assertPlayer(3, 2);
		// A fourth Back changes nothing, so only three moves can be undone.
		menu(MENU_BACK);
		assertPlayer(3, 2);
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(game).getInt("startedcount", 0));
	}

	@Test
	public void trialExpiresAtThirdBackAndUnpaidCheckoutKeepsItLocked() throws InterruptedException {
		// Seeding the count here, with no further setup, is enough for the second Back below to
		// show the dialog and lock the view.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("startedcount", 1).commit();
		open();
		menu(MENU_BACK);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		menu(MENU_BACK);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(view.isClickable());
		View checkout = null;
		// Polls for up to 3000 ms in 50 ms steps for the view with id 10001, idling the looper
		// each time so the posted UI work that adds it can run.
		for (int waited = 0; checkout == null && waited < 3000; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			checkout = game.findViewById(10001);
		}
		assertNotNull(checkout);

		checkout.performClick();
		Intent payment = onlyStarted(PayPalActivity.class);
		assertNotNull(payment.getSerializableExtra("com.paypal.android.PAYPAL_PAYMENT"));
		// The checkout screen answers RESULT_CANCELED; feeding that result back must leave the
		// view locked.
		PayPalActivity checkoutScreen = Robolectric.buildActivity(PayPalActivity.class, payment).setup().get();
		assertTrue(checkoutScreen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(checkoutScreen).getResultCode());
		shadowOf(game).receiveResult(payment, shadowOf(checkoutScreen).getResultCode(), null);
		assertFalse(view.isClickable());
		// A RESULT_OK on request code 1 is what unlocks the view.
		game.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertTrue(view.isClickable());
	}

	@Test
	public void pauseHoldsClockAndDebugInfoToggles() throws InterruptedException {
		// The level starts 180 s before timeUp, so its time runs out 4 s from now, while the game
		// is paused.
		long timeUp = System.currentTimeMillis() + 4000;
		openInProgress(0, timeUp - 180000, placed(3, 3), placed(4, 3), placed(6, 3));
		settle();
		menu(MENU_PAUSE);
		assertEquals(GameControlerThread2.GAME_STATUS_PAUSE, GameControlerThread2.gameStatus);
		// Sleeps until 500 ms past timeUp while paused; the game is still playable after
		// unpausing, so time spent paused is not counted against the level.
		Thread.sleep(timeUp + 500 - System.currentTimeMillis());
		settle();
		menu(MENU_PAUSE);
		settle();
		assertEquals(GameControlerThread2.GAME_STATUS_PLAY, GameControlerThread2.gameStatus);
		// DPAD_CENTER toggles pause just as the menu item does.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameControlerThread2.GAME_STATUS_PAUSE, GameControlerThread2.gameStatus);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(GameControlerThread2.GAME_STATUS_PLAY, GameControlerThread2.gameStatus);

		menu(MENU_DEBUG_INFO);
		assertTrue(view.getControler().showDebugInfo);
		settle();
		menu(MENU_DEBUG_INFO);
		assertFalse(view.getControler().showDebugInfo);
	}

	@Test
	public void timeUpOpensOneGameOverScreen() throws InterruptedException {
		// A level started 181 s ago has already run out of time; two settles give the thread time
		// to notice and post the game-over screen, and onlyStarted checks that it opens only once.
		openInProgress(0, System.currentTimeMillis() - 181000, placed(3, 3), placed(4, 3), placed(6, 3));
		settle();
		settle();
		onlyStarted(OverActivity.class);
		assertTrue(game.isFinishing());
		assertFalse(gc.allMissionsFinished);
	}

	@Test
	public void finishingLastLevelOpensCongratulations() throws InterruptedException {
		// Mission 10, with the pieces placed so that a single push to the right completes the
		// level.
		openInProgress(10, 0, placed(6, 8), placed(8, 1), placed(8, 3), placed(3, 4), placed(7, 8));
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		Intent over = onlyStarted(OverActivity.class);
		assertTrue(gc.allMissionsFinished);
		OverActivity screen = Robolectric.buildActivity(OverActivity.class, over).setup().get();
		// allMissionsFinished makes OverActivity show this title.
		assertEquals("Congratulations !", ((TextView) screen.findViewById(R.id.TVTitle)).getText().toString());
	}

	@Test
	public void destroyedSurfaceKeepsLevelForNextGameScreen() throws InterruptedException {
		open();
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		GameControlerThread2 first = view.getControler();
		// Destroying the screen must end its controller thread and leave the level in gc.gdc, from
		// which the next open restores the player, the boxes and the step count.
		opened.get(0).pause().stop().destroy();
		assertFalse(first.isAlive());
		assertNotNull(gc.gdc);
		open();
		assertPlayer(4, 3);
		assertBoxes(new int[] { 5, 3 }, new int[] { 6, 3 });
		assertEquals("steps", 1, saved().steps);
	}

	@Test
	public void leavingAndComingBackKeepsLevelMusicAndButtons() throws InterruptedException {
		gc.audioVolume = 0.5f;
		open();
		// Read from a private field so the player's state can be checked through
		// ShadowMediaPlayer.
		MediaPlayer music = ReflectionHelpers.getField(game, "mp");
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		ActivityController<GameActivity> controller = opened.get(0).pause();
		assertFalse(music.isPlaying());
		// The surface callbacks are called by hand around the lifecycle steps, as the surface is
		// destroyed and recreated while the screen is away.
		view.surfaceDestroyed(view.holder);
		controller.stop().restart().start().resume();
		view.surfaceCreated(view.holder);
		view.surfaceChanged(view.holder, PixelFormat.RGBA_8888, 480, 800);
		assertTrue(music.isPlaying());
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertPlayer(4, 2);
		assertEquals("steps", 2, saved().steps);
		game.findViewById(R.id.BRestart).performClick();
		settle();
		assertEquals("steps", 0, saved().steps);
		controller.pause().stop().destroy();
		// Destroying the screen releases both media players, which leaves them in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(game, "sucAudio")).getState());
	}
}
