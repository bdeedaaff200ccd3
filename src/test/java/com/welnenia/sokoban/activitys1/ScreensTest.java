/*
 * Checks the screens around the game: how long the splash takes, how the menu loads and saves
 * records and volume in USERDATA preferences, button placement by orientation, the volume seek
 * bar, score ordering, and record entry on game over. Records are stored as one string of
 * name:score entries, each ending in "-", which GameConfig.initRecords parses into its map; the
 * tests reload that string from preferences to see what a screen saved. resetConfig sets the
 * shared GameConfig fields back before each test.
 */
package com.welnenia.sokoban.activitys1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnenia.sokoban.keep.GameConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final GameConfig gc = GameConfig.getInstance();

	@Before
	public void resetConfig() {
		gc.records = null;
		gc.audioVolume = 0f;
		gc.score = 0;
		gc.currentMission = 0;
		gc.allMissionsFinished = false;
	}

	private static String startedClass(Activity activity) {
		// Consumes the next started screen, so a later call sees the one after it.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static SharedPreferences userdata() {
		// Mode 0 is MODE_PRIVATE; this is the same file the menu reads and writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MenuActivity.USERDATA, 0);
	}

	@Test
	public void splashOpensMenuAfterThreeSecondsAndCloses() throws InterruptedException {
		long before = System.currentTimeMillis();
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		// Polls for up to 8000 ms; peek does not consume the started intent, so startedClass can
		// still read it.
		while (shadowOf(logo).peekNextStartedActivity() == null && System.currentTimeMillis() - before < 8000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(System.currentTimeMillis() - before >= 3000);
		assertEquals(MenuActivity.class.getName(), startedClass(logo));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void menuReadsSavedDataOpensScreensAndSavesOnStop() {
		// Two records and a volume stored as text; the menu must parse both when it is created.
		userdata().edit().putString(MenuActivity.USERDATA_RECORDS, "ann:120-bob:95-")
				.putString(MenuActivity.USERDATA_VOLUME, "0.4").commit();
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = controller.get();
		assertEquals("120", gc.getRecordsMap().get("ann"));
		assertEquals(0.4f, gc.audioVolume, 0.001f);

		int[] buttons = { R.id.BStartGame, R.id.BLoadGame, R.id.BCharts };
		Class<?>[] screens = { GameActivity.class, OptionsActivity.class, ScoresList.class };
		// Each button must start the screen at the same index: Start Game opens GameActivity, Load
		// Game opens OptionsActivity and Charts opens ScoresList.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), startedClass(menu));
		}

		gc.addRecord("cy", "300");
		gc.audioVolume = 0.7f;
		// Stopping the menu writes the records and volume back; parsing them again gives three
		// entries, ann, bob and cy.
		controller.pause().stop();
		gc.initRecords(userdata().getString(MenuActivity.USERDATA_RECORDS, ""));
		assertEquals(3, gc.getRecordsMap().size());
		assertEquals("300", gc.getRecordsMap().get("cy"));
		assertEquals("0.7", userdata().getString(MenuActivity.USERDATA_VOLUME, ""));
	}

	@Test
	public void menuStacksButtonsInPortraitAndRowsThemInLandscape() {
		for (String orientation : new String[] { "port", "land" }) {
			// The leading "+" adds the qualifier to the current ones instead of replacing them.
			RuntimeEnvironment.setQualifiers("+" + orientation);
			MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
			AbsoluteLayout.LayoutParams start = (AbsoluteLayout.LayoutParams) menu.findViewById(R.id.BStartGame).getLayoutParams();
			AbsoluteLayout.LayoutParams scores = (AbsoluteLayout.LayoutParams) menu.findViewById(R.id.BCharts).getLayoutParams();
			if (orientation.equals("port")) {
				// Portrait keeps the same column with Charts 140 px lower; landscape keeps the
				// same row with Charts 300 px to the right.
				assertEquals(start.x, scores.x);
				assertEquals(start.y + 140, scores.y);
			} else {
				assertEquals(start.y, scores.y);
				assertEquals(start.x + 300, scores.x);
			}
		}
	}

	@Test
	public void optionsSeekBarShowsAndSetsVolume() {
		gc.audioVolume = 0.3f;
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		SeekBar bar = options.findViewById(R.id.SBVolume);
		// Progress is volume times 100: 0.3 shows as 30, and setting 75 stores 0.75.
		assertEquals(30, bar.getProgress());
		bar.setProgress(75);
		assertEquals(0.75f, gc.audioVolume, 0.001f);
	}

	@SuppressWarnings("unchecked")
	private static String row(ListAdapter adapter, int position, String key) {
		// Each list item is a map from column key to the text shown.
		return ((Map<String, String>) adapter.getItem(position)).get(key);
	}

	@Test
	public void scoresListHighestFirstOrOneEmptyRow() {
		// With no records, the list still shows one row, named "empty".
		gc.initRecords("");
		ListAdapter empty = Robolectric.buildActivity(ScoresList.class).setup().get().getListAdapter();
		assertEquals(1, empty.getCount());
		assertEquals("empty", row(empty, 0, "name"));

		// Ordered by numeric score, highest first: bob 300, cy 120, ann 95; as plain text, "95"
		// would sort before "300".
		gc.initRecords("ann:95-bob:300-cy:120-");
		ListAdapter list = Robolectric.buildActivity(ScoresList.class).setup().get().getListAdapter();
		assertEquals(3, list.getCount());
		assertEquals("bob", row(list, 0, "name"));
		assertEquals("cy", row(list, 1, "name"));
		assertEquals("95", row(list, 2, "score"));
	}

	@Test
	public void gameOverShowsScoreAndSubmitStoresRecord() {
		gc.score = 250;
		gc.initRecords("");
		OverActivity over = Robolectric.buildActivity(OverActivity.class).setup().get();
		assertEquals("Your Score is 250", ((TextView) over.findViewById(R.id.TVScore)).getText().toString());
		((EditText) over.findViewById(R.id.NameInput)).setText("dee-ann:x");
		((Button) over.findViewById(R.id.BSubmit)).performClick();
		assertTrue(over.isFinishing());
		Intent menu = shadowOf(over).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		// Stopping this menu is what writes the records to preferences; the name comes back as
		// "dee ann x", so '-' and ':' in the input are replaced by spaces before storing.
		Robolectric.buildActivity(MenuActivity.class, menu).setup().pause().stop();
		gc.initRecords(userdata().getString(MenuActivity.USERDATA_RECORDS, ""));
		assertEquals("250", gc.getRecordsMap().get("dee ann x"));
	}
}
