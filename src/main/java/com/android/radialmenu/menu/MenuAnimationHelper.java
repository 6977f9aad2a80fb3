package com.android.radialmenu.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Builds the in and out animations and the popup used by the radial menu, plus hit tests for its
 * slices.
 */
public class MenuAnimationHelper {
	// Animations
    private ScaleAnimation scaleAnim;
    private RotateAnimation rotateAnim;
    private TranslateAnimation translateAnim;
    /**
     * Stays 0 in this class, so animateIn and animateOut run with zero duration unless a subclass
     * changes it; use animateInDuration for a visible length.
     */
    private long duration = 0;

	protected void animateIn(View v, int pivotX, int pivotY, int toX, int toY)
	{
		rotateAnim = new RotateAnimation(0, 360, pivotX, pivotY);
		scaleAnim = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
		scaleAnim.setInterpolator(new DecelerateInterpolator());
		// Starts offset by (toX-pivotX, toY-pivotY) and ends at the view's own position, e.g. toX
		// 300 with pivotX 100 starts 200 px to the right.
		translateAnim = new TranslateAnimation(toX-pivotX, 0, toY-pivotY, 0);

		// true shares one interpolator across the set, which replaces the DecelerateInterpolator
		// set on scaleAnim.
		AnimationSet s = new AnimationSet(true);
		s.addAnimation(rotateAnim);
		s.addAnimation(scaleAnim);
		s.addAnimation(translateAnim);
		s.setDuration(duration);
		
		v.startAnimation(s);
	}
	
	protected void animateInDuration(View v, int pivotX, int pivotY, int toX, int toY,long lduration)
	{
		rotateAnim = new RotateAnimation(0, 360, pivotX, pivotY);
		scaleAnim = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
		scaleAnim.setInterpolator(new DecelerateInterpolator());
		translateAnim = new TranslateAnimation(toX-pivotX, 0, toY-pivotY, 0);
		
		AnimationSet s = new AnimationSet(true);
		s.addAnimation(rotateAnim);
		s.addAnimation(scaleAnim);
		s.addAnimation(translateAnim);
		s.setDuration(lduration);
		
		v.startAnimation(s);
	}
	
	protected void animateOut(View v, int pivotX, int pivotY, int toX, int toY)
	{
		rotateAnim = new RotateAnimation(360, 0, pivotX, pivotY);
		scaleAnim = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);
		scaleAnim.setInterpolator(new AccelerateInterpolator());
		// Mirror of animateIn: ends offset toward (toX, toY) while shrinking to zero.
		translateAnim = new TranslateAnimation(0, toX-pivotX, 0, toY-pivotY);
		
		AnimationSet s = new AnimationSet(true);
		s.addAnimation(rotateAnim);
		s.addAnimation(scaleAnim);
		s.addAnimation(translateAnim);
		s.setDuration(duration);
		
		v.startAnimation(s);
	}
	
	protected PopupWindow createPopup(final Context context) 
	{
		PopupWindow popupWindow = new PopupWindow(context);
															
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and back presses dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every dismiss sends the LOGO_OPEN broadcast, limited to this app's package by
				// setPackage.
				Intent mIntent = new Intent();

				/* 发送广播 */
				mIntent.setAction("com.android.radialmenu.LOGO_OPEN");
				mIntent.setPackage(context.getPackageName());
				context.sendBroadcast(mIntent);

			}
		});

		
		return popupWindow;
	}
	
	/**
	 * @param cx
	 *            X coord of center of view hit space
	 * @param cy
	 *            Y coord of center of view hit space
	 * @param cx2
	 *            X coord of center of possible hit point
	 * @param cy2
	 *            Y coord of center of possible hit point
	 * @param radius
	 *            The radius of the hit space
	 * @return true if the coordinates are within the radius.
	 */
	protected boolean isWithinRadius(double cx, double cy, double cx2, double cy2,
			double radius) {
		double xdist = cx2 - cx;
		double ydist = cy2 - cy;
		// Strict comparison, so a point exactly on the circle counts as outside.
		return ((xdist * xdist) + (ydist * ydist)) < (radius * radius);
	}

	/**
	 * Determine if a point lies inside the pie slice area
	 * 
	 * @param x
	 *            The x coordinate of the point to check
	 * @param y
	 *            The y coordinate of the point to check
	 * @param a
	 *            X coord of the center of the pie slice
	 * @param b
	 *            Y coord of the center of the pie slice
	 * @param r1
	 *            The inner radius of the pie slice
	 * @param r2
	 *            The outer radius of the pie slice
	 * @param a1
	 *            The angle where the pie slice starts (in radians)
	 * @param b1
	 *            The sweep of the pie slice (in radians)
	 * @return True if (x,y) lies within the pie slice, False otherwise
	 */
	protected boolean isTouchInSector(double x, double y, float a, float b, int r1, int r2,
			double a1, double b1) {
		// Squared distance from the center, compared with the squared radii
		double rSquared = (x - a) * (x - a) + (y - b) * (y - b);
		// atan2 gives -PI..PI; negative angles are moved into 0..2PI to match a1.
		double theta = Math.atan2(y - b, x - a);
		if (theta < 0.0)
			theta = theta + Math.PI * 2;
		// Only one 2PI is removed, so a1 must be below 4PI.
		if (a1 >= Math.PI * 2)
			a1 = a1 - Math.PI * 2;
			
		// The second test catches slices that wrap past 2PI, e.g. a1 = 5.5 with b1 = 1.5 accepts
		// theta = 0.2 because 0.2 + 2PI lies in 5.5..7.0.
		if ((((theta >= a1) && (theta <= (a1 + b1))) || ((theta + Math.PI * 2) >= a1
				&& (theta + Math.PI * 2) <= (a1 + b1)))
				&& (((rSquared < r2 * r2) && (rSquared > r1 * r1)))) {
			return true;
		} else {
			return false;
		}
	}
}
