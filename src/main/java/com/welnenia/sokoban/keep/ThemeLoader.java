/*
 * Fills a new Theme on each call with fixed drawable ids for the player and box frames and the
 * tile images.
 */
package com.welnenia.sokoban.keep;

import com.welnenia.sokoban.activitys1.R;

public class ThemeLoader {
	/**
	 * 返回一个包含resouce id的Theme对象，需要这个资源时，可以实时加载
	 */
	public static Theme loadTheme(int theme) {
		Theme t = new Theme();
		// Four rows of four frames each, in the row order b, f, l, r of the drawable names.
		// Callers index by row, then by frame.
		t.spiritFrames = new int[][] {
				{ R.drawable.b0, R.drawable.b1, R.drawable.b2, R.drawable.b3 },
				{ R.drawable.f0, R.drawable.f1, R.drawable.f2, R.drawable.f3 },
				{ R.drawable.l0, R.drawable.l1, R.drawable.l2, R.drawable.l3 },
				{ R.drawable.r0, R.drawable.r1, R.drawable.r2, R.drawable.r3 } };
		// Box frames follow the same four-by-four row order as the player frames.
		t.boxFrames = new int[][] {
				{ R.drawable.bb0, R.drawable.bb1, R.drawable.bb2,
						R.drawable.bb3 },
				{ R.drawable.bf0, R.drawable.bf1, R.drawable.bf2,
						R.drawable.bf3 },
				{ R.drawable.bl0, R.drawable.bl1, R.drawable.bl2,
						R.drawable.bl3 },
				{ R.drawable.br0, R.drawable.br1, R.drawable.br2,
						R.drawable.br3 } };
		t.backImg = R.drawable.background;
		t.wallImg = R.drawable.wall;
		t.floorImg = R.drawable.floor;
		t.aimUndoneImg = R.drawable.floor_hl;
		t.shiningWallImg = R.drawable.shining_wall;
		return t;
	}
}
