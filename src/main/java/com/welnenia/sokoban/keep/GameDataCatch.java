/*
 * Snapshot of a running game: player, boxes, step count and start time.
 */
package com.welnenia.sokoban.keep;

import com.welnenia.sokoban.model.MovableObj;

import java.util.ArrayList;

public class GameDataCatch {
	public MovableObj spirit;
	public ArrayList<MovableObj> boxs = new ArrayList<MovableObj>();
	public int steps;
	public long startTime;
}
