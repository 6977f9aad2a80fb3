/*
 * TabHost that changes tabs on horizontal swipes and slides views left or right as it switches. A
 * release far enough from the touch-down point moves to the next or previous tab, wrapping at
 * either end. setCurrentTab(int) picks the slide direction by comparing indices, while the boolean
 * overload follows the swipe.
 */
package com.talvirio.guard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.android.managementmaster.R;

public class SimpleTabHost extends TabHost {

	private Animation mAnimLeftIn;
	private Animation mAnimLeftOut;
	private Animation mAnimRightIn;
	private Animation mAnimRightOut;

	private float mLastMotionX;

	private static final int MIN_DELTA = 100;

	public SimpleTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);

		mAnimLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		mAnimLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		mAnimRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		mAnimRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		int delta;
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			// A positive delta means the finger moved left; e.g. down at 400 and up at 250 gives
			// 150, which is over MIN_DELTA, so the next tab is shown.
			delta = (int) (mLastMotionX - x);
			if (Math.abs(delta) > MIN_DELTA) {
				setCurrentTab(delta > 0);
			}
		}
		// Children still receive the event, but true is returned for every event whatever they do.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public void setCurrentTab(int index) {
		// mCurrentTab is below zero before any tab is chosen, so the first selection skips the
		// animation.
		if (mCurrentTab < 0) {
			super.setCurrentTab(index);
			return;
		}

		if (mCurrentTab != index && getCurrentView() != null) {
			if (index > mCurrentTab) {
				getCurrentView().startAnimation(mAnimLeftOut);
				super.setCurrentTab(index);
				getCurrentView().startAnimation(mAnimLeftIn);
			} else {
				getCurrentView().startAnimation(mAnimRightOut);
				super.setCurrentTab(index);
				getCurrentView().startAnimation(mAnimRightIn);
			}
		}
	}

	public void setCurrentTab(boolean left) {
		int index = getCurrentTab();
		int count = getTabWidget().getTabCount();
		
		if (left) {
			if (index == count - 1) {
				index = 0;
			} else {
				index++;
			}
			getCurrentView().startAnimation(mAnimLeftOut);
		} else {
			if (index == 0) {
				index = count - 1;
			} else {
				index--;
			}
			getCurrentView().startAnimation(mAnimRightOut);
		}
		
		// Calls super directly so a wrap from last to first keeps the swipe's direction rather
		// than the index comparison in the override.
		super.setCurrentTab(index);
		
		if (left) {
			getCurrentView().startAnimation(mAnimLeftIn);
		} else {
			getCurrentView().startAnimation(mAnimRightIn);
		}
	}
}
