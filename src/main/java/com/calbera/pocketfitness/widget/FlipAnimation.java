/*
 * Rotates a view around its vertical axis with 3D perspective, from fromDegrees to toDegrees,
 * about a fixed pivot given in the view's pixels. A Camera created in initialize builds each
 * frame's rotation matrix. Its perspective term is scaled by screen density before the matrix is
 * moved onto the pivot.
 */
package com.calbera.pocketfitness.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flip animation.
 */
public class FlipAnimation extends Animation {
    public static final float ZERO_VALUE = 0.0f;
    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;
    private float density = 1.0f;
    private Camera camera;

    public FlipAnimation(Context context, float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;

        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Created here rather than in the constructor; applyTransformation relies on initialize
        // having run first.
        this.camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Linear interpolation; e.g. 0 to 90 degrees at interpolatedTime 0.5 gives 45.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = pivotX;
        final float centerY = pivotY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.translate(ZERO_VALUE, ZERO_VALUE, ZERO_VALUE);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        final float[] mValues = new float[9];
        matrix.getValues(mValues);
        // Index 6 is Matrix.MPERSP_0; dividing it by density weakens the perspective by that
        // factor, e.g. to a third at density 3.
        mValues[6] = mValues[6] / density;
        matrix.setValues(mValues);

        // preTranslate then postTranslate makes the matrix T(c)·M·T(−c), so the rotation turns
        // about (pivotX, pivotY) instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
