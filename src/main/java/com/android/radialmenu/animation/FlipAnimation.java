/*
 * Rotates a view about its vertical axis between two angles while moving it along the depth axis,
 * which gives a flip effect. The Camera is created in initialize, so initialize must run before
 * applyTransformation; the Animation framework calls them in that order. Each frame builds a fresh
 * 3D matrix from the camera and then shifts it so the rotation pivots on the given center point.
 */
package com.android.radialmenu.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
 {
    
    private final float centerX, centerY;
    private final float fromDegrees, toDegrees;
    /**
     * Distance along the camera's z axis. When reverse is false the view starts at this depth and
     * ends at zero; when reverse is true it starts at zero and ends at this depth.
     */
    private final float depth;
    private Camera camera;
    private final boolean reverse;

    /**
     * Creates a new flip animation that rotates around the Y axis.
     */
    public FlipAnimation(final float fromDegrees, final float toDegrees,
            final float centerX, final float centerY, final float depth, final boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;

    }

    @Override
    public void initialize(final int width, final int height, final int parentWidth,
            final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        // Linear interpolation between the two angles: from 0 to 90 at interpolatedTime 0.5 gives
        // 45 degrees.
        final float degrees = this.fromDegrees
                + (this.toDegrees - this.fromDegrees) * interpolatedTime;
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save and restore stop each frame's translate and rotate from adding up on the one Camera
        // kept across frames.
        camera.save();
        if (this.reverse) {
            camera.translate(0.0f, 0.0f, this.depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, this.depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // preTranslate moves the center to the origin before the rotation, and postTranslate moves
        // it back afterwards, so the flip turns about (centerX, centerY) and not about the view's
        // top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
