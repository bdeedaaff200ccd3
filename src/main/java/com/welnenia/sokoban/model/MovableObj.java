/*
 * Moves a player or box across a grid one cell at a time, in pixel steps, while choosing walking
 * frames. mapX/mapY hold the cell and x/y the pixels, which equal cell times unitWidth when the
 * object is idle. moving2NextCell only records a direction. Each later nextFrame call advances the
 * frame and shifts the position by speed until the cell is reached, then updates the cell and
 * clears the moving state. isMoving is static, so every instance shares it.
 */
package com.welnenia.sokoban.model;

import android.graphics.Bitmap;

/**
 * 
 * 表示推箱子游戏中运动的物体 其中人物和箱子的动画由调用方初始化，并且更新当前帧 这个类只负责坐标的变换，不负责坐标的转换
 * 
 * 
 */
public class MovableObj {
	/**
	 * 当前所在的象素坐标
	 */
	public int x, y;
	/**
	 * 自定义坐标
	 */
	public int mapX, mapY;
	/**
	 * 原始坐标的自定义坐标
	 */
	public int initX, initY;
	/**
	 * 象素运动速度
	 */
	public int speed;
	/**
	 * 运动状态，没有更新之前为空闲状态
	 */
	public static boolean isMoving = false;
	/**
	 * 0 为静止，1-4 方向
	 */
	public int movingDire = 0;
	/**
	 * 一次移动剩余未移动的距离
	 */
	private int distance = 0;
	private Bitmap[] framesLeft;
	private Bitmap[] framesUp;
	private Bitmap[] framesRight;
	private Bitmap[] framesDown;
	private int frameCount = 0;
	/**
	 * Direction codes stored in movingDire. A value of 0 means idle.
	 */
	public static final int MOVE_DIRE_LEFT = 4;
	public static final int MOVE_DIRE_UP = 1;
	public static final int MOVE_DIRE_RIGHT = 2;
	public static final int MOVE_DIRE_DOWN = 3;
	private Bitmap currentFrame;
	private int unitWidth;

	public final int LEFT = 0;
	public final int RIGHT = 1;
	public final int UP = 2;
	public final int DOWN = 3;

	/**
	 * 初始化该物体成一个推箱子的角色，或者箱子，同时会确定初始位置
	 */
	public MovableObj(int unitWidth, int initX, int initY) {
		this.unitWidth = unitWidth;
		// The object moves a quarter cell per frame: unitWidth 48 gives a speed of 12.
		speed = unitWidth / 4;
		this.initX = initX;
		this.initY = initY;
		reset();
	}

	public void reset() {
		this.mapX = initX;
		this.mapY = initY;
		x = mapX*unitWidth;
		y = mapY*unitWidth;
	}

	public void setPos(int x, int y) {
		this.mapX = x;
		this.mapY = y;
		this.x = mapX*unitWidth;
		this.y = mapY*unitWidth;
	}

	/**
	 * The arguments come in the order up, down, left, right. The object starts by showing the
	 * first up frame.
	 */
	public void setFrames(Bitmap[] up, Bitmap[] down, Bitmap[] left, Bitmap[] right) {
		framesLeft = left;
		framesRight = right;
		framesUp = up;
		framesDown = down;
		currentFrame = framesUp[0];
	}
	
	/**
	 * 该人物向某个方向移动一个单位距离
	 */
	public void moving2NextCell(int direction){
		movingDire = direction;
		isMoving = true;
	}

	public Bitmap nextFrame() {
		if (movingDire == 0)
			return currentFrame;
		frameCount++;
		// frameCount advances before use, so a move starts on frame 1. Each array needs at least
		// four entries, since indexes run from 0 to 3.
		if (frameCount == 4)
			frameCount = 0;
		if (movingDire == MOVE_DIRE_UP) {
			currentFrame = framesUp[frameCount];
		} else if (movingDire == MOVE_DIRE_DOWN) {
			currentFrame = framesDown[frameCount];
		} else if (movingDire == MOVE_DIRE_LEFT) {
			currentFrame = framesLeft[frameCount];
		} else if (movingDire == MOVE_DIRE_RIGHT) {
			currentFrame = framesRight[frameCount];
		}
		updataPos();
		return currentFrame;
	}

	private void updataPos() {
		if (movingDire == MOVE_DIRE_UP) {
			// A zero distance means a new move, so a full cell is loaded. With unitWidth 48 and
			// speed 12, the steps leave 36, 24 and 12, and the fourth call covers the last 12 and
			// finishes.
			if (distance == 0) {
				distance = unitWidth;
			}
			if (distance > speed) {
				y -= speed;
				distance -= speed;
			} else {
				// The last step moves only what remains, so the object lands exactly on the cell
				// even when unitWidth is not a multiple of four.
				y -= distance;
				distance = 0;
				movingDire = 0;
				isMoving = false;
				mapY--;
			}

		} else if (movingDire == MOVE_DIRE_DOWN) {
			if (distance == 0) {
				distance = unitWidth;
			}
			if (distance > speed) {
				y += speed;
				distance -= speed;
			} else {
				y += distance;
				distance = 0;
				movingDire = 0;
				isMoving = false;
				mapY++;
			}

		} else if (movingDire == MOVE_DIRE_LEFT) {
			if (distance == 0) {
				distance = unitWidth;
			}
			if (distance > speed) {
				x -= speed;
				distance -= speed;
			} else {
				x -= distance;
				distance = 0;
				movingDire = 0;
				isMoving = false;
				mapX--;
			}

		} else if (movingDire == MOVE_DIRE_RIGHT) {
			if (distance == 0) {
				distance = unitWidth;
			}
			if (distance > speed) {
				x += speed;
				distance -= speed;
			} else {
				x += distance;
				distance = 0;
				movingDire = 0;
				isMoving = false;
				mapX++;
			}

		}
	}

	public int getUnitWidth() {
		return unitWidth;
	}

	public void setUnitWidth(int unitWidth) { 
		// The pixel position is recomputed from the cell, so resizing keeps the object on its
		// current cell.
		this.unitWidth = unitWidth;
		speed=this.unitWidth/4;
		x=mapX*unitWidth;
		y=mapY*unitWidth;
	}


}
