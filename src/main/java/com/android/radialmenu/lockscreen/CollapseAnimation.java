/*
 * Squashes a view into a thin horizontal line that first widens and then shrinks to nothing over
 * 500 ms, and keeps the final state afterwards. Both pivots are set to the view's center in
 * initialize.
 */
package com.android.radialmenu.lockscreen;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CollapseAnimation extends Animation {
	private int pivotY;
	private int pivotX;
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.setDuration(500);
		this.setFillAfter(true);

		pivotX = width / 2;
		pivotY = height / 2;
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		
		// Up to 0.8, the width grows to 1.5 (1 + 0.625 * 0.8) while the height falls to 0.01.
		// After that, the width drops linearly from 1.5 at 0.8 to 0 at 1.0 (7.5 * 0.2 = 1.5) and
		// the height stays at 0.01, so the two phases meet without a jump.
		if (interpolatedTime < 0.8) {
			matrix.preScale(1 + 0.625f * interpolatedTime, 1 - interpolatedTime / 0.8f + 0.01f, pivotX, pivotY);
		} else {
			matrix.preScale(7.5f * (1 - interpolatedTime), 0.01f, pivotX, pivotY);
		}
	}
}
