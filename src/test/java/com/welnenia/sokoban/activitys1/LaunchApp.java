package com.welnenia.sokoban.activitys1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): Robolectric runs the launcher activity Logo, and this follows it
 * into the main menu, printing what each screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws InterruptedException {
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		System.out.println("Logo: " + logo.getString(R.string.app_name) + ", logo image shown: "
				+ logo.findViewById(R.id.img2).isShown());
		Intent next;
		while ((next = shadowOf(logo).getNextStartedActivity()) == null) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Logo finished: " + logo.isFinishing() + ", opened " + next.getComponent().getShortClassName());
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
		for (int id : new int[] { R.id.BStartGame, R.id.BLoadGame, R.id.BCharts }) {
			Button button = menu.findViewById(id);
			System.out.println("Menu button: " + button.getText() + (button.isShown() ? " (shown)" : ""));
		}
	}
}
