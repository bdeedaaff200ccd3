/*
 * Resource ids for one look: animation frames and tile images.
 */
package com.welnenia.sokoban.keep;

public class Theme {
	public int[][] spiritFrames;
	public int[][] boxFrames;
	public int[][][] aminiObjFrames;
	public int backImg, wallImg, floorImg, aimUndoneImg, shiningWallImg;
}
