/*
 * Steps through a list of drawables, advancing one frame every frameDiff calls to nextFrame and
 * looping at the end. setFrameList must run before nextFrame or setStartFrame, since it supplies
 * the list, its length and the first frame.
 */
package com.welnenia.sokoban.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class AnimObj {
	
	protected int frameDiffCount=0;
	protected int frameCount=0;
	protected int frames,frameDiff;
	
	protected Drawable currentFrame;
	protected ArrayList<Drawable> frameList;
	
	public AnimObj(int animDelay,int sysFrameDelay,ArrayList<Drawable> frameList){
		// With animDelay 200 and sysFrameDelay 50, frameDiff is 4. The first switch comes on the
		// fifth call, then on every fourth call.
		frameDiff=animDelay/sysFrameDelay;
	}
	
	public void setStartFrame(int start){
		// Only indexes 1 to size-1 are accepted. frameCount is left unchanged, so later switches
		// continue from the old count.
		if(start>0&&start<frameList.size())
			currentFrame=frameList.get(start);
	}
	
	public Drawable nextFrame(){		
		if(frameDiffCount==frameDiff){
			frameCount++;
			if(frameCount==frames)frameCount=0;
			currentFrame=frameList.get(frameCount);
			// 重新计数，等待下一次切换帧
			frameDiffCount=0;
		}
		frameDiffCount++;
		return currentFrame;
	}
	
	public ArrayList<Drawable> getFrameList(){
		return frameList;
	}

	public void setFrameList(ArrayList<Drawable> frameList) {
		this.frameList = frameList;
		frames=frameList.size();
		currentFrame=this.frameList.get(0);
	}
}
