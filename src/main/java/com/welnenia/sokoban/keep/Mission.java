/*
 * Level layout data: map grid, box, player and target positions, theme.
 */
package com.welnenia.sokoban.keep;

public class Mission {
	public int[][] staticMap;
	public int[][] boxPos;
	/**
	 * 人最初的位置
	 */
	public int[] spiritPos;
	public int[][] aimPos;
	public int theme;
	public int backImageId;
}
