/*
 * Classifies a touch gesture by its first significant movement. Once the pointer moves beyond the
 * system touch slop from the down point, the larger axis and its sign fix the direction until the
 * next ACTION_DOWN. Callers pass every event to onTouchEvent and then read isDetectFinish and
 * getDetectDirection.
 */
package com.garbenor.waiqing.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchMoveOrientionDetector {
	
	public enum Direction{
		Up,Down,Left,Right,
	}

	private boolean mDetecteFinish = false;
	private float mTouchSlot;
	
	private Direction mDirection;
	
	private float mTouchDownX;
	private float mTouchDownY;
	
	public TouchMoveOrientionDetector(Context context){
		mTouchSlot = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public boolean onTouchEvent(MotionEvent event){
		int action = event.getAction();
		float y = event.getY();
		if(action == MotionEvent.ACTION_DOWN){
			mTouchDownY = event.getY();
			mTouchDownX = event.getX();
			// A new down resets the state, so each gesture is classified on its own.
			mDetecteFinish = false;
			mDirection = null;
			return true;
		}else{
			if(action == MotionEvent.ACTION_MOVE){
				if(!mDetecteFinish){
					float deltaY = y - mTouchDownY;
					float deltaX = event.getX() - mTouchDownX;
					
					float absDeltaY = Math.abs(deltaY);
					float absDeltaX = Math.abs(deltaX);
					if(absDeltaY > mTouchSlot || absDeltaX > mTouchSlot){
						mDetecteFinish = true;
						// Example with a slop of 8: down at (100,100) and move to (112,95) gives
						// absDeltaX 12 > 8 and 12 > 5, so the direction is Right. Ties between the
						// axes go to horizontal.
						if(absDeltaY > absDeltaX){
							if(deltaY > 0){
								mDirection = Direction.Down;
							}else{
								mDirection = Direction.Up;
							}
						}else{
							if(deltaX > 0){
								mDirection = Direction.Right;
							}else{
								mDirection = Direction.Left;
							}
						}
					}
					return true;
				}
				// Once a direction is fixed, further moves return false.
				return false;
			}else{
				// Up, cancel and any other action end detection; if the slop was never exceeded,
				// the direction stays null.
				mDetecteFinish = true;
				return false;
			}
		}
	}
	
	public boolean isDetectFinish(){
		return mDetecteFinish;
	}
	
	public Direction getDetectDirection(){
		return mDirection;
	}
}
