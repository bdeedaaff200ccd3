package com.welnenia.sokoban.keep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every level fits the game loop's rules: a 10 x 10 map closed in by walls (movableCheck reads two
 * cells ahead), as many boxes as aims, everything on floor, not done at the start, and a fresh
 * Mission at each call, since the game writes the aims' done flags.
 */
public class MissionLoaderTest {
	@Test
	public void elevenLevelsFitTheGameRules() {
		for (int m = 0; m <= 10; m++) {
			Mission miss = MissionLoader.loadMission(m);
			int[][] map = miss.staticMap;
			assertEquals(10, map.length);
			for (int y = 0; y < 10; y++) {
				assertEquals(10, map[y].length);
				for (int x = 0; x < 10; x++) {
					if (x == 0 || y == 0 || x == 9 || y == 9) {
						assertTrue("level " + m + " edge " + x + "," + y, map[y][x] != 2);
					}
				}
			}
			assertEquals(2, map[miss.spiritPos[1]][miss.spiritPos[0]]);
			assertEquals(miss.aimPos.length, miss.boxPos.length);
			int boxesOnAims = 0;
			for (int[] aim : miss.aimPos) {
				assertEquals(2, map[aim[1]][aim[0]]);
				assertEquals(0, aim[2]);
				for (int[] box : miss.boxPos) {
					assertEquals(2, map[box[1]][box[0]]);
					if (box[0] == aim[0] && box[1] == aim[1])
						boxesOnAims++;
				}
			}
			assertTrue("level " + m + " starts done", boxesOnAims < miss.aimPos.length);
			assertNotSame(miss.aimPos, MissionLoader.loadMission(m).aimPos);
		}
	}
}
