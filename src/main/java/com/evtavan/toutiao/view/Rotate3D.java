/*
 * Animates a view as a 3D turn about the vertical axis, sweeping linearly from the start angle to
 * the end angle over the animation's progress. The rotation is centred on a given point, and the
 * result is shifted by a fixed left/top offset.
 */
package com.evtavan.toutiao.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴旋转的3D动画
 */
public class Rotate3D extends Animation {
    /**
     * 起始角度
     */
    private final float mFromDegrees;
    /**
     * 结束角度
     */
    private final float mToDegrees;
    /**
     * 旋转时在x、y方向上的偏移
     */
    private final float mLeft;
    private final float mTop;
    /**
     * 旋转中心
     */
    private final float mCenterX;
    private final float mCenterY;

    /**
     * Created in initialize(), so applyTransformation() relies on the framework calling
     * initialize() before the first frame.
     */
    private Camera mCamera;

    public Rotate3D(float fromDegrees, float toDegrees, float left, float top,
                    float centerX, float centerY) {
        this.mFromDegrees = fromDegrees;
        this.mToDegrees = toDegrees;
        this.mLeft = left;
        this.mTop = top;
        this.mCenterX = centerX;
        this.mCenterY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend over progress, for example from 0 to 90 at interpolatedTime 0.5 gives 45
        // degrees.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        final Matrix matrix = t.getMatrix();

        // The save/restore pair keeps each frame's rotation from adding onto the last one, because
        // the same Camera is reused for every frame.
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // 以(mCenterX, mCenterY)为中心旋转
        matrix.preTranslate(-mCenterX, -mCenterY);
        // The pre-translate moves the centre to the origin before the camera rotation. The
        // post-translate moves it back and adds the left/top offset, so a zero offset keeps the
        // view in place.
        matrix.postTranslate(mCenterX + mLeft, mCenterY + mTop);
    }
}
