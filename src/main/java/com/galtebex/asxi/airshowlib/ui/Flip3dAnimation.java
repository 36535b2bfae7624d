package com.galtebex.asxi.airshowlib.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the X axis.
 * 
 * @param fromDegrees
 *            the start angle of the 3D rotation
 * @param toDegrees
 *            the end angle of the 3D rotation
 * @param centerX
 *            the X center of the 3D rotation at the start of the animation
 * @param centerY
 *            the Y center of the 3D rotation at the start of the animation
 * @param endCenterY
 *            the Y center of the 3D rotation at the end of the animation
 */

public class Flip3dAnimation extends Animation
{
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mEndCenterY;
	private Camera mCamera;

	public Flip3dAnimation(
		float fromDegrees, 
		float toDegrees, 
		float centerX, 
		float centerY, 
		float endCenterY) {

		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mEndCenterY = endCenterY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);		
		mCamera = new Camera();
	}
	
	@Override
	protected void applyTransformation(
		float interpolatedTime, 
		Transformation t) {

	    final float fromDegrees = mFromDegrees;
	    // Linear in interpolatedTime. For example, 0 to 90 degrees at time 0.5 gives 45.
	    float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;
	
	    final float centerX = mCenterX;
	    // The pivot's Y moves from centerY to endCenterY, while X stays fixed. For example, 100 to
	    // 200 at time 0.5 gives 150.
	    final float centerY = mCenterY + (mEndCenterY - mCenterY) * interpolatedTime;
	    
	    final Camera camera = mCamera;
	
	    final Matrix matrix = t.getMatrix();
	
	    // save and restore keep each frame's rotation from adding to the last one.
	    camera.save();	
	    camera.rotateX(degrees);
	    camera.getMatrix(matrix);
	    camera.restore();
	
	    // These translations make the rotation pivot on (centerX, centerY) instead of the view's
	    // top-left corner.
	    matrix.preTranslate(-centerX, -centerY);
	    matrix.postTranslate(centerX, centerY);
	}
}
