/*
 * Builds a closed ring-segment path, lying between an inner and an outer radius around a center
 * point. Angles are in degrees, as Path.arcTo expects. The constructor stores the geometry and
 * builds the path right away.
 */
package com.android.radialmenu.menu;

import android.graphics.Path;
import android.graphics.RectF;

public class ArcPath extends Path {
	private float startAngle;
	private float sweepAngle;

	private int innerRadius;
	private int outerRadius;
	private int centerX;
	private int centerY;
	
	/**
	 * Only one 360 is subtracted, so a start angle of 400 becomes 40 but 800 becomes 440.
	 */
	protected ArcPath(int centerX, int centerY, int innerRadius, int outerRadius,
			float startAngle, float sweepAngle) {
		// Renormalize angles if they exceed 360
		if (startAngle >= 360)
			startAngle = startAngle - 360;

		// Values for attr's
		this.centerX = centerX;
		this.centerY = centerY;
		this.innerRadius = innerRadius;
		this.outerRadius = outerRadius;
		this.startAngle = startAngle;
		this.sweepAngle = sweepAngle;
		buildArc();
	}


	protected void buildArc()
	{
		RectF inner = new RectF();
		RectF outer = new RectF();
		
		// Create the two boundary arcs
		inner.set(centerX - innerRadius, // The inner boundary
				centerY - innerRadius,
				centerX + innerRadius,
				centerY + innerRadius);

		outer.set(centerX - outerRadius,  // The outer boundary
				centerY - outerRadius,
				centerX + outerRadius,
				centerY + outerRadius);

		// Create the actual path
		this.reset();
		// The outer arc is trimmed by 1 degree at each end, and the inner arc runs backwards from
		// start + sweep - 2 with a sweep of -sweep + 5. For start 0 and sweep 90, the outer arc
		// covers 1 to 89 and the inner arc goes from 88 back to 3. arcTo draws a line from the
		// outer end to the inner start, and close joins the inner end back to the outer start.
		this.arcTo(outer, startAngle + 1, sweepAngle - 2);
		this.arcTo(inner, startAngle + sweepAngle - 2, -sweepAngle + 5);
		this.close();
	}	
}
